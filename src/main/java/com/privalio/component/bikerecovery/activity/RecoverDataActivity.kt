/*
 * Hosts a swipeable pager of form pages for the bike currently held in the session state, and acts
 * as the view for a RecoverDataPresenter. Page contents come from RecoverDataPagerAdapter, built
 * in onCreate from the bike's id. The presenter is attached in onStart and detached in onDestroy.
 * Pressing submit first checks every FormInterface page with hasIncompleteForms; if all are
 * complete, a block passed to performAction resets the forms and the presenter. Presenter
 * callbacks reuse one progress dialog, open error dialogs, or finish the screen after an upload,
 * while exitEnabled and errorDialogBuilder track which overlays may appear.
 */
package com.privalio.component.bikerecovery.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.privalio.activity.navigation.ActivityNavigator
import com.privalio.base.BaseActivity
import com.privalio.base.RecoverDataView
import com.privalio.component.bikerecovery.adapter.RecoverDataPagerAdapter
import com.privalio.component.bikerecovery.presenter.RecoverDataPresenter
import com.privalio.component.bikerecovery.view.FormInterface
import com.privalio.component.bikerecovery.view.RecoverDataContract
import com.privalio.ctkit.sdk.data.TheftCase
import com.privalio.databinding.RecoverDataPagerBinding
import com.privalio.dutchid.R
import com.privalio.store.EventBus
import com.privalio.store.SessionState
import com.privalio.store.events.BikeSelectedEvent
import com.privalio.util.views.CardAnimator
import com.google.android.material.snackbar.Snackbar
import java.io.File

class RecoverDataActivity: BaseActivity(), RecoverDataContract, RecoverDataView {
    private var pagerAdapter: RecoverDataPagerAdapter? = null
    private var binding:RecoverDataPagerBinding? = null
    private var presenter: RecoverDataPresenter? = null
    /**
     * Index of the first incomplete page, filled in by hasIncompleteForms, or -1 when every page
     * is complete; the snackbar action jumps here.
     */
    private var firstIncompletePage:Int = 0
    //Dialogs
    private var progressDialog: AlertDialog? = null
    private var errorDialogBuilder:AlertDialog.Builder? = null
    /**
     * Gates showExitCard. The submit block sets it false, and showErrorDialog sets it back to
     * true.
     */
    private var exitEnabled = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = RecoverDataPresenter()
        binding = DataBindingUtil.setContentView(this, R.layout.layout_recover_data_pager)
        // With no bike in the session, the adapter stays null, the pager gets no adapter and the
        // offscreen limit is never set.
        pagerAdapter = ((EventBus.getInstance().getState() as SessionState).getBikeState().getBike())?.let { bike ->
            RecoverDataPagerAdapter(supportFragmentManager, this, bike.id)
        }
        binding?.viewPager?.adapter = pagerAdapter
        binding?.viewPager?.let { viewPager ->
            pagerAdapter?.let { adapter ->
                viewPager.setOffscreenPageLimit(adapter.count)
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // On any scroll state change, closes the soft keyboard of the focused view and
                // clears its focus, so the keyboard doesn't carry over onto the next page.
                override fun onPageScrollStateChanged(state: Int) {
                    // hide keyboard
                    val currentFocus = currentFocus
                    currentFocus?.let {
                        val imm2 = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm2.hideSoftInputFromWindow(it.windowToken, 0)
                        it.clearFocus()
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

            })
            // Runs only when the pager exists, so the tabs are never bound to a null pager.
            binding?.tabs?.setViewPager(binding?.viewPager)
        }

        // Created once and kept non-cancelable; showProgress reuses it and changes only its
        // message.
        progressDialog = AlertDialog.Builder(this).create()
        progressDialog?.setCancelable(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    override fun onStart() {
        super.onStart()
        presenter?.attachView(this)
        // Gives the layout and the exit card binding this activity as their view, which they need
        // to call back into it.
        binding?.view = this
        binding?.exitCard?.view = this

    }

    override fun closeScreen() {
        finish()
        // Called after finish: no enter animation, and the closing screen slides down.
        overridePendingTransition(0, R.anim.slide_down)
    }

    override fun submitBikeDetails(frameType:String, color:String, additionalInfo:String, pictures:ArrayList<File>) {
        // Hands over the pictures before submitting the text fields. Nothing happens if the
        // presenter is null.
        presenter?.let {
            it.setPictures(pictures)
            it.submit(frameType, color, additionalInfo)
        }
    }

    private fun styleSnackbar(snackbar: Snackbar): Snackbar{
        // Sets a font loaded from assets on the action text and white on the message text, then
        // returns the same snackbar.
        snackbar.getView().findViewById<TextView>(R.id.snackbar_action).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf"), Typeface.NORMAL)
        val snackbarText = snackbar.getView().findViewById<TextView>(R.id.snackbar_text)
        snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white))
        return snackbar
    }

    override fun showGenericError() {
        showErrorDialog(R.string.error_title)
    }

    override fun onSubmitClicked() {
        // Example: with pages 1 and 2 incomplete, firstIncompletePage becomes 1, and tapping the
        // snackbar action moves the pager to page 1.
        if (hasIncompleteForms()){
            binding?.root?.let {
                val snackbar = Snackbar.make(it, R.string.incorrectInfo, Snackbar.LENGTH_LONG)
                styleSnackbar(snackbar)
                snackbar.setAction(R.string.showIncorrectInfo) {
                    binding?.viewPager?.setCurrentItem(firstIncompletePage)
                }
                snackbar.show()
            }
        }
        else{
            performAction {
                pagerAdapter?.let {
                    for (i in 0 until it.count){
                        if (pagerAdapter?.getItem(i) is FormInterface){
                            val form = pagerAdapter?.getItem(i) as FormInterface
                            form.reset()
                        }
                    }
                }
                exitEnabled = false
                // TouchBlockListener returns the inverse of its flag, so passing false makes it
                // consume every touch on the pager.
                setTouchBlocked(false)
                presenter?.reset()
            }
        }
    }

