package k

import android.view.Window

/** A toolbar item-click listener of action bar [a]. */
class o0_2(val a: t0_2)

/** An action bar: [b] its window callback wrapper. */
class t0_2(val b: u0_2)

/** Wraps the window callback [a]. */
class u0_2(val a: Window.Callback)
