package app.action

import I9.a_2

/**
 * Built by LoginViewModel.login; the email and password are read-only properties.
 */
class LoginAction(val email: String, val password: String) : a_2
