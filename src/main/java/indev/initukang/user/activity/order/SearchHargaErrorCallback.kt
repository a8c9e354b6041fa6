/*
 * Handles a failed price search by showing placeholder price text on the activity and then a
 * non-cancelable error dialog with the error message. The dialog is stored in the activity's
 * alertUnprocessed field, where SearchHargaDismissListener, given this callback, finds it and
 * closes it from the dialog's button.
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

internal class SearchHargaErrorCallback(val activity: OrderPrepareActivity):
    Function.ErrorHttpCallback {

    override fun execute(errorCode: String?, errorMessage: String?) {
        activity.showHarga(
            "Silahkan coba lagi",
            "Rp. ---,---"
        )

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_unprocessed, null, false)
        val builder = AlertDialog.Builder(activity)
        // Because the dialog is not cancelable, back and outside taps do not close it, so the Oke
        // card is the only way out.
        builder.setCancelable(false)

        val btnOke = dialogView.findViewById<CardView>(R.id.cardOke)
        val tvError = dialogView.findViewById<TextView>(R.id.tvErrorPesan)
        tvError.text = errorMessage

        btnOke.setOnClickListener(SearchHargaDismissListener(callback = this))

        builder.setView(dialogView)
        activity.alertUnprocessed = builder.create()
        // The transparent window background lets the inflated layout draw its own shape.
        activity.alertUnprocessed?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT))
        activity.alertUnprocessed?.show()
    }

}
