package app.theft.form

/** The two forms of a theft report. */
enum class TheftCaseForm {
    BikeForm,
    UserForm
}

/** Whether each form of the theft report is complete; null until it was checked. */
class ValidationState(var ownerValid: Boolean? = null, var bikeValid: Boolean? = null)
