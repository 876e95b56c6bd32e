/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException from the superclass
 * and logs it, so the app keeps running with that layout pass left unfinished.
 */
package com.privalio.customviews

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context){
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Logger.e("meet a IOOBE in RecyclerView")
        }
    }
}
