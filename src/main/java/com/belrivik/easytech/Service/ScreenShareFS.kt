/*
 * Runs the screen-sharing session in a foreground service. onStartCommand posts the ongoing
 * notification, builds a session with the screen-streaming and device-info extensions from the
 * intent's apiKey, and keeps a config built from its mobilePin. A bound client reaches the service
 * through MyBinder and calls setBroadcast, which registers the client on the session's bus and
 * connects. A disconnect or a connection error stops the service and removes its notification.
 */
package com.belrivik.easytech.Service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.belrivik.easytech.R
import com.mivilin.rescuesdk.api.eventbus.Subscribe
import com.mivilin.rescuesdk.api.ext.DeviceInfoExtension
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension
import com.mivilin.rescuesdk.api.session.Session
import com.mivilin.rescuesdk.api.session.SessionFactory
import com.mivilin.rescuesdk.api.session.config.SessionConfig
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent

/**
 * Foreground service that runs the screen-sharing session, with an ongoing notification while the
 * session runs.
 */
class ScreenShareFS : Service() {

    /**
     * Set by the creation callback. SessionFactory.create calls back before it returns, so this is
     * non-null once onStartCommand has run.
     */
    var rescueSession: Session? = null
    private var sessionConfig: SessionConfig? = null

    inner class MyBinder : Binder() {
        fun getService(): ScreenShareFS = this@ScreenShareFS
    }

    override fun onBind(intent: Intent): IBinder = MyBinder()

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_share)
            .setContentTitle(getString(R.string.screen_sharing))
            .setOngoing(true)
            .build())

        val sessionFactory = SessionFactory.newInstance()
        sessionFactory.useExtension(DeviceScreenStreamingExtension::class.java)
        sessionFactory.useExtension(DeviceInfoExtension::class.java)
        sessionFactory.create(applicationContext, intent.getStringExtra("apiKey"), object : SessionFactory.SessionCreationCallback {
            override fun onSessionCreated(session: Session) {
                rescueSession = session
                // Subscribes this service, so onDisconnected and onConnectionError receive the
                // session's end events.
                session.eventBus.add(this@ScreenShareFS)
            }
        })
        sessionConfig = SessionConfig.createWithPinCode(intent.getStringExtra("mobilePin"))
        // The system does not restart the service after killing it, so no session is rebuilt
        // without its intent.
        return START_NOT_STICKY
    }

    /**
     * Registers the activity on the session's bus, then connects, so that the activity receives
     * every event of the session.
     */
    fun setBroadcast(context: Any) {
        rescueSession!!.eventBus.add(context)
        // connect returns at once. The socket opens on a reader thread, and the outcome arrives
        // later as an event on the main looper.
        rescueSession!!.connect(sessionConfig)
    }

    @Subscribe
    fun onDisconnected(event: DisconnectedEvent) {
        stop()
    }

    @Subscribe
    fun onConnectionError(event: ConnectionErrorEvent) {
        stop()
    }

    private fun stop() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    companion object {
        const val CHANNEL_ID = "screen_share"
    }
}
