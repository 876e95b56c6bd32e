package model

/** A troubleshooting card shows one step of the chain: [checks.CheckStep], [checks.CheckStatus]. */
typealias CardType = checks.CheckStep

typealias TroubleshootingStatus = checks.CheckStatus
