package app.evtavel

/** The dashboard's view, as EvtaVelPresenter names it: [bikeview.EvtaVelView]. */
typealias EvtaVelView = bikeview.EvtaVelView
