/*
 * Makes views.FiltersView usable as app.filter.view.FiltersView.
 */
package app.filter.view

typealias FiltersView = views.FiltersView
