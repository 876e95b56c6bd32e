package app.theft.ui

import app.store.AppState
import java.util.Locale

/** The countries (ISO codes) a case's owner may live in, as the case dashboard binds them. */
class CountryState(val countries: List<String>)

val AppState.countryState: CountryState
    get() = CountryState(Locale.getISOCountries().toList())
