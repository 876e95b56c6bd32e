package shortcuts

/** The launcher shortcuts, as the dashboard names them: [app.shortcuts.ShortcutManagerHelper]. */
typealias ShortcutHelper = app.shortcuts.ShortcutManagerHelper
