package app.action

import I9.a_2
import app.login.SocialLoginType

/**
 * Carries the token together with the social login type it belongs to.
 */
class AuthTokenAction(val token: String, val type: SocialLoginType) : a_2
