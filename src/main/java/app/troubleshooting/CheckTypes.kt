package app.troubleshooting

/** The troubleshooting steps under their presenters' names: [checks.CheckStep], [checks.CheckStatus]. */
typealias CheckType = checks.CheckStep

typealias CheckStatus = checks.CheckStatus

/** What the screen offers once the checks have run: the bike's dealer, a dealer search, the FAQ, or the errors found. */
enum class AlertRoute { ContactDealer, FindDealer, Faq, Errors }
