package app.country

/** An option that depends on the user's country. */
open class CountryOption
