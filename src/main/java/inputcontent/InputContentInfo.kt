package p0

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Wraps the content info [a] of a committed content (API 25+). */
class e_2(uri: Uri, description: ClipDescription, linkUri: Uri?) {
    val a = InputContentInfo(uri, description, linkUri)
}
