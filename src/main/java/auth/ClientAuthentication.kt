package auth

import net.openid.appauth.ClientAuthentication
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.NoClientAuthentication

/** The browser sign-in's token request authenticated with the client secret (HTTP Basic). */
class ClientSecretAuthentication(secret: String) : ClientAuthentication by ClientSecretBasic(secret)

/** The browser sign-in's token request for a public client without a secret. */
object NoAuthentication : ClientAuthentication by NoClientAuthentication.INSTANCE
