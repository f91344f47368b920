/*
 * Drives the hardware activity against a loopback test console that accepts pin 123456.
 * connected() walks from Next through the pin dialog to a ConnectedEvent on the session's bus. The
 * tests then check the offline warning and camera request, the stream layout, closing by the
 * technician or by teardown, and an unreachable console.
 */
package com.belrivik.easytech

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.belrivik.easytech.Activity.HardwareActivity
import com.mivilin.rescuesdk.Recorder
import com.mivilin.rescuesdk.TestConsole
import com.mivilin.rescuesdk.api.ext.CameraStreamView
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent
import com.mivilin.rescuesdk.waitUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HardwareActivityTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own console and port.
     */
    private val console = TestConsole("123456")

    @After
    fun closeConsole() = console.close()

    /**
     * Kept so a test can drive the lifecycle past setup.
     */
    private lateinit var controller: ActivityController<HardwareActivity>

    private fun open(): HardwareActivity = Robolectric.buildActivity(HardwareActivity::class.java).also { controller = it }.setup().get()

    private fun HardwareActivity.next() = findViewById<Button>(R.id.btnNextHardware)

    private fun HardwareActivity.stream() = findViewById<CameraStreamView>(R.id.camera_stream_view)

    private fun connected(): HardwareActivity {
        setOnline(true)
        val activity = open()
        activity.next().performClick()
        enterPin("123456")
        val recorder = Recorder()
        // The pin must have created the session, or !! throws; the recorder then waits for the
        // connection on that session's bus.
        activity.rescueSession!!.eventBus.add(recorder)
        waitUntil { recorder.events.any { it is ConnectedEvent } }
        return activity
    }

    @Test
    fun opensWarnsOfflineAndAsksForTheCamera() {
        setOnline(false)
        val activity = open()
        // With the network offline, the first dialog's title is the internet warning, and the
        // camera is requested regardless.
        assertEquals(activity.getString(R.string.internet), dialogTitle())
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun aSixDigitPinConnectsAndShowsTheStream() {
        setOnline(true)
        open().next().performClick()
        // A five-digit pin only changes the dialog title to the error.
        enterPin("12345")
        assertEquals("Enter correct pin", dialogTitle())

        // A second activity then connects with the right pin.
        val activity = connected()
        assertEquals("123456", activity.getSharedPreferences(Constants.MYPREF, 0).getString(Constants.USERNUM, null))
        // The first line the console recorded is the login carrying the app's key and the pin.
        assertEquals("LOGIN:${Constants.API_KEY}:123456", console.lines[0])
        val stream = activity.stream()
        assertEquals(View.VISIBLE, stream.visibility)
        // The stream view is its parent's third child, on a dark gray background, while the
        // message box and Next are hidden.
        assertSame(stream, (stream.parent as ViewGroup).getChildAt(2))
        assertEquals(Color.DKGRAY, (stream.background as ColorDrawable).color)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.msg_box).visibility)
        assertEquals(View.GONE, activity.next().visibility)
    }

    @Test
    fun closedByTheTechnicianShowsTheErrorAndBackEndsTheSession() {
        val activity = connected()
        console.send("CLOSEDBYTECH\n")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(activity.getString(R.string.closed_by_tech), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        activity.onBackPressed()
        // Back resets the stream background to transparent; then the session ends at the console
        // and the activity finishes.
        assertEquals(Color.TRANSPARENT, (activity.stream().background as ColorDrawable).color)
        waitUntil { console.ended }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingOtherThanByBackEndsTheSession() {
        connected()
        // Tearing the activity down without Back must still end the session at the console.
        controller.pause().stop().destroy()
        waitUntil { console.ended }
    }

    @Test
    fun anUnreachableConsoleShowsTheConnectErrorAndOkFinishes() {
        // Closing the console first makes its port refuse connections, so entering the pin leads
        // to the connect error dialog.
        console.close()
        setOnline(true)
        val activity = open()
        activity.next().performClick()
        enterPin("123456")
        waitUntil { dialogTitle() == activity.getString(R.string.connect_error) }
        clickPositive()
        assertTrue(activity.isFinishing)
    }
}
