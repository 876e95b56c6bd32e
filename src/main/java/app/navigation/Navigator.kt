package app.navigation

/** The sign-in navigator, [app.auth.navigation.Navigator]. */
typealias Navigator = app.auth.navigation.Navigator
