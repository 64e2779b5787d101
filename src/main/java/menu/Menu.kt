package menu

import android.os.Handler
import android.view.MenuItem
import android.view.Window

/** The cascading menu popup: [subMenuHoverHandler] posts its hover runs, [showingMenus] holds the showing menus in order. */
class CascadingMenuPopup(val subMenuHoverHandler: Handler, val showingMenus: List<CascadingMenuInfo>)

/** One showing menu of a popup. */
class CascadingMenuInfo(val menu: MenuBuilder)

/** A menu. */
open class MenuBuilder {
    var isShowing = false

    /** Closes this menu. */
    fun close(closeAll: Boolean) {
        isShowing = false
    }

    /** The root menu. */
    open fun getRootMenu(): MenuBuilder = this

    /** Performs [item]: shows its submenu, if it has one. */
    fun performItemAction(item: MenuItemImpl) {
        item.submenu?.isShowing = true
    }
}

/** A menu item. */
class MenuItemImpl {
    var submenu: SubMenuBuilder? = null
}

/** A submenu: [parentMenu] its parent menu, [item] its item. */
class SubMenuBuilder(val parentMenu: MenuBuilder, val item: MenuItemImpl) : MenuBuilder() {
    override fun getRootMenu(): MenuBuilder = parentMenu.getRootMenu()
}

interface MenuBuilderCallback {
    fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean
    fun onMenuModeChange(menu: MenuBuilder)
}

interface MenuPresenterCallback {
    fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean)
    fun onOpenSubMenu(menu: MenuBuilder): Boolean
}

interface MenuItemHoverListener {
    fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl)
    fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl)
}

/** Closes the next deeper menu, if any, then has [menu] perform [item]. */
class SubMenuHoverRunnable(val adapter: Any, val next: CascadingMenuInfo?, val item: MenuItemImpl, val menu: MenuBuilder, val kind: Int) : Runnable {
    override fun run() {
        next?.menu?.close(false)
        menu.performItemAction(item)
    }
}

/** The action menu presenter: [menu] its own menu, [callback] its callback. */
class ActionMenuPresenter {
    var menu: MenuBuilder? = null
    var callback: MenuPresenterCallback? = null
}

/** An action menu view's item-click listener on [toolbar]. */
class ActionMenuItemClickListener(val toolbar: Toolbar)

/** A toolbar: [menuHostHelper] its menu host helper, [onMenuItemClickListener] its item-click listener. */
class Toolbar {
    val menuHostHelper = MenuHostHelper()
    var onMenuItemClickListener: Any? = null
}

/** A menu host helper. */
class MenuHostHelper {
    /** The providers the host added; each is true when it consumes the item. */
    val providers = ArrayList<() -> Boolean>()

    fun onMenuItemSelected(): Boolean = providers.any { it() }
}

/** A toolbar item-click listener of [actionBar]. */
class ToolbarMenuItemClickListener(val actionBar: ToolbarActionBar)

/** An action bar: [windowCallback] its window callback wrapper. */
class ToolbarActionBar(val windowCallback: WindowCallbackWrapper)

/** Wraps the window callback [wrapped]. */
class WindowCallbackWrapper(val wrapped: Window.Callback)
