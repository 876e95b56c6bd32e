/*
 * Gives the app.view package the name listeners.BikeRegistrationView.
 */
package app.view

typealias BikeRegistrationView = listeners.BikeRegistrationView
