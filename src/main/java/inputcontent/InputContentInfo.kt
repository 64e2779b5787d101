package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Wraps the [inputContentInfo] of a committed content (API 25+). */
class InputContentInfoApi25(uri: Uri, description: ClipDescription, linkUri: Uri?) {
    val inputContentInfo = InputContentInfo(uri, description, linkUri)
}

/** Holds a committed content's uri, description and link uri below API 25. */
class InputContentInfoBase(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?, val kind: Int)
