/*
 * Action carrying one page of activity models, wrapped in an envelope, with its page number.
 */
package app.action

import app.store.Action
import com.privalio.ctkit.sdk.data.CTActivityModel
import com.privalio.ctkit.sdk.data.pagination.Envelope

class ActivityPageLoaded(val envelope: Envelope<List<CTActivityModel>>, val page: Int) : Action
