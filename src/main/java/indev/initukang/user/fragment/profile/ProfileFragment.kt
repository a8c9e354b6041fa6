/*
 * Builds the profile tab, which shows either a guest layout with sign-in and sign-up links or the
 * signed-in user's name, email and photo, and sends each row to its screen. The host context
 * arrives in onAttach and is cleared in onDetach, and the in-app navigation handlers build their
 * intents from it at click time. checkSignIn picks the layout from the profile stored on the
 * device and, when one exists, asks ProfilePresenter for a fresh profile; the error and failure
 * callbacks fall back to the guest layout, and onSignInProfile fills in the header. Rows that need
 * an account send guests to SignInActivity instead, and buttons locked on click are unlocked again
 * in onResume, which also reruns checkSignIn.
 */
package indev.initukang.user.fragment.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import indev.initukang.user.R
import indev.initukang.user.activity.aturprofil.AturProfilActivity
import indev.initukang.user.activity.faq.FaqActivity
import indev.initukang.user.activity.notification.NotificationActivity
import indev.initukang.user.activity.order.OrderListActivity
import indev.initukang.user.activity.reward.RewardActivity
import indev.initukang.user.activity.signin.SignInActivity
import indev.initukang.user.activity.signup.SignUpActivity
import indev.initukang.user.activity.tentangaplikasi.PengaturanActivity
import indev.initukang.user.activity.tentangaplikasi.PrivacyActivity
import indev.initukang.user.activity.tentangaplikasi.SyaratActivity
import indev.initukang.user.activity.version.VersionActivity
import indev.initukang.user.activity.voucher.VoucherListProfileActivity
import indev.initukang.user.entity.User
import indev.initukang.user.utils.Function

import kotlinx.android.synthetic.main.fragment_profile.view.*

class ProfileFragment : Fragment(), ProfileView {

    // Host context, set in onAttach and cleared in onDetach; while it is null, the handlers that
    // wrap their work in ctx?.let do nothing.
    private var ctx: Context? = null
    // The inflated layout kept from onViewCreated so checkSignIn, onResume, bindDataProfile and
    // the presenter callbacks can reach its views; while it is null those steps are skipped.
    private var rootView: View? = null
    // A new presenter is made in each onViewCreated, attached with this fragment as its view and
    // detached in onDetach.
    private var profilePresenter: ProfilePresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        profilePresenter = ProfilePresenter()

        // Must be assigned before checkSignIn runs below, since checkSignIn does nothing while
        // rootView is null.
        rootView = view

