package androidx.lifecycle

import android.content.ClipDescription
import android.net.Uri

/** Holds a committed content's uri, description and link uri below API 25. */
class v0_2(val a: Uri, val b: ClipDescription, val c: Uri?, val kind: Int)
