/*
 * Makes listeners.OptionListener usable as app.filters.OptionListener.
 */
package app.filters

typealias OptionListener = listeners.OptionListener
