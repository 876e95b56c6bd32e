package app.theft

import androidx.lifecycle.ViewModel
import app.theft.form.ValidationState

/** The theft report summary's state: which forms are complete (its indicators and summary). */
class TheftCaseViewModel : ViewModel() {
    val indicatorState = ValidationState()
    val summaryState = ValidationState()
}
