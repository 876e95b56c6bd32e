/*
 * Gives listeners.OptionListener and listeners.FilterListener names in this package.
 */
package app.ui.listener

typealias OptionListener = listeners.OptionListener

typealias FilterListener = listeners.FilterListener
