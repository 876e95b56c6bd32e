package prefs

/** The one settings provider: [preferences.PreferencesProvider]. */
typealias PreferencesProvider = preferences.PreferencesProvider
