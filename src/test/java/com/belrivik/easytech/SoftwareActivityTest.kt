/*
 * Drives the software activity, whose session runs inside the ScreenShareFS service. share()
 * presses Next, enters the pin, registers the service's binder for bindService and runs the
 * service's start command. The tests cover the offline warning, pin validation, screen-sharing
 * states, the quit confirmation and an unreachable console.
 */
package com.belrivik.easytech

import android.content.ComponentName
import android.widget.Button
import android.widget.TextView
import com.belrivik.easytech.Activity.SoftwareActivity
import com.belrivik.easytech.Service.ScreenShareFS
import com.mivilin.rescuesdk.TestConsole
import com.mivilin.rescuesdk.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoftwareActivityTest {
    private val console = TestConsole("123456")

    @After
    fun closeConsole() = console.close()

    private fun open(): SoftwareActivity = Robolectric.buildActivity(SoftwareActivity::class.java).setup().get()

    private fun SoftwareActivity.next() = findViewById<Button>(R.id.btnNextSoftware)

    /** Next, pin, Add; the host then starts ScreenShareFS and hands its binder to the activity. */
    private fun share(activity: SoftwareActivity): ScreenShareFS {
        val app = RuntimeEnvironment.getApplication()
        // The service is created before the activity binds, so binding returns this very
        // instance's binder.
        val service = Robolectric.buildService(ScreenShareFS::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScreenShareFS::class.java), service.get().MyBinder())
        activity.next().performClick()
        enterPin("123456")
        // Replays the intent the activity started, so the service sees the same extras;
        // startCommand(0, 1) passes no flags and start id 1.
        return service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1).get()
    }

    @Test
    fun opensAndWarnsOffline() {
        setOnline(false)
        val activity = open()
        assertEquals(activity.getString(R.string.internet), dialogTitle())
    }

    @Test
    fun aPinStartsTheServiceWhoseSessionUpdatesTheScreen() {
        setOnline(true)
        val activity = open()
        activity.next().performClick()
        enterPin("12345")
        assertEquals("Enter correct pin", dialogTitle())
        // A rejected pin starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)

        val service = share(activity)
        waitUntil { activity.isSessionStarted }
        // The activity's bound service is the very service that was started.
        assertSame(service, activity.mService)
        // The service went into the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val msg1 = activity.findViewById<TextView>(R.id.msg1)
        assertEquals(activity.getString(R.string.session_starting), msg1.text)
        // While the session runs, Next turns into the end-session button.
        assertEquals(activity.getString(R.string.end_session), activity.next().text)

        // The console's CONTROL:screen starts streaming, which updates the message text.
        console.send("CONTROL:screen\n")
        waitUntil { activity.isStreaming }
        assertEquals(activity.getString(R.string.session_started), msg1.text)
    }

    @Test
    fun onceConnectedNextAndBackAskToQuit() {
        setOnline(true)
        val activity = open()
        share(activity)
        waitUntil { activity.isSessionStarted }
        // With a session running, both Next and Back ask for confirmation instead of leaving.
        activity.next().performClick()
        assertEquals(activity.getString(R.string.confirmationTitle), dialogTitle())
        latestDialog().dismiss()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.confirmationTitle), dialogTitle())
        // Back only opened the dialog; the activity stays open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anUnreachableConsoleShowsTheConnectErrorAndOkFinishes() {
        console.close()
        setOnline(true)
        val activity = open()
        // The pin still starts the service; the error comes from its failed connect.
        share(activity)
        waitUntil { dialogTitle() == activity.getString(R.string.connect_error) }
        clickPositive()
        assertTrue(activity.isFinishing)
    }
}
