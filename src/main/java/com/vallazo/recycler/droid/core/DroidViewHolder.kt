/*
 * Base holder that keeps the last item given through setItem, leaving bind to subclasses.
 */
package com.vallazo.recycler.droid.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DroidViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var item: T? = null
        private set

    fun setItem(item: T) {
        this.item = item
    }

    abstract fun bind(item: T)
}
