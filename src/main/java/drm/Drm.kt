package drm

import java.util.UUID

/** A DRM session's error. */
class DrmSessionException(message: String?) : Exception(message)

object DrmConstants {
    val UUID_NIL = UUID(0L, 0L)
}
