package app.session

/** Whether tokens are refreshed through the identity server instead of the OAuth endpoint. */
object IdsRefreshSettings {
    var useIdsRefresh: Boolean = false
}
