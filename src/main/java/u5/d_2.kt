package u5

/** A DRM session's error. */
class d_2(message: String?) : Exception(message)
