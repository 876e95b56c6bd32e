/*
 * Carries an email and password pair as a ReKotlin login action.
 */
package app.action

import org.rekotlin.Action

class LoginAction(val email: String, val password: String) : Action
