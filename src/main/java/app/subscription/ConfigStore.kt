/*
 * Holds a client id and authorisation URL as process-wide mutable state, which configure always
 * sets together.
 */
package app.subscription

object ConfigStore {
    private var clientId: String? = null
    private var authorisationUrl: String? = null

    fun configure(clientId: String, authorisationUrl: String) {
        this.clientId = clientId
        this.authorisationUrl = authorisationUrl
    }
}
