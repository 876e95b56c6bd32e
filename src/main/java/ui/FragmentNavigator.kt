/*
 * Gives app.util.FragmentNavigator the name ui.FragmentNavigator; both name one type.
 */
package ui

typealias FragmentNavigator = app.util.FragmentNavigator
