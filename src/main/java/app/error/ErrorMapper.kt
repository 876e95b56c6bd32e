/*
 * Makes the SDK's error mapper usable as app.error.ErrorMapper.
 */
package app.error

typealias ErrorMapper = com.privalio.ctkit.sdk.errorhandling.ErrorMapper
