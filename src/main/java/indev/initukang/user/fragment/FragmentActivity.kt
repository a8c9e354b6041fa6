/*
 * Hosts the main screen, where a bottom navigation bar swaps one page fragment at a time into the
 * pager container and the tapped tab picks which one. The order and reward tabs first read the
 * stored profile and open sign-in instead when there is none. The starting page comes from the
 * "state" extra, or from a "setfragment" extra of "profil", which overrides it. A connectivity
 * receiver is registered while the activity is resumed and unregistered on pause or stop, with a
 * flag keeping the two calls paired.
 */
package indev.initukang.user.fragment

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import indev.initukang.user.R
import indev.initukang.user.activity.servicekategori.ServiceKategoriActivity
import indev.initukang.user.activity.signin.SignInActivity
import indev.initukang.user.fragment.home.HomeFragment
import indev.initukang.user.fragment.order.OrderFragment
import indev.initukang.user.fragment.profile.ProfileFragment
import indev.initukang.user.fragment.reward.RewardFragment
import indev.initukang.user.utils.Function
import indev.initukang.user.utils.NetworkReceiver

class FragmentActivity : AppCompatActivity() {
    /**
     * Records whether networkReceiver is registered. onPause and onStop both try to unregister, so
     * the flag turns the second call into a no-op instead of an unregister on a receiver that is
     * not registered.
     */
    private var isReceiverRegistered : Boolean = false
    private var intentFilter: IntentFilter? = null
    private var networkReceiver: NetworkReceiver? = null
    /**
     * Page index passed to setFragment: 0 home, 1 order, 2 reward, 3 or more profile.
     */
    private var pageState : Int = 0

    /**
     * Set only while the home page is shown. setFragment clears it for every other page and
     * onDestroy drops it.
     */
    private var homeFragment : HomeFragment? = null
    override fun onDestroy() {
        homeFragment = null
        super.onDestroy()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)

        // Both topic subscriptions are requested again on every creation of the activity.
        FirebaseMessaging.getInstance().subscribeToTopic("post")
        FirebaseMessaging.getInstance().subscribeToTopic("notification")
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomnavigation)
        // With no tint list, the menu icons keep the colors of their own drawables.
        bottomNavigationView.itemIconTintList = null
        // With no "state" extra the value is 0, so the home page opens.
        pageState = intent.getIntExtra("state", 0)
        setFragment(pageState)
        // the bar highlights the page shown (any state past 2 shows the profile)
        bottomNavigationView.menu.getItem(if (pageState in 0..2) pageState else 3).isChecked = true
        // Listens only for connectivity changes. It is kept for onResume, which registers the
        // receiver with it.
        intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        networkReceiver = NetworkReceiver()
        // This flag and the transparent status bar let the page draw under the status bar. Each
        // tab branch below sets them again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        // Returning true marks the tapped item selected. Returning false leaves the previously
        // highlighted tab in place.
        findViewById<BottomNavigationView>(R.id.bottomnavigation).setOnNavigationItemSelectedListener {item ->
            when {
                item.itemId == R.id.menu_home -> {
                    pageState = 0
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    window.statusBarColor = Color.TRANSPARENT
                    setFragment(pageState)
                    return@setOnNavigationItemSelectedListener true
                }

                item.itemId == R.id.menu_pesanan -> {
                    // A null profile means no stored user. The sign-in screen opens and false
                    // keeps the current tab highlighted.
                    val user = Function.readUserProfile(this)
                    if(user != null) {
                        pageState = 1
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        window.statusBarColor = Color.TRANSPARENT
                        setFragment(pageState)
                        return@setOnNavigationItemSelectedListener true
                    }else{
                        val intentSignIn = Intent(this, SignInActivity::class.java)
                        startActivity(intentSignIn)
                        overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                        return@setOnNavigationItemSelectedListener false
                    }
                }

                item.itemId == R.id.menu_pesan -> {
                    val user = Function.readUserProfile(this)
                    if(user != null) {
                        pageState = 2
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        window.statusBarColor = Color.TRANSPARENT
                        setFragment(pageState)
                        return@setOnNavigationItemSelectedListener true
                    }else{
                        val intentSignIn = Intent(this, SignInActivity::class.java)
                        startActivity(intentSignIn)
                        overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                        return@setOnNavigationItemSelectedListener false
                    }
                }

                item.itemId == R.id.menu_profil -> {
                    pageState = 3
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    window.statusBarColor = Color.TRANSPARENT
                    setFragment(pageState)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Any item id not matched above is still accepted as selected, without changing the
            // page.
            true
        }

        findViewById<ImageView>(R.id.ivQuick).setOnClickListener {
            startActivity(Intent(this, ServiceKategoriActivity::class.java))
        }

        if(intent != null){
            // Example: state 1 with setfragment "profil" first shows the order page, then replaces
            // it with the profile page.
            if(intent.hasExtra("setfragment") && "profil" == intent.getStringExtra("setfragment")){
                // 4 falls to the else branch of setFragment and shows ProfileFragment, replacing
                // the page already chosen from the "state" extra; the profile tab is highlighted.
                pageState = 4
                setFragment(pageState)
                bottomNavigationView.menu.findItem(R.id.menu_profil).isChecked = true
            }
        }

    }


    /**
     * Builds a new fragment for the position and commits a replace into R.id.pager under a tag.
     * Example: position 0 twice in a row creates a second HomeFragment, but the first stays in
     * homeFragment and is the one committed again.
     */
    private fun setFragment(position: Int) {
        val fragment: Fragment
        val tag: String
        when (position) {
            0 -> {
                fragment = HomeFragment()
                // keep the first home fragment instance and reuse it
                if (homeFragment == null) {
                    homeFragment = fragment
                }
                tag = "home"
            }

            1 -> {
                fragment = OrderFragment()
                homeFragment = null
                tag = "order"
            }

            2 -> {
                fragment = RewardFragment()
                homeFragment = null
                tag = "reward"
            }

            else -> {
                fragment = ProfileFragment()
                homeFragment = null
                tag = "profil"
            }
        }

        val fragmentmanager = supportFragmentManager
        val transaction = fragmentmanager.beginTransaction()

        // homeFragment is non-null only after position 0, so the else branch is always the home
        // page.
        if (homeFragment == null) {
            transaction.replace(R.id.pager, fragment, tag)
            transaction.commit()
        } else {
            transaction.replace(R.id.pager, homeFragment!!, tag)
            transaction.commit()
        }

    }


    /**
     * onPause normally runs first and has already unregistered, so here the flag is usually false
     * already.
     */
    override fun onStop() {
        super.onStop()
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
    }
    override fun onPause() {
        super.onPause()
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
    }
    /**
     * Registration happens on each resume and pairs with the unregister in onPause. The flag
     * blocks a second registration of the same receiver.
     */
    override fun onResume() {
        super.onResume()
        if (!isReceiverRegistered) {
            registerReceiver(networkReceiver, intentFilter)
            isReceiverRegistered = true
        }
    }
}
