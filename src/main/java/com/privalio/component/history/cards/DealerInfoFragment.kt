/*
 * Shows one dealer's details through data binding and handles the actions on them. Website, phone
 * and email taps open a web page level, the dialer or an email. openInMaps starts a map search for
 * the coordinates. onFinished either pops the back stack, after clearing the first map fragment's
 * compass selection, or passes the dealer to the selection callback. Set the dealer, the flags and
 * the callback through CREATOR.create before the view is created, because onViewCreated copies
 * them into the binding. Only the two flags are parcelled, so a fragment rebuilt from a Parcel has
 * no dealer and no callback.
 */
package com.privalio.component.history.cards

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import binding.DealerInfoBinding
import com.privalio.R
import com.privalio.ctkit.sdk.data.Dealer
import com.privalio.ctkit.sdk.data.LatLong
import dealer.DealerInfoCallbacks
import app.level.LevelUtil
import app.map.BaseMapFragment
import app.subscription.AppHelper
import app.webview.WebPageArgs

class DealerInfoFragment() : BaseFragment<Any?>(), DealerInfoCallbacks, Parcelable {

    private var dealer: Dealer? = null
    private var binding: DealerInfoBinding? = null
    private var popBackOnClose: Boolean = false
    private var readOnly: Boolean = false

    /**
     * Called by onFinished only when popBackOnClose is false. If it is null, finishing does
     * nothing.
     */
    private var onDealerSelected : ((Dealer?)-> Unit)? =  null

    /**
     * Reads the bytes in the order writeToParcel writes them, popBackOnClose first and then
     * readOnly. Any non-zero byte means true.
     */
    constructor(parcel: Parcel) : this() {
        popBackOnClose = parcel.readByte() != 0.toByte()
        readOnly = parcel.readByte() != 0.toByte()
    }

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    fun setDealer(dealer: Dealer?) {
        this.dealer = dealer
    }

    fun setPopBackOnClose(popBackOnClose: Boolean) {
        this.popBackOnClose = popBackOnClose
    }

    fun setOnDealerSelected(onDealerSelected: ((Dealer?) -> Unit)?){
        this.onDealerSelected = onDealerSelected
    }

    /**
     * The tag is compared with localized string resources, so it must match the current locale's
     * text exactly. Any other tag is ignored.
     */
    override fun onLinkClicked(tag: String, value: String) {
        if (tag == getString(R.string.website)) {
            LevelUtil.openLevel(requireActivity(), WebPageArgs.factory.create(value, dealer?.name, null), "com.privalio.CustomWebViewFragment")
            return
        }
        if (tag == getString(R.string.phone)) {
            AppHelper.dialNumber(requireContext(), value)
            return
        }
        if (tag == getString(R.string.email_address)) {
            AppHelper.sendEmail(requireContext(), value)
            return
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the binding is null, nothing is bound and super.onViewCreated is not called, because
        // the super call sits inside this let.
        binding?.let {
            it.fragment = this
            it.dealer = dealer
            // The email and phone rows are underlined only when the dealer has a value for them.
            it.dealer?.email?.let { email ->
                val textView = it.emailRow.dataValue
                AppHelper.setUnderlinedText(textView, email)
            }
            it.dealer?.phoneNumber?.let { phoneNumber ->
                val textView = it.phoneRow.dataValue
                AppHelper.setUnderlinedText(textView, phoneNumber)
            }
            it.popBackOnClose = popBackOnClose
            it.readOnly = readOnly
            super.onViewCreated(view, savedInstanceState)
        }
    }

    override fun onFinished() {
        if (popBackOnClose) {
            closeAndPopToFragment()
        }else{
            onDealerSelected?.invoke(dealer)
        }
    }

    override fun closeAndPopToFragment() {
        // Only the first BaseMapFragment found has its compass selection cleared. If there is
        // none, the back stack is still popped, immediately rather than queued.
        val f = requireActivity().supportFragmentManager.fragments.filterIsInstance<BaseMapFragment<*>>()
        val fragment = f.getOrNull(0)
        fragment?.compassComponent?.clearSelection()
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DealerInfoBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Must stay in step with the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if(popBackOnClose) 1 else 0)
        dest.writeByte(if(readOnly) 1 else 0)
    }

    override fun openInMaps(ll: LatLong?) {
        if (ll != null) {
            // For lat 41.4 and lon 2.17, the query becomes "41.4,2.17". A null ll does nothing.
            val gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=${ll.lat},${ll.lon}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(mapIntent)
        }

    }

    companion object CREATOR : Parcelable.Creator<DealerInfoFragment> {

        override fun createFromParcel(parcel: Parcel): DealerInfoFragment {
            return DealerInfoFragment(parcel)
        }

        override fun newArray(size: Int): Array<DealerInfoFragment?> {
            return arrayOfNulls(size)
        }

        /**
         * With the defaults (editable, no pop-back, no callback), onFinished does nothing.
         */
        fun create(dealer: Dealer, readOnly: Boolean = false, popBackOnClose: Boolean = false, onDealerSelected: ((Dealer?) -> Unit)? = null): DealerInfoFragment {
            val fragment = DealerInfoFragment()
            fragment.setDealer(dealer)
            fragment.setPopBackOnClose(popBackOnClose)
            fragment.setReadOnly(readOnly)
            fragment.setOnDealerSelected(onDealerSelected)
            return fragment
        }
    }
}
