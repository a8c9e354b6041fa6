/*
 * Lets a user with a stored profile edit their name, email and phone number with country, and
 * replace their profile picture. The picture path runs from the picker dialog to onPickResult,
 * which saves a PNG; saveBitmapProfile then launches a square UCrop; onActivityResult hands the
 * crop to handleCropResult, which loads it into the shared bitmap. Saving goes through
 * checkUpdate, which validates the form and, after a one-second delay, passes the bitmap and
 * fields to the presenter. The presenter answers through its error callbacks or through
 * onUpdateProfile. The picture state lives in the companion object, so it is shared across
 * instances, and lifecycle methods revert or clear it.
 */
package indev.initukang.user.activity.ubahprofil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.aksamedia.pickimage.bean.PickResult
import com.aksamedia.pickimage.bundle.PickSetup
import com.aksamedia.pickimage.dialog.PickImageDialog
import com.aksamedia.pickimage.listeners.IPickResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.library.CustomTypefaceSpan
import indev.initukang.user.utils.Function

import kotlinx.android.synthetic.main.activity_ubah_profil.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Acts as the presenter's view, receiving onUpdateProfile, and as the picker dialog's result
 * listener, receiving onPickResult.
 */
class UbahProfilActivity : AppCompatActivity(), UbahProfilView, IPickResult {
    /**
     * Contact values as loaded at onCreate; onUpdateProfile compares the saved values against
     * these to decide which changed flags to store.
     */
    private var existEmail: String? = null
    private var existPhone: String? = null
    private var existArea: String? = null
    /**
     * Created and attached in onCreate and detached in onDestroy.
     */
    internal var ubahProfilPresenter: UbahProfilPresenter? = null
    /**
     * Kept so onActivityResult can forward camera and gallery results to the open dialog.
     */
    private var imagePicker: PickImageDialog? = null

