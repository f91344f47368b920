/*
 * Helpers for Robolectric activity tests. They fake the network state and drive the latest
 * material dialog: reading its title, pressing its positive button, or typing into its input
 * field.
 */
package com.belrivik.easytech

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Robolectric's part as the host: the network is on Wi-Fi, or on no transport that counts. */
fun setOnline(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // A new capabilities object carries no transport, so going offline simply skips adding Wi-Fi.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    // Replaces the capabilities reported for the currently active network.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

/**
 * Returns null when no dialog has been shown or the latest one is not a material dialog, so tests
 * can compare titles without a cast failing.
 */
fun dialogTitle(): String? = (ShadowDialog.getLatestDialog() as? MaterialDialog)?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title)?.text?.toString()

fun clickPositive() {
    latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
}

/** Types the pin into the pin dialog and presses Add. */
fun enterPin(pin: String) {
    latestDialog().getInputField().setText(pin)
    clickPositive()
}
