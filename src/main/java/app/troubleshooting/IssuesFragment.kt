/*
 * Lists the help pages of one troubleshooting step as plain views added to a LinearLayout. The
 * presenter is built in onCreate from the checker found for the context, attached once the view
 * exists and detached when the view goes. If no checker is found, the presenter stays null and the
 * list stays empty. Each page becomes a bold title, a description and numbered items, then a
 * footer chosen by the page's type: a dealer list, the bike's dealer with a call button, an FAQ
 * button, or the page's status line.
 */
package app.troubleshooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import app.level.LevelUtil
import app.store.AppStore
import app.subscription.AppHelper
import app.troubleshooting2.DealerListPresenter
import app.troubleshooting2.view.DealerListView
import app.troubleshooting3.TroubleshootingChecker
import base.BaseFragment
import com.privalio.component.troubleshooting.service.model.TroubleShootingPage
import troubleshootingtype.TroubleShootingPageType

/**
 * The help pages of one troubleshooting step (its name in the arguments): what to check, in
 * order, and at the end whom to contact: the FAQ, the dealers, or the bike's own dealer.
 */
class IssuesFragment : BaseFragment<Any>(), DealerListView {

    private var presenter: DealerListPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This stays null when no checker is found for the context, and every later presenter call
        // is then skipped.
        presenter = TroubleshootingChecker.from(requireContext())?.let { DealerListPresenter(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.troubleshooting_pages, container, false)
        LevelUtil.applyLevelStyle(root, requireActivity())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.attachView(this)
        view.findViewById<View>(R.id.issues_back).setOnClickListener { onBackPressed() }
        val list = view.findViewById<LinearLayout>(R.id.issues_pages)
        // A missing argument falls back to the Device step; a name that matches no step makes
        // valueOf throw.
        val type = CheckType.valueOf(requireArguments().getString(ARG_TYPE) ?: CheckType.Device.name)
        // Pages are appended in the order the presenter returns them.
        presenter?.getPages(type)?.forEach { showPage(list, it) }
    }

    override fun onDestroyView() {
        // The presenter is detached before super so that it stops calling back into the view
        // before the view goes.
        presenter?.detachView()
        super.onDestroyView()
    }

    private fun showPage(list: LinearLayout, page: TroubleShootingPage) {
        // Each call creates a TextView, adds it to the list at once and returns it, so the order
        // of the calls is the order on screen.
        fun line(text: CharSequence?, bold: Boolean = false) = TextView(requireContext()).apply {
            this.text = text
            if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
            // The 8 is in pixels, not dp.
            setPadding(0, 8, 0, 0)
            list.addView(this)
        }
        line(page.title, bold = true)
        line(page.description)
        // Items are numbered from 1, so items [a, b] show as "1. a" and "2. b".
        page.items.forEachIndexed { i, item -> line("${i + 1}. $item") }
        when (page.type) {
            // Null fields are left out of the joined line, so a dealer with a name and a phone but
            // no city shows as "name, phone".
            TroubleShootingPageType.ShowDealers -> presenter?.getDealers()?.forEach { line(listOfNotNull(it.name, it.city, it.phoneNumber).joinToString(", ")) }
            TroubleShootingPageType.ShowDealer -> AppStore.instance.state.dealersState.dealer?.let { dealer ->
                line(listOfNotNull(dealer.name, dealer.phoneNumber, dealer.email).joinToString(", "))
                // A call button appears only when the dealer has a phone number, and it is
                // labelled with the page's status.
                dealer.phoneNumber?.let { number -> button(list, page.status) { AppHelper.dialNumber(requireContext(), number) } }
            }
            TroubleShootingPageType.Faq -> button(list, page.status) { AppHelper.openFaq(requireActivity(), R.string.support_url) }
            else -> line(page.status)
        }
    }

    private fun button(list: LinearLayout, text: String, onClick: () -> Unit) {
        list.addView(Button(requireContext()).apply {
            this.text = text
            setOnClickListener { onClick() }
        })
    }

    companion object {
        private const val ARG_TYPE = "check_type"

        /** [type] names a step of the chain (CheckType). */
        fun newInstance(type: String) = IssuesFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type) }
        }
    }
}