    private fun setActionBar(){
        setSupportActionBar(tbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Home (the up arrow) behaves like Back, but super's result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ubah_profil)

        ubahProfilPresenter = UbahProfilPresenter()
        this.ubahProfilPresenter?.attachView(this, this)

        tvPerhatian.textSize = 10F
        val fontBold = ResourcesCompat.getFont(this, R.font.lato_bold)
        val fontMedium = ResourcesCompat.getFont(this, R.font.lato_medium)
        val str = SpannableStringBuilder(getString(R.string.ubahProfile_perhatian))
        // The first 10 characters are bold and dark, and index 10 up to length-1 is medium gray,
        // so the last character gets neither span. For a 40-character string that is 0–9 and
        // 10–38. setSpan throws if the string is shorter than 10 characters.
        str.setSpan(CustomTypefaceSpan("", fontBold, "#2f2f2f"),0, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        str.setSpan(CustomTypefaceSpan("", fontMedium, "#777777"),10, getString(R.string.ubahProfile_perhatian).length-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        tvPerhatian?.text = str
        setActionBar()

        // Indonesia is both the default and the current country, and the picker cannot take focus.
        ccp.setDefaultCountryUsingNameCode("ID")
        ccp.setCountryForNameCode("ID")
        ccp.isFocusable = false

        // All listeners below are wired only when a stored profile exists; without one, the fields
        // stay blank and taps on save or the picture do nothing.
        val user = Function.readUserProfile(this)
        if(user != null){
            Glide.with(this).load(user.image)
                .centerCrop()
                .placeholder(R.drawable.progresshud_spinner)
                .into(ivUser)
            this.existEmail = user.email
            this.existArea = user.area
            this.existPhone = user.phone
            etNamaLengkap.setText(user.name)
            etEmail.setText(user.email)

            // An empty stored phone leaves the field blank; the number field is linked to the
            // country picker only after its text is set.
            if(user.phone != ""){
                etNum.setText(user.phone)
            }
            ccp.registerCarrierNumberEditText(etNum)

            // Both branches open the picker; when a crop is already loaded, photoUri is cleared
            // first.
            rlProfileImage.setOnClickListener {
                if (bitmap != null) {
                    photoUri = null
                    showMediaPicker()
                } else {
                    showMediaPicker()
                }
            }

            // Save and the inputs are locked before validation; a failed check, either presenter
            // error callback, onUpdateProfile or onResume unlocks them again.
            tvSimpan.setOnClickListener {
                tvSimpan.isClickable = false
                disableInput()

                val namaLengkap = etNamaLengkap.text.toString()
                val email = etEmail.text.toString()
                val nomorTelepon = etNum.text.toString()
                checkUpdate(namaLengkap, email, nomorTelepon)
            }
        }
    }

    private fun disableInput(){
        etNamaLengkap.isEnabled = false
        etEmail.isEnabled = false
        etNum.isEnabled = false
    }

    internal fun enableInput(){
        etNamaLengkap.isEnabled = true
        etEmail.isEnabled = true
        etNum.isEnabled = true
    }

    /**
     * Returning from the picker, the crop screen or any other covering screen leaves the form
     * editable and save clickable.
     */
    override fun onResume() {
        super.onResume()
        tvSimpan.isClickable = true
        enableInput()
    }

    /**
     * This also runs when the picker or the UCrop screen covers this activity. bitmap is reverted
     * here to the last loaded crop (bitmapBackup) and only set again once a new crop finishes
     * loading.
     */
    override fun onStop() {
        super.onStop()
        // With no crop loaded yet, bitmap stays null, because there is nothing to revert to.
        if(bitmap != null){
            bitmap = bitmapBackup
            photoUri = null
        }
    }

    /**
     * The presenter is detached before super runs. The static picture state is reset only when a
     * bitmap exists, so a pick whose crop never loaded leaves pickMode set.
     */
    override fun onDestroy() {
        ubahProfilPresenter?.detach()
        super.onDestroy()
        if(bitmap != null){
            bitmapBackup = null
            bitmap = null
            pickMode = false
        }
    }

    /**
     * Each field is checked independently, so every invalid field shows its error and shakes in
     * the same pass. cleanPhone keeps only digits, so "812-345 678" becomes "812345678"; area is
     * the picker's name code, for example "ID".
     */
    private fun checkUpdate(namaLengkap:String, email:String, nomorTelepon:String){
        val cleanPhone = etNum.text.toString().replace("\\D+".toRegex(), "")
        val area = ccp.selectedCountryNameCode

        val handler = Handler()
        var isNamaValid = false
        var isEmailValid = false
        var isNomorTeleponValid = false

        if (namaLengkap.isNotEmpty()) {
            isNamaValid = true
            tvErrorNamaLengkap.visibility = View.GONE
            etNamaLengkap.setTextColor(Color.parseColor("#2F2F2F"))
            etNamaLengkap.background = getDrawable(R.drawable.edittext_background)
        } else {
            tvErrorNamaLengkap.visibility = View.VISIBLE
            etNamaLengkap.setTextColor(ContextCompat.getColor(this,R.color.red_error))
            etNamaLengkap.background = getDrawable(R.drawable.edittext_error_background)
            YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(etNamaLengkap)
            tvSimpan.isClickable = true
            enableInput()
        }

        if (Function.isValidEmail(email)) {
            isEmailValid = true
            tvErrorEmail.visibility = View.GONE
            etEmail.setTextColor(Color.parseColor("#2F2F2F"))
            etEmail.background = getDrawable(R.drawable.edittext_background)
        } else {
            tvErrorEmail.visibility = View.VISIBLE
            etEmail.setTextColor(ContextCompat.getColor(this,R.color.red_error))
            etEmail.background = getDrawable(R.drawable.edittext_error_background)
            YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(etEmail)
            tvSimpan.isClickable = true
            enableInput()
        }

        // The length check counts the raw text, separators included. "812-3456-7890" is 13
        // characters and fails, although it holds 11 digits.
        if (1 <= nomorTelepon.length && 12 >= nomorTelepon.length) {
            isNomorTeleponValid = true

            tvErrorNum.visibility = View.GONE
            etNum.setTextColor(Color.parseColor("#2F2F2F"))
            etNum.background = getDrawable(R.drawable.edittext_background)
        }else {
            tvErrorNum.visibility = View.VISIBLE
            etNum.setTextColor(ContextCompat.getColor(this,R.color.red_error))
            etNum.background = getDrawable(R.drawable.edittext_error_background)
            YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(etNum)
            tvSimpan.isClickable = true
            enableInput()

        }

        // Only when all three checks pass: the spinner replaces the save button, and the request
        // starts 1000 ms later. bitmap is the shared crop and is null when none has loaded.
        if (isNamaValid && isEmailValid && isNomorTeleponValid) {
            aviLoading?.smoothToShow()
            tvSimpan.visibility = View.GONE

            handler.postDelayed({
                ubahProfilPresenter?.updateProfile(bitmap, namaLengkap, email, nomorTelepon, cleanPhone, area,
                    object : Function.ErrorHttpCallback {
                        // Both failure callbacks undo the same UI state: hide the spinner, show
                        // save, toast the message and re-enable input. The status argument is not
                        // used here.
                        override fun execute(status: String, errorMessage: String) {
                            aviLoading?.smoothToHide()
                            tvSimpan.visibility = View.VISIBLE
                            Toasty.warning(this@UbahProfilActivity, errorMessage, Toast.LENGTH_LONG, true).show()
                            tvSimpan.isClickable = true
                            enableInput()
                        }
                    },object : Function.FailedHttpCallback {
                        override fun execute(errorMessage: String?) {
                            aviLoading?.smoothToHide()
                            tvSimpan.visibility = View.VISIBLE
                            Toasty.warning(this@UbahProfilActivity, errorMessage, Toast.LENGTH_LONG, true).show()
                            tvSimpan.isClickable = true
                            enableInput()
                        }
                    })
            }, 1000L)
        }
    }

    /**
     * A picked image is written as a PNG named by the current millis into the profile folder on
     * external storage. The folder is created if missing, and both branches then do the same
     * thing. A picker error only shows its message.
     */
    override fun onPickResult(pickResult: PickResult) {
        if (pickResult.error == null) {
            val root =
                Environment.getExternalStorageDirectory().absolutePath + "/initukang/images/profile"
            val myDir = File(root)
            if (!myDir.exists()) {
                myDir.mkdirs()
                var fname = System.currentTimeMillis().toString() + ".png"
                var file = File(myDir, fname)
                saveBitmapProfile(pickResult.bitmap, file.absolutePath)
            } else {
                var fname = System.currentTimeMillis().toString() + ".png"
                var file = File(myDir, fname)
                saveBitmapProfile(pickResult.bitmap, file.absolutePath)
            }
        } else {
            Toast.makeText(this, pickResult.error?.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The PNG is written fully before UCrop is launched on it. The crop output goes to a separate
     * "croping" folder, also under a millis name. A failure opens no crop screen and is shown in a
     * toast.
     */
    private fun saveBitmapProfile(bitmap1: Bitmap?, path: String) {
        // A null bitmap does nothing: nothing is written and no crop is started.
        if (bitmap1 != null) {
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(path)
                bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos)
                val root =
                    Environment.getExternalStorageDirectory().absolutePath + "/initukang/images/profile/croping"
                val myDir = File(root)
                if (!myDir.exists()) {
                    myDir.mkdirs()
                    var fname = System.currentTimeMillis().toString() + ".png"
                    var file = File(myDir, fname)
                    val sourceUri = Uri.fromFile(File(path))
                    val destinationUri = Uri.fromFile(file)
                    val uCrop = UCrop.of(sourceUri, destinationUri)
                    val uq = basisConfig(uCrop)
                    val crop = advancedConfig(uq)
                    // Starts UCrop for a result, which comes back through onActivityResult with
                    // UCrop.REQUEST_CROP.
                    crop.start(this)
                } else {
                    var fname = System.currentTimeMillis().toString() + ".png"
                    var file = File(myDir, fname)
                    val sourceUri = Uri.fromFile(File(path))
                    val destinationUri = Uri.fromFile(file)
                    val uCrop = UCrop.of(sourceUri, destinationUri)
                    val uq = basisConfig(uCrop)
                    val crop = advancedConfig(uq)
                    crop.start(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * On every touch event, moves included, the soft keyboard is hidden while any view has focus,
     * and the event is then dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view: View? = currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * The picker opens only after permission is granted; a denial does nothing here. pickMode is
     * set before the dialog opens, because handleCropResult loads a crop only while it is true.
     */
    private fun showMediaPicker() {
        Function.getMediaPermission(this, object : Function.BooleanCallback {
            override fun execute(isPermitted: Boolean) {
                if (isPermitted) {
                    UbahProfilActivity.pickMode = true
                    val setup = PickSetup(false)
                    customize(setup)
                    imagePicker = PickImageDialog.build(setup)
                    imagePicker?.show(this@UbahProfilActivity)
                }
            }
        })
    }

    /**
     * Sets the titles, button labels, colors and camera/gallery icons of the picker dialog.
     */
    private fun customize(setup: PickSetup) {
        setup.title = "Choice Image"
        setup.titleColor = Color.parseColor("#00AAB5")
        setup.backgroundColor = Color.parseColor("#FFFFFF")
        setup.progressText = "Process"
        setup.progressTextColor = Color.parseColor("#00AAB5")
        setup.cancelText = "Cancel"
        setup.cancelTextColor = Color.parseColor("#00AAB5")
        setup.buttonTextColor = Color.parseColor("#394546")
        setup.cameraButtonText = "Camera"
        setup.galleryButtonText = "Gallery"
        setup.galleryIcon = R.drawable.gallery
        setup.cameraIcon = R.drawable.camera
    }

    /**
     * Values are compared to those loaded at onCreate, ignoring case. A different email sets
     * changedEmail, and a different phone or country sets changedPhone. Each flag reads and
     * rewrites the stored profile separately, so both persist when both change. The screen then
     * closes through onBackPressed.
     */
    override fun onUpdateProfile(email: String, phone: String, area: String) {
        aviLoading?.smoothToHide()
        tvSimpan.visibility = View.VISIBLE
        if(!email.equals(this.existEmail, true) || !phone.equals(this.existPhone, true) || !area.equals(this.existArea, true)){
            if(!email.equals(this.existEmail, true)){
                val user = Function.readUserProfile(this)
                if(user != null){
                    user.changedEmail = true
                    Function.updateUserProfile(this, user)
                }
            }
            if(!phone.equals(this.existPhone, true) || !area.equals(this.existArea, true)){
                val user = Function.readUserProfile(this)
                if(user != null){
                    user.changedPhone = true
                    Function.updateUserProfile(this, user)
                }
            }
        }
        tvSimpan.isClickable = true
        etNamaLengkap.isEnabled = true
        etEmail.isEnabled = true
        etNum.isEnabled = true
        onBackPressed()
    }

    /**
     * Fixes the crop frame to a square.
     */
    private fun basisConfig(uCrop: UCrop): UCrop {
        return uCrop.withAspectRatio(1f, 1f)
    }

    /**
     * Crop output is a PNG at quality 100 with the bottom controls shown. Free-style cropping is
     * off, and 1:1 is the only aspect choice.
     */
    private fun advancedConfig(uCrop: UCrop): UCrop {
        val options = UCrop.Options()

        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setCompressionQuality(100)
        options.setHideBottomControls(false)
        options.setFreeStyleCropEnabled(false)
        options.setAspectRatioOptions(0, AspectRatio("ASPECT", 1f, 1f))
        options.setAllowedGestures(1, 2, 3)
        options.withAspectRatio(1f, 1f)

        return uCrop.withOptions(options)
    }

    /**
     * Every result goes to the picker dialog first, so it can finish its camera or gallery
     * request. Only a successful crop that carries data reaches handleCropResult; a cancelled crop
     * keeps the current picture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePicker?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleCropResult(data)
                }
            }
        }
    }

    /**
     * photoUri is set for any crop output, but the image is loaded only while pickMode is true.
     * Skipping Glide's memory cache makes it decode from the file. The loaded bitmap becomes both
     * bitmap and bitmapBackup, so onStop can later revert to it.
     */
    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            photoUri = resultUri
            if (pickMode) {
                Glide.with(this).asBitmap().load(photoUri).skipMemoryCache(true).into(object: CustomTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        bitmapBackup = resource
                        ivUser.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        } else {
            Toast.makeText(this, "Cannot retrieve crop image", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Companion state is shared by every instance of this activity and lasts while the process
     * lives. bitmap is internal, so other classes in the module can read it.
     */
    companion object {
        var photoUri: Uri? = null
        internal var bitmap: Bitmap? = null
        private var bitmapBackup: Bitmap? = null
        private var pickMode: Boolean = false
    }
}
