package config

/**
 * The app's feature switches. No remote configuration service exists in the app, so each is this
 * build's value (see account.AccountStore): every feature is on.
 */
enum class FeatureFlags {
    /** The registration screens show their step progress. */
    STEPPER;

    fun isActive(): Boolean = true

    companion object {
        /** The word the registration screens use for the rider's bike. */
        fun bikeTypeName(): String = "e-bike"
    }
}
