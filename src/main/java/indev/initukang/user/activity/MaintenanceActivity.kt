/*
 * Shows the maintenance screen, whose card restarts the app at FragmentActivity.
 */
package indev.initukang.user.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import indev.initukang.user.R
import indev.initukang.user.fragment.FragmentActivity

class MaintenanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maintenance)

        val cardMainMenu = findViewById<CardView>(R.id.cardMainMenu)
        cardMainMenu.setOnClickListener {
            val i = Intent(this, FragmentActivity::class.java)
            // NEW_TASK together with CLEAR_TASK discards the current task, so FragmentActivity
            // becomes its only activity and Back cannot return here.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }

    }

}
