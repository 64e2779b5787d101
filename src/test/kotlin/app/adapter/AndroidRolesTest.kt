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
import q.f0_2
import q.f_2
import q.g_2
import q.k_2
import q.m_2
import q.o_2
import q.y_2
import r.n3_2
import r.p3_2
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
    private val mainLooper = shadowOf(Looper.getMainLooper())
    private val handler = Handler(Looper.getMainLooper())
    private val root = m_2().apply { isShowing = true }
    private val deeper = m_2().apply { isShowing = true }
    private val item = o_2().also { it.submenu = f0_2(root, it) }
    private val hover = MultiRoleAdapter(0, g_2(handler, listOf(f_2(root), f_2(deeper))))

    @Test
    fun hoverClosesTheDeeperMenuAndShowsTheSubmenuAfter200ms() {
        hover.D(root, item)
        mainLooper.idleFor(Duration.ofMillis(199))
        assertTrue(deeper.isShowing)
        assertFalse(item.submenu!!.isShowing)
        mainLooper.idleFor(Duration.ofMillis(1))
        assertFalse(deeper.isShowing)
        assertTrue(item.submenu!!.isShowing)
    }

    @Test
    fun hoverOverAMenuNotShowingPostsNothingAndExitCancelsOnlyThatMenusPost() {
        hover.D(m_2(), item)
        mainLooper.idleFor(Duration.ofMillis(200))
        assertFalse(item.submenu!!.isShowing)

        var otherRan = false
        hover.D(root, item)
        handler.postAtTime({ otherRan = true }, deeper, SystemClock.uptimeMillis() + 200)
        hover.x(root, item)
        mainLooper.idleFor(Duration.ofMillis(200))
        assertTrue(otherRan)
        assertFalse(item.submenu!!.isShowing)
    }

    @Test
    fun itemClickGoesToAProviderFirstThenTheWindowCallback() {
        val view = ActionMenuView(context)
        val adapter = MultiRoleAdapter(0, view)
        val menuItem = RoboMenuItem()
        assertFalse(adapter.b(root, menuItem))

        val selected = ArrayList<MenuItem>()
        val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            if (method.name == "onMenuItemSelected") selected.add(args[1] as MenuItem) else null
        } as Window.Callback
        val toolbar = n3_2().apply { W = k.o0_2(k.t0_2(k.u0_2(window))) }
        view.O = p3_2(toolbar)
        assertTrue(adapter.b(root, menuItem))
        toolbar.U.providers.add { true }
        assertTrue(adapter.b(root, menuItem))
        assertEquals(listOf<MenuItem>(menuItem), selected)

        val changed = ArrayList<m_2>()
        view.J = object : k_2 {
            override fun b(menu: m_2, item: MenuItem) = false
            override fun n(menu: m_2) {
                changed.add(menu)
            }
        }
        adapter.n(root)
        assertEquals(listOf(root), changed)
    }

    @Test
    fun presenterClosesTheRootBeforeTellingAndForwardsOnlyOtherMenus() {
        val presenter = r.i_2().apply { c = root }
        val adapter = MultiRoleAdapter(0, presenter)
        val submenu = item.submenu!!
        assertFalse(adapter.z(submenu))

        val heard = ArrayList<String>()
        presenter.e = object : y_2 {
            override fun g(menu: m_2, closeAll: Boolean) {
                heard.add("closed $closeAll, root showing ${root.isShowing}")
            }

            override fun z(menu: m_2) = heard.add("opened")
        }
        adapter.g(submenu, true)
        assertTrue(adapter.z(submenu))
        assertFalse(adapter.z(root))
        assertEquals(listOf("closed true, root showing false", "opened"), heard)
    }

    @Test
    fun pdfOpensAFileUriReadOnlyAndAMissingFileThrows() {
        val file = File.createTempFile("doc", ".pdf").apply { writeText("%PDF") }
        val document = MultiRoleAdapter(0, Uri.fromFile(file)).F(context, PdfiumCore(), "secret")
        assertEquals("secret", document.password)
        assertThrows(IOException::class.java) { FileOutputStream(document.fd!!.fileDescriptor).write(1) }
        assertEquals("%PDF", ParcelFileDescriptor.AutoCloseInputStream(document.fd).reader().use { it.readText() })
        file.delete()
        assertThrows(FileNotFoundException::class.java) {
            MultiRoleAdapter(0, Uri.fromFile(file)).F(context, PdfiumCore(), null)
        }
    }

    @Test
    fun audioSinkErrorIsLoggedAndReachesTheListenerOnItsHandlersThread() {
        val error = Exception("sink")
        val heard = ArrayList<Pair<Exception, Thread>>()
        val listener = object : r1.k0_2 {
            override fun onAudioSinkError(e: Exception) {
                heard.add(e to Thread.currentThread())
            }
        }
        val thread = HandlerThread("audio").apply { start() }
        MultiRoleAdapter(15, r1.n0_2(r1.l0_2(Handler(thread.looper), listener))).R(error)
        MultiRoleAdapter(0, s5.c0_2(r1.l0_2(Handler(thread.looper), listener))).R(error)
        MultiRoleAdapter(0, s5.c0_2(r1.l0_2(null, listener))).R(error)
        shadowOf(thread.looper).idle()
        assertEquals(listOf(error to thread, error to thread), heard)
        assertEquals(3, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").count { it.throwable === error })
    }

    @Test
    fun constructorsBuildTheirKindsTargets() {
        val uri = Uri.parse("content://media/1")
        val link = Uri.parse("https://example.com/1")
        val info = (MultiRoleAdapter(uri, ClipDescription("image", arrayOf("image/png")), link).target as p0.e_2).a
        assertEquals(listOf(uri, link, "image/png"), listOf(info.contentUri, info.linkUri, info.description.getMimeType(0)))
        val source = l7.n_2()
        assertEquals(source, MultiRoleAdapter(source, s7.h_2()).target)
        assertEquals(5, (MultiRoleAdapter(26).target as v1.d_2).a)
        assertEquals(10, (MultiRoleAdapter(29).target as l7.o_2).a.size)
    }
}
