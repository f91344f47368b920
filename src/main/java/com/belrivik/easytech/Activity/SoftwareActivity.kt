/*
 * Runs a splash screen that reads a six-digit pin from the user and hands it to the ScreenShareFS
 * service, then follows a remote session's connection and screen-streaming state. Tapping the
 * button opens the pin dialog; a valid pin is saved to preferences and passed to
 * startMobileSession, which clears any earlier session, starts the service and binds to it. The
 * serviceConnection then takes the service's rescueSession. @Subscribe handlers react to
 * session-bus events by setting isSessionStarted and isStreaming and updating the screen text.
 * Once either flag is set, the button and the back key stop navigating and instead confirm an exit
 * that kills the process.
 */
package com.belrivik.easytech.Activity

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.IBinder
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.belrivik.easytech.Constants
import com.belrivik.easytech.R
import com.belrivik.easytech.Service.ScreenShareFS
import com.mivilin.rescuesdk.api.eventbus.Subscribe
import com.mivilin.rescuesdk.api.ext.DeviceInfoExtension
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension
import com.mivilin.rescuesdk.api.session.Session
import com.mivilin.rescuesdk.api.session.SessionFactory
import com.mivilin.rescuesdk.api.session.config.SessionConfig
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent
import kotlin.system.exitProcess

class SoftwareActivity : AppCompatActivity() {


