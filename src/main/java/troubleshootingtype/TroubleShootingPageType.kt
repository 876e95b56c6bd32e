package troubleshootingtype

/** The one set of device checks: [checks.StatusCheckType]. */
typealias StatusCheckType = checks.StatusCheckType

/** What a help page is about; the contact pages (Faq, ShowDealers, ShowDealer) end in an action. */
enum class TroubleShootingPageType { Regular, Faq, ShowDealers, ShowDealer, Internet, Bluetooth, Permission, Update }
