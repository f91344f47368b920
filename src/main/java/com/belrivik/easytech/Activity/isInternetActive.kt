/*
 * Checks, off the main thread, whether a TCP connection to the technician console can be opened,
 * and logs the true or false result once the check is done.
 */
package com.belrivik.easytech.Activity

import android.os.AsyncTask
import android.util.Log
import com.mivilin.rescuesdk.api.session.config.SessionConfig
import java.io.IOException
import java.net.Socket

/**
 * Checks in the background that the technician console answers, and logs the outcome.
 */
class isInternetActive : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        return try {
            // use closes the socket once connect returns; a timeout after 5000 ms is an
            // IOException, which gives false.
            Socket().use { it.connect(SessionConfig.getConsoleAddress(), 5000) }
            true
        } catch (e: IOException) {
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        Log.d("isInternetActive", "Technician console reachable: $result")
    }
}
