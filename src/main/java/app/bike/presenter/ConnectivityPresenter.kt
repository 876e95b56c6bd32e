/*
 * Shows the current bike and its connectivity subscription state, and shows nothing while no bike
 * is loaded.
 */
package app.bike.presenter

import app.bike.view.ConnectivityView
import app.store.AppStore
import app.subscription.SubscriptionChecker
import base.BasePresenter2
import subscription.SubscriptionType

class ConnectivityPresenter : BasePresenter2<ConnectivityView>() {

    override fun refresh() {
        AppStore.instance().state().bikeState().bike()?.let { bike ->
            view?.showBike(bike)
            if (SubscriptionChecker.instance.hasConnectivitySubscription()) {
                // Even when the checker reports a subscription, the view gets showNoSubscription
                // unless the stored list holds an active CONNECTIVITY entry.
                val subscription = AppStore.instance().state().subscriptions().value().firstOrNull { p -> p.type == SubscriptionType.CONNECTIVITY && p.active == true }
                subscription?.let {
                    view?.showSubscriptionEnd(it)
                } ?: kotlin.run {
                    view?.showNoSubscription()
                }
            } else {
                view?.showNoSubscription()
            }
        }
    }
}
