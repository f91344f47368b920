/*
 * Preference file name, preference keys and the session API key.
 */
package com.belrivik.easytech

object Constants {
    const val API_KEY = "YOUR_RESCUE_API_KEY"
    const val FIRSTTIME = "first-time"
    const val USERNUM = "User-num"
    const val MYPREF = "MyPref"
}
