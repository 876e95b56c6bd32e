package app.listener

import app.theft.form.TheftCaseForm

/** The theft report summary: its two forms and its action. */
interface FormChangeListener {
    fun onFormChanged(form: TheftCaseForm)
    fun openBikeForm()
    fun openUserForm()
    fun onActionClicked()
    fun popBackStack()
    fun unsupportedOperation()
}

/** A map screen whose map has loaded. */
interface MapLoadedCallback2 {
    fun onMapReady()
}