    var rescueSession: Session? = null
    var firstTimeUse = false
    /**
     * Starts as 'k' and is set to 'm' whenever the button opens the pin dialog.
     */
    var state = 'k'
    /**
     * Set only by onConnected. Together with isStreaming, it decides whether the button and the
     * back key open the pin dialog or the exit confirmation.
     */
    var isSessionStarted = false
    var isStreaming = false
    /**
     * Stays null until the first connection. onDestroy unbinds only on true, so both null and
     * false skip unbinding.
     */
    var mIsBound: Boolean? = null
    var mService: ScreenShareFS? = null
    /**
     * cleanup removes every listener in this list from the current session's event bus and then
     * empties it.
     */
    private val eventHandlers = ArrayList<Any>()
    val mTAG = "SOFTWARE"
    /**
     * Holds the activity itself and is handed to the service through setBroadcast once the binding
     * comes up.
     */
    var context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.software_splash)
        val btnNext = findViewById<Button>(R.id.btnNextSoftware)

        val bold: Typeface= Typeface.createFromAsset(assets, "Verdana Bold.ttf")
        val normal: Typeface = Typeface.createFromAsset(assets, "verdana.ttf")

        val softwareMsg = findViewById<TextView>(R.id.software)
        softwareMsg.typeface = bold

        val msg1 = findViewById<TextView>(R.id.msg1)
        msg1.typeface = normal

        btnNext.typeface = bold
        // Passed into the pin dialog so that a valid pin is stored under Constants.USERNUM.
        val sharedPreferences = getSharedPreferences(Constants.MYPREF,MODE_PRIVATE)

        // Only shows a dialog; the screen stays usable, and the check runs again on each button
        // tap.
        if(!checkConnectivity()){
            noInterntDialogue()
        }

        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // With no session and no stream, the tap asks for a pin. Otherwise it offers to
                // end everything.
                if(!isSessionStarted && !isStreaming) {
                    state = 'm'
                    if (checkConnectivity()) {
                        showMobileRequestPinDialog(sharedPreferences)
                    }else {
                        noInterntDialogue()
                    }
                }else{
                    val alert = MaterialDialog(this@SoftwareActivity)
                    alert.title(R.string.confirmationTitle )
                    alert.message(R.string.confirmation)
                    alert.positiveButton(R.string.yes){
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancelAll()
                        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                        // Clears this app's notifications and background processes, sends the task
                        // back and then ends the process. Nothing after exitProcess(0) runs.
                        am.killBackgroundProcesses(packageName)
                        moveTaskToBack(true)
                        exitProcess(0)
                    }
                    alert.negativeButton{

                    }
                    alert.show()
                }
            }

        })

    }

    override fun onBackPressed() {
        // Uses the same rule as the button: normal back navigation only while neither flag is set.
        if(!isSessionStarted && !isStreaming){
            super.onBackPressed()
        }else{
            val alert = MaterialDialog(this@SoftwareActivity)
            alert.title(R.string.confirmationTitle )
            alert.message(R.string.confirmation)
            alert.positiveButton(R.string.yes){
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                am.killBackgroundProcesses(packageName)
                moveTaskToBack(true)
                exitProcess(0)
            }
            alert.negativeButton{

            }
            alert.show()
        }
    }

    /**
     * For example, typing 123456 saves it, and Add then starts a session. Typing 12345 shows the
     * error dialog, and Add does nothing.
     */
    fun showMobileRequestPinDialog(pref:SharedPreferences) {
        var mobPin:String? = null
        val alert = MaterialDialog(this)
        alert.title(R.string.mobilePin)
        alert.input(inputType = InputType.TYPE_CLASS_NUMBER){
                // mobPin is filled only by this input callback, which runs before the add
                // button's own.
                _, typedPin ->
            mobPin = typedPin.toString()
            // Validation decides whether the pin is saved or the error dialog appears; the add
            // button starts a session only for a valid pin.
            if(checkNumberValidation(typedPin.toString())){
                saveNumber(typedPin.toString(),pref)
            }else{
                incorrectNumberDialogue()
            }

        }
        alert.positiveButton(R.string.add){
            // If the input callback never ran, mobPin is null and toString() gives "null". That
            // string is four characters long, so it fails the check and no session starts.
            if(checkNumberValidation(mobPin.toString())) {
                startMobileSession(mobPin.toString())
            }
        }
        alert.negativeButton(){

        }
        alert.show()
    }

    /**
     * Shows the technician message with a single dismiss button; the two typefaces are not
     * applied.
     */
    fun technicianOfflineDialogue(bold:Typeface,normal:Typeface){
        val alert = MaterialDialog(this)
        alert.title(R.string.technician)
        alert.positiveButton {  }

        alert.show()
    }
    /**
     * Only a length of exactly six passes. "123456" gives true, while "12345" and "1234567" give
     * false. Whether the text is digits-only comes from the dialog's numeric input type, not from
     * this method.
     */
    fun checkNumberValidation(text:String):Boolean{
        val phoneValid = when{
            text.length==6 ->{
                true
            }else -> false
        }
        // the pattern result does not affect the outcome; only the length is checked
        Patterns.PHONE.matcher(text).matches()
        return phoneValid

    }

    fun incorrectNumberDialogue(){
        val alert = MaterialDialog(this)
        alert.title(text = "Enter correct pin")
        alert.positiveButton { }
        alert.show()
    }
    fun saveNumber(text:String,pref:SharedPreferences){
        // apply() writes in the background and replaces any pin saved earlier.
        pref.edit().putString(Constants.USERNUM,text).apply()
    }
    fun noInterntDialogue(){
        val alert = MaterialDialog(this)
        alert.title(R.string.internet)
        alert.positiveButton { }

        alert.show()
    }

    /**
     * cleanup runs first so that an earlier session is unhooked and disconnected before a new one
     * begins. startService must come before bindService: with flags 0, the bind does not create
     * the service itself.
     */
    private fun startMobileSession(mobpin:String) {
        cleanup()
        val intent = Intent(this, ScreenShareFS::class.java)
        // send data to service
        intent.putExtra("mobilePin", mobpin)
        intent.putExtra("apiKey", "YOUR_RESCUE_API_KEY")

        // start your service
        startService(intent)
        bindService(intent,serviceConnection, 0)
    }

    /**
     * Builds a session with the screen-streaming and device-info extensions. Once it is created,
     * the session is stored, this activity is added to its event bus, and a ConnectedEvent built
     * here is dispatched before connect is called.
     */
    private fun startSession(sessionConfig:SessionConfig){
        val sessionFactory = SessionFactory.newInstance()
        sessionFactory.useExtension(DeviceScreenStreamingExtension::class.java)
        sessionFactory.useExtension(DeviceInfoExtension::class.java)
        sessionFactory.create(applicationContext,"YOUR_RESCUE_API_KEY", object: SessionFactory.SessionCreationCallback {
            override fun onSessionCreated(session: Session) {
                Log.d("Session", "We created Mobile Session")
                rescueSession = session

                val event = ConnectedEvent(null, session)
                val eventBus = session.eventBus
                eventBus.add(this@SoftwareActivity)
                eventBus.dispatch(event)
                rescueSession?.connect(sessionConfig)
            }
        })
    }


    /**
     * After binding, the activity works on the session that the service owns, so later cleanup and
     * event handling act on that object.
     */
    private val serviceConnection  = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.d(mTAG, "ServiceConnection: connected to service.")
            // We've bound to ScreenShareFS, cast the IBinder and get MyBinder instance
            val binder: ScreenShareFS.MyBinder = service as ScreenShareFS.MyBinder
            mService = binder.getService()

            // The !! throws if getService returned null, and no binding is recorded in that case.
            mService!!.setBroadcast(context)
            rescueSession = mService!!.rescueSession
            mIsBound = true
        }

        // Called when the connection to the service is lost, not on unbindService. It clears this
        // app's notifications and marks the activity unbound.
        override fun onServiceDisconnected(arg0: ComponentName) {
            Log.d(mTAG, "ServiceConnection: disconnected from service.")
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            mIsBound = false
        }
    }


    override fun onDestroy() {
        // The started service runs on; only this screen's binding to it ends.
        if (mIsBound == true) {
            unbindService(serviceConnection)
        }
        super.onDestroy()
    }

    /**
     * Listeners are removed before the session disconnects and the reference is cleared. A call
     * with no session does nothing, so a second call returns at once.
     */
    private fun cleanup() {
        if (rescueSession != null) {
            // Deregister for events
            for (eventListener: Any in eventHandlers) {
                rescueSession!!.eventBus.remove(eventListener)
            }
            eventHandlers.clear()
        }

        if (rescueSession != null) {
            // Disconnect the session and null out the reference
            rescueSession!!.disconnect()
            rescueSession = null
        }
    }

    /**
     * Counts only Wi-Fi and cellular transports. An active network with only other transports
     * gives false, and any exception is printed and also gives false.
     */
    private fun isInternetAvailable(): Boolean {
        return try {
            val connMgr =
                applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connMgr.activeNetwork
            if (activeNetwork != null) {
                val capabilities = connMgr.getNetworkCapabilities(activeNetwork)
                capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )
            } else {
                false
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            false
        }
    }

    /**
     * Returns true as soon as isInternetActive().execute() has been called, so the result reflects
     * only the transport check in isInternetAvailable.
     */
    fun checkConnectivity(): Boolean {

        return if (isInternetAvailable()){
            isInternetActive().execute()
            true
        }else{
            false
        }
    }

    /**
     * Both branches set the button to end_session; only the message differs. It shows
     * session_starting while connected but not yet streaming, and session_started once streaming.
     */
    private fun setMessage(){
        if(!isStreaming){
            val msg1 = findViewById<TextView>(R.id.msg1)
            msg1.text = getString(R.string.session_starting)
            val btn = findViewById<Button>(R.id.btnNextSoftware)
            btn.text = getString(R.string.end_session)
        }else{
            val msg1 = findViewById<TextView>(R.id.msg1)
            msg1.text = getString(R.string.session_started)
            val btn = findViewById<Button>(R.id.btnNextSoftware)
            btn.text = getString(R.string.end_session)
        }
    }


    @Subscribe
    fun onConnected(event: ConnectedEvent) {
        Log.d("SDK", "We are now connected")
        // Setting this flag switches the button and the back key over to the exit confirmation.
        isSessionStarted = true
        setMessage()
    }

    @Subscribe
    fun onStream(event: DisplayStreamingStartedEvent){
        // session has been created and we're now streaming
        Log.d("SDK", "We're now streaming")
        // Streaming implies an active session, so setMessage now picks the session_started text.
        isStreaming = true
        setMessage()
    }

    @Subscribe
    fun onDisconnected(event: DisconnectedEvent) {
        Log.d("SDK", "Disconnected")

        // session has been disconnected
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only notifications are cleared here; isSessionStarted and isStreaming keep their values.
        notificationManager.cancelAll()

    }

    @Subscribe
    fun onConnectionError(event: ConnectionErrorEvent) {
        // The OK button tears down the session through cleanup and then finishes the activity.
        val alert = MaterialDialog(this)
        alert.title(R.string.connect_error)
        alert.message(R.string.connect_error_message)
        alert.positiveButton(R.string.ok){
            cleanup()
            finish()
        }
        alert.show()

    }
}
