/*
 * Checks MultiRoleAdapter's Android-backed roles under Robolectric by visible effects only: menus
 * showing or closed, callbacks heard, descriptors read, listener threads and log lines. Delayed
 * work runs only when a test idles a shadow looper, so timing is stepped to the millisecond.
 * Shared fixtures give a popup showing root then deeper, and an item whose submenu starts hidden.
 * JUnit builds a fresh instance per test, so no menu state carries over between tests.
 */
package app.adapter

import android.content.ClipDescription
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.MenuItem
import android.view.Window
import androidx.appcompat.widget.ActionMenuView
import audio.AudioEventDispatcher
import audio.AudioRendererEventListener
import audio.MediaCodecAudioRenderer
import com.shockwave.pdfium.PdfiumCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import menu.ActionMenuItemClickListener
import menu.ActionMenuPresenter
import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuBuilderCallback
import menu.MenuItemImpl
import menu.MenuPresenterCallback
import menu.SubMenuBuilder
import menu.Toolbar
import menu.ToolbarActionBar
import menu.ToolbarMenuItemClickListener
import menu.WindowCallbackWrapper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Proxy
import java.time.Duration

/** The roles that run on Android: menus, PDF, audio sink error, content info. */
@RunWith(RobolectricTestRunner::class)
class AndroidRolesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Lets tests advance the main looper's clock with idleFor, so delayed posts run at exact
     * millisecond steps.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())
    private val handler = Handler(Looper.getMainLooper())
    private val root = MenuBuilder().apply { isShowing = true }
    private val deeper = MenuBuilder().apply { isShowing = true }
    /**
     * The submenu hangs under root, so its getRootMenu is root; it starts not showing, which is
     * what the hover tests watch.
     */
    private val item = MenuItemImpl().also { it.submenu = SubMenuBuilder(root, it) }
    /**
     * Kind 0 over a popup whose showing menus are root then deeper; its handler is the main one
     * the shadow looper drives.
     */
    private val hover = MultiRoleAdapter(0, CascadingMenuPopup(handler, listOf(CascadingMenuInfo(root), CascadingMenuInfo(deeper))))

    @Test
    fun hoverClosesTheDeeperMenuAndShowsTheSubmenuAfter200ms() {
        hover.onItemHoverEnter(root, item)
        // Nothing runs by 199 ms. One more millisecond closes the deeper menu and shows the
        // submenu, the two steps SubMenuHoverRunnable.run takes in that order.
        mainLooper.idleFor(Duration.ofMillis(199))
        assertTrue(deeper.isShowing)
        assertFalse(item.submenu!!.isShowing)
        mainLooper.idleFor(Duration.ofMillis(1))
        assertFalse(deeper.isShowing)
        assertTrue(item.submenu!!.isShowing)
    }

    @Test
    fun hoverOverAMenuNotShowingPostsNothingAndExitCancelsOnlyThatMenusPost() {
        // A fresh MenuBuilder is not among the popup's showing menus, so even after a full 200 ms
        // no submenu is expected to show.
        hover.onItemHoverEnter(MenuBuilder(), item)
        mainLooper.idleFor(Duration.ofMillis(200))
        assertFalse(item.submenu!!.isShowing)

        var otherRan = false
        hover.onItemHoverEnter(root, item)
        // Another post due at the same time, with deeper as its token, must survive the exit on
        // root: only root's post is expected to be cancelled.
        handler.postAtTime({ otherRan = true }, deeper, SystemClock.uptimeMillis() + 200)
        hover.onItemHoverExit(root, item)
        mainLooper.idleFor(Duration.ofMillis(200))
        assertTrue(otherRan)
        assertFalse(item.submenu!!.isShowing)
    }

    @Test
    fun itemClickGoesToAProviderFirstThenTheWindowCallback() {
        val view = ActionMenuView(context)
        val adapter = MultiRoleAdapter(0, view)
        val menuItem = RoboMenuItem()
        // With no item-click listener on the view, selection is expected to report false.
        assertFalse(adapter.onMenuItemSelected(root, menuItem))

        val selected = ArrayList<MenuItem>()
        // A proxy Window.Callback recording the MenuItem passed to onMenuItemSelected as its
        // second argument.
        val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            if (method.name == "onMenuItemSelected") selected.add(args[1] as MenuItem) else null
        } as Window.Callback
        val toolbar = Toolbar().apply { onMenuItemClickListener = ToolbarMenuItemClickListener(ToolbarActionBar(WindowCallbackWrapper(window))) }
        view.onMenuItemClickListener = ActionMenuItemClickListener(toolbar)
        assertTrue(adapter.onMenuItemSelected(root, menuItem))
        // A provider that consumes the item: selection stays true, and the list check below shows
        // the window heard the item only once, from the earlier call.
        toolbar.menuHostHelper.providers.add { true }
        assertTrue(adapter.onMenuItemSelected(root, menuItem))
        assertEquals(listOf<MenuItem>(menuItem), selected)

        val changed = ArrayList<MenuBuilder>()
        view.menuBuilderCallback = object : MenuBuilderCallback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem) = false
            override fun onMenuModeChange(menu: MenuBuilder) {
                changed.add(menu)
            }
        }
        // Mode changes are expected to reach the view's menuBuilderCallback with the same menu.
        adapter.onMenuModeChange(root)
        assertEquals(listOf(root), changed)
    }

    @Test
    fun presenterClosesTheRootBeforeTellingAndForwardsOnlyOtherMenus() {
        val presenter = ActionMenuPresenter().apply { menu = root }
        val adapter = MultiRoleAdapter(0, presenter)
        val submenu = item.submenu!!
        // Without a presenter callback, opening a submenu is expected to report false.
        assertFalse(adapter.onOpenSubMenu(submenu))

        val heard = ArrayList<String>()
        presenter.callback = object : MenuPresenterCallback {
            override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {
                // Records whether root was still showing when the close was heard, pinning the
                // order of the two steps.
                heard.add("closed $closeAll, root showing ${root.isShowing}")
            }

            override fun onOpenSubMenu(menu: MenuBuilder) = heard.add("opened")
        }
        // Closing the submenu with closeAll is expected to close root, the submenu's root menu,
        // before the callback hears of it.
        adapter.onCloseMenu(submenu, true)
        assertTrue(adapter.onOpenSubMenu(submenu))
        // The presenter's own menu is not forwarded: the result is false and nothing is added to
        // heard.
        assertFalse(adapter.onOpenSubMenu(root))
        assertEquals(listOf("closed true, root showing false", "opened"), heard)
    }

    @Test
    fun pdfOpensAFileUriReadOnlyAndAMissingFileThrows() {
        val file = File.createTempFile("doc", ".pdf").apply { writeText("%PDF") }
        val document = MultiRoleAdapter(0, Uri.fromFile(file)).newDocument(context, PdfiumCore(), "secret")
        assertEquals("secret", document.password)
        // Writing through the descriptor must fail, showing the file was opened read-only.
        assertThrows(IOException::class.java) { FileOutputStream(document.fd!!.fileDescriptor).write(1) }
        assertEquals("%PDF", ParcelFileDescriptor.AutoCloseInputStream(document.fd).reader().use { it.readText() })
        file.delete()
        // Once the file is deleted, opening its uri is expected to throw FileNotFoundException.
        assertThrows(FileNotFoundException::class.java) {
            MultiRoleAdapter(0, Uri.fromFile(file)).newDocument(context, PdfiumCore(), null)
        }
    }

    @Test
    fun audioSinkErrorIsLoggedAndReachesTheListenerOnItsHandlersThread() {
        val error = Exception("sink")
        val heard = ArrayList<Pair<Exception, Thread>>()
        val listener = object : AudioRendererEventListener {
            override fun onAudioSinkError(e: Exception) {
                heard.add(e to Thread.currentThread())
            }
        }
        val thread = HandlerThread("audio").apply { start() }
        // Three sinks: kind 15 over a MediaCodecAudioRenderer, then two kind 0 adapters over c0_2,
        // the last with a null handler.
        MultiRoleAdapter(15, MediaCodecAudioRenderer(AudioEventDispatcher(Handler(thread.looper), listener))).onAudioSinkError(error)
        MultiRoleAdapter(0, s5.c0_2(AudioEventDispatcher(Handler(thread.looper), listener))).onAudioSinkError(error)
        MultiRoleAdapter(0, s5.c0_2(AudioEventDispatcher(null, listener))).onAudioSinkError(error)
        shadowOf(thread.looper).idle()
        // Only the two dispatchers with a handler reach the listener, each on the audio thread;
        // the null-handler one delivers nothing.
        assertEquals(listOf(error to thread, error to thread), heard)
        // Yet all three calls log the error under the MediaCodecAudioRenderer tag.
        assertEquals(3, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").count { it.throwable === error })
    }

    @Test
    fun constructorsBuildTheirKindsTargets() {
        val uri = Uri.parse("content://media/1")
        val link = Uri.parse("https://example.com/1")
        // Three constructor arguments are expected to build an InputContentInfoApi25 whose
        // platform info keeps the uri, link and MIME type.
        val info = (MultiRoleAdapter(uri, ClipDescription("image", arrayOf("image/png")), link).target as inputcontent.InputContentInfoApi25).inputContentInfo
        assertEquals(listOf(uri, link, "image/png"), listOf(info.contentUri, info.linkUri, info.description.getMimeType(0)))
        val source = l7.n_2()
        // With an n_2 and an h_2, the target is expected to be the n_2.
        assertEquals(source, MultiRoleAdapter(source, s7.h_2()).target)
        assertEquals(5, (MultiRoleAdapter(26).target as v1.d_2).a)
        // Ten bytes, the least Id3Decoder.decode accepts before it reads a tag.
        assertEquals(10, (MultiRoleAdapter(29).target as id3.ParsableByteArray).data.size)
    }
}
