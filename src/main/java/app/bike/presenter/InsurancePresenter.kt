/*
 * Shows the current bike and, when the stored list holds an active INSURANCE subscription, that
 * subscription; either part is skipped when it is absent.
 */
package app.bike.presenter

import app.bike.view.InsuranceView
import app.store.AppStore
import base.BasePresenter2
import subscription.SubscriptionType

class InsurancePresenter: BasePresenter2<InsuranceView>() {

    override fun refresh() {
        AppStore.instance().state().bikeState().bike()?.let {
            view?.showBike(it)
        }
        AppStore.instance().state().subscriptions().value().firstOrNull { p -> p.type == SubscriptionType.INSURANCE && p.active == true }?.let {
            view?.showInsuranceSubscription(it)
        }
    }

}
