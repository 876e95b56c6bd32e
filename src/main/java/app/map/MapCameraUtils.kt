/*
 * Makes app.map.util.MapCameraUtils usable as app.map.MapCameraUtils.
 */
package app.map

typealias MapCameraUtils = app.map.util.MapCameraUtils
