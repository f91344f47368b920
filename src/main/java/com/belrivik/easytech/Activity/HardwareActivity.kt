/*
 * Lets the user enter a six-digit pin and, while a Wi-Fi or cellular network is present, opens a
 * remote session that streams the device camera. The next button checks connectivity, then shows
 * the pin dialog. That dialog stores a valid pin in shared preferences and passes a pin-based
 * SessionConfig to createNewSession. Session creation is asynchronous: its callback stores the
 * session, registers this activity and an ErrorEventHandler on the event bus, swaps the layout to
 * the camera view, starts rendering and only then connects. Back press, onDestroy and the
 * connection-error dialog's button each end the session through cleanup.
 */
package com.belrivik.easytech.Activity

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.belrivik.easytech.Constants
import com.belrivik.easytech.ErrorEventHandler
import com.belrivik.easytech.R
import com.mivilin.rescuesdk.api.eventbus.Subscribe
import com.mivilin.rescuesdk.api.ext.CameraStreamView
import com.mivilin.rescuesdk.api.ext.CameraStreamingExtension
import com.mivilin.rescuesdk.api.session.Session
import com.mivilin.rescuesdk.api.session.SessionFactory
import com.mivilin.rescuesdk.api.session.config.SessionConfig
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent

class HardwareActivity : AppCompatActivity() {

