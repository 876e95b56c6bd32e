/*
 * Action carrying the features loaded for a bike as one object.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.BikeFeatures

class BikeFeaturesLoaded(val features: BikeFeatures) : Action
