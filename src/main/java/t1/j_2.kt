package t1

/** A ranged uri. */
class j_2