    /**
     * Dismisses any progress first. Both the OK button and dismissal clear errorDialogBuilder,
     * which is what showServerError tests. Touches are let through to the pager again, and the
     * exit card is re-enabled.
     */
    private fun showErrorDialog(messageString:Int){
        progressDialog?.dismiss()
        errorDialogBuilder = AlertDialog.Builder(this)
        errorDialogBuilder?.setMessage(getString(messageString))
        errorDialogBuilder?.setPositiveButton(android.R.string.ok) { dialog, which ->
            errorDialogBuilder = null
        }
        errorDialogBuilder?.setOnDismissListener {
            errorDialogBuilder = null
        }
        errorDialogBuilder?.show()
        setTouchBlocked(true)
        exitEnabled = true
    }

    override fun showCaseUploadError() {
        showErrorDialog(R.string.case_upload_failed)
    }

    override fun showServerError() {
        // Non-null while an error dialog is open and cleared when it is dismissed, so repeated server
        // errors don't stack dialogs.
        if (errorDialogBuilder == null)
            showErrorDialog(R.string.server_error_message)
    }

    override fun onBackPressed() {
        //the current form may handle the back press itself
        val currentItem = binding?.viewPager?.currentItem
        var currentFragment:Fragment? = null
        // currentItem is null when the binding or pager is missing; in that case, or on a page
        // that isn't a form, the exit card is shown.
        if (currentItem != null && pagerAdapter?.getItem(currentItem) is FormInterface){
           currentFragment = pagerAdapter?.getItem(currentItem)
        }
        //If the current form handled the back press stop here, otherwise show the exit card
        if (currentFragment != null && (currentFragment as FormInterface).handleBackPress()) {
            return
        }
        else {
            showExitCard()
        }
    }

    override fun onTheftCaseUploaded(theftCase: TheftCase) {
        (EventBus.getInstance().getState() as SessionState).getBikeState().getBike()?.let { update ->
            EventBus.getInstance().post(BikeSelectedEvent(update))
        }
        ActivityNavigator.start(this)
        finish()
        progressDialog?.dismiss()
    }

    override fun showCaseProgress() {
        showProgress(getString(R.string.case_upload))
    }

    override fun showPictureProgress(current: Int, total: Int) {
        // Fills current and total into the upload text, for example 2 and 5 for the second of five
        // pictures.
        showProgress(String.format(getString(R.string.picture_upload), current, total))
    }


    // true if at least one form is not complete
    private fun hasIncompleteForms():Boolean{
        // Visits every page, not just the first incomplete one: it keeps the earliest incomplete
        // index and returns true if any form reports incomplete.
        firstIncompletePage = -1
        var hasIncompleteForms = false
        pagerAdapter?.let {
            for (i in 0 until it.count){
                if (pagerAdapter?.getItem(i) is FormInterface){
                    val form = pagerAdapter?.getItem(i) as FormInterface
                    if (!form.isComplete()){
                        hasIncompleteForms = true
                        if (firstIncompletePage == -1)
                            firstIncompletePage = i
                    }
                }
            }
        }

        return hasIncompleteForms
    }

    override fun showExitCard() {
        if(exitEnabled) {
            // Skipped entirely while exitEnabled is false.
            prepareForOverlay()
            binding?.let {
                it.dismissFloaterLayout.visibility = View.VISIBLE
                // Animates in the card view of the exit card, while hideExitCard animates out its
                // root view.
                CardAnimator().show(this, it.exitCard.card)
            }
        }
    }

    override fun hideExitCard() {
        binding?.let{
            it.dismissFloaterLayout.visibility = View.GONE
            CardAnimator().hide(this, it.exitCard.root)
        }
    }

    override fun savePersonalInfo(name: String, number: String, email: String, street: String, streetNumber: String, postalCode: String, city: String, country: String) {
        // Forwards the eight fields to the presenter in the same order.
        presenter?.saveInfo(name, number, email, street, streetNumber, postalCode, city, country)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchBlocked(setBlocked:Boolean){
        // A new listener replaces the previous one on each call.
        binding?.viewPager?.setOnTouchListener(TouchBlockListener(setBlocked))
    }

    private fun showProgress(message:String){
        // Posted to the UI thread so it works from whichever thread calls it. The dialog is shown
        // only when it isn't already showing; a null dialog compares unequal to false and is
        // skipped. The message is updated on every call.
        runOnUiThread {
            if (progressDialog?.isShowing == false){
                progressDialog?.show()
            }
            progressDialog?.setMessage(message)
        }
    }

    override fun showSharePermissionError() {
        binding?.root?.let {
            // Uses the short duration and the same styling as the incomplete-form snackbar, but
            // adds no action.
            val snackbar = Snackbar.make(it, R.string.need_share_permission, Snackbar.LENGTH_SHORT)
            styleSnackbar(snackbar)
            snackbar.show()
        }
    }

    private class TouchBlockListener (val blocked:Boolean) : View.OnTouchListener{
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            // Returning true consumes the event before the pager's own touch handling, so a false
            // flag blocks swiping and a true flag lets it through.
            return !blocked
        }
    }

    override fun closeExitCard() {
        // Closes the card through hideExitCard, which hides the dismiss layout and animates the
        // card out.
        hideExitCard()
    }

}
