/*
 * Lets code in the features package refer to config.FeatureFlags by its short name.
 */
package features

typealias FeatureFlags = config.FeatureFlags
