package s5

/** An audio renderer: [Q0] its event dispatcher. */
class c0_2(val Q0: r1.l0_2)

typealias j_2 = r1.m_2