    /**
     * Filled in by the creation callback and reset to null by cleanup, so null means no session is
     * held.
     */
    var rescueSession: Session? = null
    private val PERMISSION_REQUEST_FOR_CAMERA = 1
    var state: Char = 'k'
    /**
     * Bus subscribers other than the activity itself, kept so they can be removed from the bus
     * again when a session is replaced or the activity is destroyed.
     */
    private val eventHandlers = mutableListOf<Any>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hardware_activity)
        // The same preferences object is handed to the pin dialog, which writes the accepted pin
        // into it.
        val pref = getSharedPreferences(Constants.MYPREF, MODE_PRIVATE)
        val bold: Typeface = Typeface.createFromAsset(assets, "Verdana Bold.ttf")
        val normal: Typeface = Typeface.createFromAsset(assets, "verdana.ttf")
        val btnNext = findViewById<Button>(R.id.btnNextHardware)
        btnNext.setTypeface(bold)

        // Each tap re-checks connectivity, so the pin dialog only appears while a Wi-Fi or
        // cellular network is active.
        findViewById<Button>(R.id.btnNextHardware).setOnClickListener {
            state = 'h'
            if (checkConnectivity()) {
                showHardwareRequestPinDialogue(pref)

            }
            else{
                noInterntDialogue()
            }

        }


        // This launch-time warning does not disable the button, which re-checks on every tap.
        if (!checkConnectivity()){
            noInterntDialogue()
        }

        cameraPersmissions()


    }

    /**
     * The result depends only on length, e.g. "12345" fails and "123456" passes.
     */
    fun checkNumberValidation(text: String): Boolean {
        val length = text.length
        Patterns.PHONE.matcher(text).matches()
        return length == 6

    }

    fun incorrectNumberDialogue() {
        MaterialDialog(this).show { title(text = "Enter correct pin")
            positiveButton(
                click = {

                })
        }
    }

    /**
     * apply writes asynchronously and replaces any earlier pin stored under USERNUM.
     */
    fun saveNumber(text: String, pref: SharedPreferences) {
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString(Constants.USERNUM, text)
        editor.apply()
    }

    /**
     * The permission is only requested when it is missing, so later launches with it granted show
     * no prompt.
     */
    private fun cameraPersmissions() {
        // Check if camera permission is allowed to use camera.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this, arrayOf(android.Manifest.permission.CAMERA),
                PERMISSION_REQUEST_FOR_CAMERA
            )
        }
    }


    fun showHardwareRequestPinDialogue(pref: SharedPreferences) {
        var hardwarePin = ""
        MaterialDialog(this).show {
            title(R.string.hardPin)
            // The typed text is copied into hardwarePin, which the add button reads.
            input(inputType = InputType.TYPE_CLASS_NUMBER) { materialDialog, charSequence ->
                hardwarePin = charSequence.toString()
            }
            positiveButton(R.string.add) {
                // An empty entry closes the dialog silently; e.g. "1234" shows the incorrect-pin
                // dialog, while "123456" is saved and starts a session.
                if (hardwarePin != "") {
                    if (checkNumberValidation(hardwarePin)) {
                        saveNumber(hardwarePin, pref)
                        val newpinkey = SessionConfig.createWithPinCode(hardwarePin)
                        createNewSession(newpinkey)
                    } else {
                        incorrectNumberDialogue()
                    }
                }
            }
            negativeButton(
                click = {

                })
        }
    }

    fun technicianOfflineDialogue(bold: Typeface, normal: Typeface) {
        MaterialDialog(this).show {
            title(R.string.technician)
            positiveButton(
                click = {

                })
        }

    }

    fun noInterntDialogue() {
        MaterialDialog(this).show {
            title(R.string.internet)
            positiveButton(
                click = {



                })
        }

    }


    /**
     * Clears every notification posted by the app, ends any session and closes the activity.
     */
    override fun onBackPressed() {
        (this.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager).cancelAll()
        this.cleanup()
        this.finish()
    }

    override fun onDestroy() {
        // Closing other than by back, e.g. on rotation, also leaves the bus and ends the session.
        rescueSession?.eventBus?.remove(this)
        for (obj in this.eventHandlers) {
            rescueSession?.eventBus?.remove(obj)
        }
        this.cleanup()
        super.onDestroy()
    }

    // Cleanup resources
    private fun cleanup() {
        // A second call, such as onDestroy after onBackPressed, does nothing because the first
        // call left the field null.
        if (rescueSession != null) {
            // Rendering is stopped before the session is disconnected.
            val cameraStreamingExtension = rescueSession!!.getExtension(CameraStreamingExtension::class.java)
            cameraStreamingExtension.stopRendering()
            rescueSession!!.disconnect()
            rescueSession = null
        }
    }

    // Session connection error
    @Subscribe
    fun onConnectionError(event: ConnectionErrorEvent) {
        MaterialDialog(this).show {
            title(R.string.connect_error)
            message(R.string.connect_error_message)
            // Only this button ends the session and closes the screen; the dialog itself changes
            // nothing.
            positiveButton(R.string.ok, click = {
                cleanup()
                finish()
            })
        }
    }

    /**
     * Only notifications are cleared here; the session field stays set until cleanup runs on back
     * press or destroy.
     */
    @Subscribe
    fun onDisconnected(event: DisconnectedEvent) {
        (this.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager).cancelAll()
    }


    fun createNewSession(sessionConfig: SessionConfig) {
        // Removing the old handlers and emptying the list means addHandlers starts from an empty
        // list and registers exactly one fresh ErrorEventHandler.
        if (rescueSession != null) {
            for (obj in this.eventHandlers) {
                rescueSession!!.eventBus.remove(obj)
            }
            eventHandlers.clear()
            rescueSession!!.disconnect()
        }

        // Create a session
        val sessionFactory = SessionFactory.newInstance()

        // The camera extension is registered on the factory before create, so getExtension can
        // return it from the new session.
        sessionFactory.useExtension(CameraStreamingExtension::class.java)
       sessionFactory.create(applicationContext, Constants.API_KEY, object : SessionFactory.SessionCreationCallback{
           override fun onSessionCreated(session: Session?) {
               // Add handlers before connecting to the session
               rescueSession = session;
               this@HardwareActivity.addHandlers()

               val cameraStreamingExtension = session?.getExtension(CameraStreamingExtension::class.java) as
                       CameraStreamingExtension
               // Shows the stream view and hides the message box and next button, so the pin
               // dialog cannot be reopened while this session is live.
               findViewById<CameraStreamView>(R.id.camera_stream_view).visibility=View.VISIBLE

               val msgBox = findViewById<ConstraintLayout>(R.id.msg_box)
               msgBox.visibility=View.GONE
               cameraStreamingExtension.startRendering(findViewById(R.id.camera_stream_view))
               findViewById<CameraStreamView>(R.id.camera_stream_view).bringToFront()

               val view = findViewById<Button>(R.id.btnNextHardware)
               view.visibility=View.GONE


               // Connecting is the last step, after subscribers and the renderer are in place.
               rescueSession?.connect(sessionConfig)


           }
       } )


    }

    private fun addHandlers() {

        // Registers the activity for its own Subscribe methods; every call appends another
        // ErrorEventHandler to the list.
        this.rescueSession!!.eventBus.add(this)
        this.eventHandlers.add(ErrorEventHandler(supportFragmentManager))
        for (obj in this.eventHandlers) {
            this.rescueSession!!.eventBus.add(obj)
        }
    }


    /**
     * Returns true only when the active network reports Wi-Fi or cellular transport, so a network
     * with neither counts as offline. Any exception is printed and gives false, including the one
     * thrown when no capabilities are returned for the network.
     */
    private fun isInternetAvailable(): Boolean {
        return try {
            // with permission ACCESS_NETWORK_STATE
            val connectivityManager =
                this.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork)!!
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * isInternetActive is executed only when a transport is present, and true is returned right
     * after execute without waiting on it.
     */
    fun checkConnectivity(): Boolean {
        if (isInternetAvailable()) {
            isInternetActive().execute()
            return true
        }
        return false
    }
}
