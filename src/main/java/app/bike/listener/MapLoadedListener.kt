package app.bike.listener

typealias MapLoadedListener = app.listener.MapLoadedListener
