/*
 * Shows the welcome_tour layout as a fragment whose button closes it by popping the parent
 * fragment manager's back stack.
 */
package welcometour

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseFragment
import com.privalio.R

/** The welcome tour of MainActivity (NavigationHelper.showWelcomeTour); its button closes it. */
class WelcomePagesFragment : BaseFragment<Any>() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.welcome_tour, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.welcome_tour_button).setOnClickListener { parentFragmentManager.popBackStack() }
    }

    companion object {
        fun newInstance(): WelcomePagesFragment = WelcomePagesFragment()
    }
}
