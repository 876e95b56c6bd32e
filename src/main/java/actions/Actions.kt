package actions

import app.store.Action
import com.privalio.ctkit.sdk.data.Bike

class ArticleNumberChangedAction(val articleNumber: String?) : Action

/** Saves this bike. */
class UpdateBikeAction(val bike: Bike) : Action

class BikeActionError(val error: Throwable) : Action

/** Loads the theft case with this id. */
class FetchTheftCaseAction(val id: Int) : Action

/** Adds the police report number to the theft case. */
class ReportTheftAction(val id: Int, val policeReport: String) : Action
