/*
 * Turns two session events into alert dialogs: the technician closing the session, and the
 * technician console closing, each with its own message. Each @Subscribe method calls show, which
 * passes the message's string resource id to an ErrorDialog through its arguments bundle. The
 * dialog reads the id back with requireArguments, so it can rebuild its text when it is recreated.
 */
package com.belrivik.easytech

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mivilin.rescuesdk.api.eventbus.Subscribe
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent

/**
 * Shows the session's error events that the activity leaves to it, each as a dialog.
 */
class ErrorEventHandler(private val fragmentManager: FragmentManager) {

    @Subscribe
    fun onSessionClosedByTech(event: SessionClosedByTechEvent) {
        show(R.string.closed_by_tech)
    }

    @Subscribe
    fun onTechConsoleClosed(event: TechConsoleClosedEvent) {
        show(R.string.tech_console_closed)
    }

    private fun show(message: Int) {
        val dialog = ErrorDialog()
        dialog.arguments = Bundle().apply { putInt(ErrorDialog.MESSAGE, message) }
        // The arguments key is also used as the fragment tag. A second event adds a second dialog
        // under the same tag.
        dialog.show(fragmentManager, ErrorDialog.MESSAGE)
    }

    class ErrorDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getInt(MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create()
        }

        companion object {
            const val MESSAGE = "message"
        }
    }
}
