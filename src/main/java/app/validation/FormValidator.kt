package app.validation

import android.util.Patterns
import android.widget.TextView

/** Checks a form field's text against rules built with [FormRules]. */
class FormValidator(private val field: TextView?) {

    private var rules: List<(String) -> Boolean> = emptyList()

    fun withRules(rules: List<(String) -> Boolean>): FormValidator {
        this.rules = rules
        return this
    }

    /** True when the field exists and its trimmed text passes every rule. */
    fun isValid(): Boolean {
        val text = field?.text?.toString()?.trim() ?: return false
        return rules.all { it(text) }
    }
}

/** Builds the rules of a [FormValidator]. */
class FormRules {
    private val rules = ArrayList<(String) -> Boolean>()

    /** A well-formed e-mail address. */
    fun email(): FormRules = apply { rules.add { Patterns.EMAIL_ADDRESS.matcher(it).matches() } }

    fun build(): List<(String) -> Boolean> = rules
}
