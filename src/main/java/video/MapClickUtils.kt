/*
 * video.MapClickUtils is another name for app.map.gesture.MapClickUtils; both name the same type.
 */
package video

typealias MapClickUtils = app.map.gesture.MapClickUtils
