/*
 * Before each test, a machine-wide file lock is taken, Robolectric's native graphics are warmed
 * up, the app's singletons are reset and an empty local server is started. After each test, every
 * launched activity is torn down, the server is stopped and the lock is released. In between,
 * tests drive time with run and waitFor, which move the paused main looper forward in 50 ms steps
 * while real threads get short real sleeps to do their work. Screens are opened with launch and
 * follow and saved as pictures with shot. Only activities opened through launch go into
 * controllers, so only those can be reached by comeBack and by the teardown.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestGateManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the real app under Robolectric against the stand-in server, as a new device each test: the
 * app's singletons are set back to a fresh process's state, and the server starts empty.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {
    /**
     * This is a new instance for every test, created in startServer, so no server state carries
     * over from an earlier test.
     */
    lateinit var server: StandInServer
    /**
     * The lock is held from startServer to stopServer, and closing its channel in stopServer
     * releases it.
     */
    private lateinit var portLock: FileLock

    @Before
    fun startServer() {
        // One server on the app's port at a time, across test runs on this machine.
        portLock = FileChannel.open(
            Path.of(System.getProperty("java.io.tmpdir"), "standin-18080.lock"),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE
        ).lock()
        // Robolectric's native graphics look up the java.nio buffer classes once, on first use: done here,
        // on the test's thread, so that no background thread (an image decode) is the first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        DeviceIDManager.cleanListener() // a new process: no earlier test's splash listens
        // The three ids and App.userInfo go back to null; ChatTestBase.signIn relies on userInfo
        // being null here, since it waits for it to become non-null as the sign that the profile
        // has loaded.
        DeviceIDManager.oaid = null
        DeviceIDManager.umid = null
        DeviceIDManager.boxId = null
        App.userInfo = null
        // An empty AllConfigData replaces any config that an earlier test loaded.
        AppDataManager.setAllConfig(AllConfigData())
        // The field is private, so reflection opens it and sets it to null on the VestGateManager
        // object; this only works while the field keeps exactly this name.
        VestGateManager::class.java.getDeclaredField("needForceGuide").apply { isAccessible = true }.set(VestGateManager, null)
        // The server starts last, after every singleton is reset, so the app's first request
        // already sees the fresh state.
        server = StandInServer().also { it.start() }
    }

    @After
    fun stopServer() {
        // The process ends: its screens go, so none listens on into the next test (e.g. on DouyinPayResultHolder).
        controllers.values.forEach { it.pause().stop().destroy() }
        controllers.clear()
        // The server stops before the lock is released, so a waiting run can only go ahead once
        // this run has given up the port.
        server.stop()
        portLock.channel().close()
    }

    /** Lets the main looper's clock and the real threads (network, device ids) run for ms. */
    fun run(ms: Long) {
        // Each round moves the looper clock by 50 ms but sleeps only 10 ms of real time, so ms
        // counts looper time. A value that is not a multiple of 50 rounds up: run(120) idles three
        // rounds, 150 ms. A value of zero or less runs nothing.
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short real sleep gives background threads, such as network calls and device ids,
            // time to post their results to the looper.
            Thread.sleep(10)
            left -= 50
        }
    }

    /** Runs until cond gives a value, for at most maxMs of looper time, and no less than 10 s of real time. */
    fun <T : Any> waitFor(maxMs: Long = 20_000, cond: () -> T?): T {
        var waited = 0L
        // This is 10 s in nanoseconds, counted from the call.
        val realEnd = System.nanoTime() + 10_000_000_000L
        // The loop goes on while either bound is unmet, so a failing wait ends only after both
        // maxMs of looper time and 10 s of real time have passed: with maxMs 1000 it still polls
        // for at least 10 s. A condition that already holds returns at once, without moving the
        // clock.
        while (waited <= maxMs || System.nanoTime() < realEnd) {
            cond()?.let { return it }
            run(50)
            waited += 50
        }
        // The message gives maxMs even though the real wait may have been longer.
        throw AssertionError("nothing after $maxMs ms")
    }

    /**
     * Each launched activity is keyed by its instance, so it maps to the controller that drives
     * its lifecycle for comeBack and for the teardown.
     */
    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // normal launch would.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        return controller.get().also { controllers[it] = controller }
    }

    /** The user comes back to the screen from the one above it. */
    fun comeBack(activity: Activity) {
        // getValue throws for an activity that was not opened through launch; a pause followed by
        // a resume is what the screen goes through when the one above it closes.
        controllers.getValue(activity).pause().resume()
    }

    /** The next screen the activity starts, opened as Android would open it. */
    fun follow(from: Activity, maxMs: Long = 20_000): Activity {
        // nextStartedActivity hands back each started intent only once, so successive calls follow
        // successive starts; while it gives null, waitFor keeps polling.
        val intent = waitFor(maxMs) { shadowOf(from).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // Opening through launch registers the new screen, so the teardown also ends it.
        return launch(cls, intent)
    }

    /** Draws the screen into target/screens/NAME.png. */
    fun shot(activity: Activity, name: String) {
        // Letting 300 ms of looper time pass first gives pending layout, answers and image loads
        // time to reach the views.
        run(300)
        val v = activity.window.decorView
        // coerceAtLeast(1) keeps a view that has not been laid out from asking createBitmap for a
        // zero size, which it rejects.
        val b = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("target/screens").mkdirs()
        // The PNG format ignores the quality of 100, and use closes the file even if compress
        // throws.
        FileOutputStream("target/screens/$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The screen with the dialog over it, dimmed, into target/screens/NAME.png. */
    fun shot(activity: Activity, dialog: android.app.Dialog, name: String) {
        run(300)
        val page = activity.window.decorView
        val top = dialog.window!!.decorView
        // Unlike the other shot, the size is not coerced here, so the page must already be laid
        // out.
        val b = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        page.draw(c)
        // A translucent black fill over the drawn page gives the dimmed background under the
        // dialog.
        c.drawColor(0x99000000.toInt())
        // The dialog is centred on the page: a page 1080 wide with a dialog 800 wide shifts it
        // (1080 - 800) / 2 = 140 px to the right, and the height works the same way.
        c.translate((page.width - top.width) / 2f, (page.height - top.height) / 2f)
        top.draw(c)
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
