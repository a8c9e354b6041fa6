/*
 * Shows an update screen with a hard-coded current version of v1.5, plus the latest version and a
 * link read from the launching intent's "versiTerbaru" and "user_app_url" extras; tapping the card
 * opens the shown link with ACTION_VIEW.
 */
package indev.initukang.user.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import indev.initukang.user.R

class ForceUpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forceupdate)

        val tvVersiSekarang = findViewById<TextView>(R.id.tvVersiSekarang)
        tvVersiSekarang.text = "Versi aplikasi sekarang : v1.5"

        val tvVersiTerbaru = findViewById<TextView>(R.id.tvVersiTerbaru)
        // A missing "versiTerbaru" extra yields null, and Kotlin string concatenation then renders
        // "v" followed by "null".
        tvVersiTerbaru.text = "Versi Terbaru : v"+intent.getStringExtra("versiTerbaru")

        val tvUrl = findViewById<TextView>(R.id.tvUrl)
        tvUrl.text = intent.getStringExtra("user_app_url")

        val cardMainMenu = findViewById<CardView>(R.id.cardMainMenu)
        cardMainMenu.setOnClickListener {
            // The link is re-read from the tvUrl text at click time, so it opens whatever that
            // view currently shows rather than the raw extra.
            val url = Uri.parse(this.findViewById<TextView>(R.id.tvUrl).text.toString())
            val urlIntent = Intent(Intent.ACTION_VIEW, url)
            startActivity(urlIntent)
        }
    }
}
