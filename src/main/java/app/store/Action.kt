package app.store

/** The store's action: the same type as org.rekotlin.Action, so both kinds take one dispatch path. */
typealias Action = org.rekotlin.Action
