/*
 * Carries a token and its SocialLoginType as a ReKotlin store action.
 */
package app.action

import org.rekotlin.Action
import app.login.SocialLoginType

class AuthTokenAction(val token: String, val tokenType: SocialLoginType) : Action
