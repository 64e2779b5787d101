package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout

/** A menu view: [O] its item-click listener, [J] its menu callback. */
class ActionMenuView(context: Context) : LinearLayout(context) {
    var O: r.p3_2? = null
    var J: q.k_2? = null
}
