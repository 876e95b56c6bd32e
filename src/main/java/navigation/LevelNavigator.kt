package navigation

/** The one level navigation: [app.level.LevelUtil]. */
typealias LevelNavigator = app.level.LevelUtil
