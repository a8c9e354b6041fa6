/*
 * Handles a failed order start by showing a non-cancelable dialog with the error message, then
 * calling enableCardPesan and hideProcessOrder on the activity. The dialog is stored in
 * alertUnprocessed so StartOrderDismissListener can close it. Unlike the price-search error path,
 * this one leaves the price display untouched.
 */
package indev.initukang.user.activity.order

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import indev.initukang.user.R
import indev.initukang.user.utils.Function

internal class StartOrderErrorCallback(
    val activity: OrderPrepareActivity
): Function.ErrorHttpCallback {

    override fun execute(errorCode: String?, errorMessage: String?) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_unprocessed, null, false)
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)

        val btnOke = dialogView.findViewById<CardView>(R.id.cardOke)
        val tvError = dialogView.findViewById<TextView>(R.id.tvErrorPesan)
        tvError.text = errorMessage

        btnOke.setOnClickListener(StartOrderDismissListener(callback = this))

        builder.setView(dialogView)
        // This replaces any earlier alert reference, so only the newest dialog can be closed
        // through the listener.
        activity.alertUnprocessed = builder.create()
        activity.alertUnprocessed?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))
        activity.alertUnprocessed?.show()

        // These calls run after the dialog is shown and do not wait for it to be dismissed.
        activity.enableCardPesan()
        activity.hideProcessOrder()
    }

}