        // Each order row opens the same list. Only the "name" extra differs, and this row and the
        // survey row both send "Proses". A guest is sent to sign in, as from the orders row.
        view.llDiProses.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ctx?.let { Function.readUserProfile(it) } == null) { view.rlPesanan.performClick(); return }
                val intent = Intent(ctx, OrderListActivity::class.java)
                intent.putExtra("name","Proses")
                startActivity(intent)
            }
        })

        view.llSurvei.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ctx?.let { Function.readUserProfile(it) } == null) { view.rlPesanan.performClick(); return }
                val intent = Intent(ctx, OrderListActivity::class.java)
                intent.putExtra("name","Proses")
                startActivity(intent)
            }
        })

        // Same guest fallback as the rows above; this row filters the list by "Pengerjaan".
        view.llPengerjaan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ctx?.let { Function.readUserProfile(it) } == null) { view.rlPesanan.performClick(); return }
                val intent = Intent(ctx, OrderListActivity::class.java)
                intent.putExtra("name","Pengerjaan")
                startActivity(intent)
            }
        })

        view.llPenilaian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ctx?.let { Function.readUserProfile(it) } == null) { view.rlPesanan.performClick(); return }
                val intent = Intent(ctx, OrderListActivity::class.java)
                // The rating row opens the list filtered by "Selesai", not by a rating status of
                // its own.
                intent.putExtra("name","Selesai")
                startActivity(intent)
            }
        })

        // ctx is already set here, because onAttach always runs before the fragment's view is
        // created.
        profilePresenter?.attachView(this,ctx)

        view.rlPrivacy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(ctx, PrivacyActivity::class.java))
            }

        })

        view.rlBantuan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(ctx, FaqActivity::class.java))
            }
        })

        view.rlSyarat.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(ctx, SyaratActivity::class.java))
            }
        })

        // First layout pass for this view; onResume runs it again, so the header follows any
        // sign-in, sign-out or profile edit made on another screen.
        checkSignIn()

        // Start with these buttons unlocked; each handler below locks its own button, and onResume
        // unlocks them together with rlPengaturan.
        view.tvMasuk.isClickable = true
        view.tvDaftar.isClickable = true
        view.ivEdit.isClickable = true

        // These buttons are disabled on click to prevent double starts; onResume re-enables them
        view.tvMasuk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                view.tvMasuk.isClickable = false

                val intent = Intent(ctx, SignInActivity::class.java)
                startActivity(intent)
                (ctx as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            }
        })

        view.tvDaftar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Locked like tvMasuk; if the user backs out of sign-up, onResume makes it
                // tappable again.
                view.tvDaftar.isClickable = false

                val intent = Intent(ctx, SignUpActivity::class.java)
                startActivity(intent)
                (ctx as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        })

        view.ivEdit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Stays locked until onResume runs on return from AturProfilActivity, so a fast
                // double tap starts the edit screen only once.
                view.ivEdit.isClickable = false

                val intent = Intent(ctx, AturProfilActivity::class.java)
                startActivity(intent)
            }
        })

        // The profile header parts all forward to the edit button
        view.ivPhoto.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                view.ivEdit.performClick()
            }

        })

        view.tvNamaLengkap.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                view.ivEdit.performClick()
            }

        })

        view.tvAlamatEmail.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                view.ivEdit.performClick()
            }

        })

        view.rlProfile.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                view.ivEdit.performClick()
            }

        })

        view.rlPengaturan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Locked the same way; rlPengaturan is not in the unlock list above, but onResume
                // includes it.
                view.rlPengaturan.isClickable = false

                val intent = Intent(ctx, PengaturanActivity::class.java)
                startActivity(intent)

            }
        })

        view.ivNotification.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val context = ctx

                // With a stored profile the notifications screen opens; for a guest the sign-in
                // screen opens with the same fade as tvMasuk.
                context?.let{context ->
                    if(Function.readUserProfile(context) != null){
                        startActivity(Intent(context, NotificationActivity::class.java))
                    }else{
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                        (context as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }

            }
        })

        view.rlPesanan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val context = ctx

                // Does nothing while detached. The order rows above fall back to this handler for
                // guests, so a guest tapping "Penilaian" ends up on the sign-in screen.
                context?.let{context ->
                    if(Function.readUserProfile(context) != null){
                        val intent = Intent(context, OrderListActivity::class.java)
                        // "Semua" opens the list without a status filter; tvLihatSemua below
                        // starts the same intent.
                        intent.putExtra("name","Semua")
                        startActivity(intent)
                    }else{
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                        (context as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }

            }
        })

        view.tvLihatSemua.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val context = ctx

                context?.let{context ->
                    if(Function.readUserProfile(context) != null){
                        val intent = Intent(context, OrderListActivity::class.java)
                        intent.putExtra("name","Semua")
                        startActivity(intent)
                    }else{
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                        (context as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }

            }
        })

        view.rlHadiahSaya.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {

                val context = ctx

                // Rewards need an account; guests go to sign in instead.
                context?.let{context ->
                    if(Function.readUserProfile(context) != null){
                        startActivity(Intent(context, RewardActivity::class.java))
                    }else{
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                        (context as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }
            }
        })

        view.rlKuponSaya.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {

                val context = ctx

                // Vouchers need an account too, with the same guest fallback.
                context?.let{context ->
                    if(Function.readUserProfile(context) != null){
                        val intent = Intent(context, VoucherListProfileActivity::class.java)
                        startActivity(intent)
                    }else{
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                        (context as AppCompatActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }

            }
        })

        view.rlVersiAplikasi.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {

                val context = ctx

                // No sign-in check here: the version screen opens for guests as well, with the
                // "from" extra set to "intent".
                context?.let{context ->

                    val intent = Intent(context, VersionActivity::class.java)
                    intent.putExtra("from","intent")
                    startActivity(intent)

                }
            }
        })

        view.layTwitter.setOnClickListener {


            // startActivity throws ActivityNotFoundException when no installed app can open the
            // web link; it is only logged, so the tap then does nothing visible.
            try{
                val twitterIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleBrand"))
                startActivity(twitterIntent)
            }catch (e: ActivityNotFoundException){
                e.printStackTrace()
            }

        }

        view.layInstagram.setOnClickListener {


            // Same handling as the Twitter link: a missing handler app is logged and ignored.
            try{
                val instagramIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample_brand/"))
                startActivity(instagramIntent)
            }catch (e: ActivityNotFoundException){
                e.printStackTrace()
            }

        }

        view.layFacebook.setOnClickListener {


            // Same handling again for the Facebook link.
            try{
                val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample.brand"))
                startActivity(facebookIntent)
            }catch (e: ActivityNotFoundException){
                e.printStackTrace()
            }

        }

        // Each icon and label forwards to its container, so all three views of one network share a
        // single URL handler.
        view.ivFacebook.setOnClickListener {
            view.layFacebook.performClick()
        }

        view.tvFacebook.setOnClickListener {
            view.layFacebook.performClick()
        }

        view.ivTwitter.setOnClickListener {
            view.layTwitter.performClick()
        }

        view.tvTwitter.setOnClickListener {
            view.layTwitter.performClick()
        }

        view.ivInstagram.setOnClickListener {
            view.layInstagram.performClick()
        }

        view.tvInstagram.setOnClickListener {
            view.layInstagram.performClick()
        }


    }

    override fun onResume() {
        super.onResume()
        // Recomputes the layout each time the tab returns to the foreground, which also starts a
        // new profile request when a profile is stored.
        checkSignIn()

        // Unlocks every button that a handler locked, so each can be tapped again after the screen
        // it started has closed.
        rootView?.let{rootView ->
            rootView?.tvMasuk?.isClickable = true
            rootView?.tvDaftar?.isClickable = true
            rootView?.ivEdit?.isClickable = true
            rootView?.rlPengaturan?.isClickable = true
        }


    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        this.ctx = ctx
    }

    override fun onDetach() {
       // The presenter is detached while ctx is still set; clearing ctx afterwards makes
       // onSignInProfile and checkSignIn skip any later calls.
       profilePresenter?.detach()
        ctx = null
        super.onDetach()
    }

    private fun checkSignIn(){
        ctx?.let{ctx ->
            rootView?.let{rootView ->
                // Hide both states until the sign-in status is known
                rootView.llAfterLogin.visibility = View.GONE
                rootView.llBeforeLogin.visibility = View.GONE
                rootView.rlPesanan.visibility = View.GONE
                // A stored profile counts as signed in; the after-login layout is shown at once,
                // before the server answers.
                if(Function.readUserProfile(ctx) != null){
                    rootView.llAfterLogin.visibility = View.VISIBLE
                    rootView.rlPesanan.visibility = View.VISIBLE
                    // Only the error and failure outcomes are handled here; both switch to the
                    // guest layout and keep the orders row visible, even though a profile is still
                    // stored on the device.
                    profilePresenter?.getProfile(ctx,
                        object : Function.ErrorHttpCallback{
                            override fun execute(status: String?, message: String?){
                                // Server answered with an error status: for example an invalid
                                // session leaves the header showing the sign-in and sign-up links.
                                rootView.llAfterLogin.visibility = View.GONE
                                rootView.llBeforeLogin.visibility = View.VISIBLE
                                rootView.rlPesanan.visibility = View.VISIBLE
                            }

                        },
                        object : Function.FailedHttpCallback{
                            override fun execute(failedMessage: String?){
                                // No usable response at all, such as a network failure, is treated
                                // the same as an error.
                                rootView.llAfterLogin.visibility = View.GONE
                                rootView.llBeforeLogin.visibility = View.VISIBLE
                                rootView.rlPesanan.visibility = View.VISIBLE
                            }
                        })

                }else{
                    // No stored profile: guest layout, with the orders row still visible so a tap
                    // on it leads to sign in.
                    rootView.llAfterLogin.visibility = View.GONE
                    rootView.llBeforeLogin.visibility = View.VISIBLE
                    rootView.rlPesanan.visibility = View.VISIBLE
                }
            }

        }
    }




    // ProfileView callback carrying the fetched user; the ctx and rootView guards make it a no-op
    // after onDetach or before the view exists.
    override fun onSignInProfile(user: User) {
        ctx?.let{ctx ->
            rootView?.let { rootView ->
             rootView.llAfterLogin.visibility = View.VISIBLE
             rootView.llBeforeLogin.visibility = View.GONE
             rootView.rlPesanan.visibility = View.VISIBLE
             // Sets the after-login layout before binding, so the header is visible even if an
             // earlier error callback had hidden it.
             bindDataProfile(user)
            }
        }
    }

    // Overwrites name and email on each call and starts a new photo load, so repeated refreshes
    // from onResume replace the previous values.
    private fun bindDataProfile(user: User){
        rootView?.let{rootView ->
            rootView.tvNamaLengkap.text = user.name
            rootView.tvAlamatEmail.text = user.email

            // Glide.with(this) ties the request to the fragment's lifecycle; the spinner drawable
            // shows until the image arrives, and centerCrop fills the photo view.
            Glide.with(this)
                .load(user.image)
                .centerCrop()
                .placeholder(R.drawable.progresshud_spinner)
                .into(rootView.ivPhoto)
        }

    }

}
