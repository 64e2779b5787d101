package androidx.appcompat.widget

import android.content.Context
import android.widget.LinearLayout
import menu.ActionMenuItemClickListener
import menu.MenuBuilderCallback

/** A menu view: [onMenuItemClickListener] its item-click listener, [menuBuilderCallback] its menu callback. */
class ActionMenuView(context: Context) : LinearLayout(context) {
    var onMenuItemClickListener: ActionMenuItemClickListener? = null
    var menuBuilderCallback: MenuBuilderCallback? = null
}
