/*
 * Extends RecyclerView's ListAdapter, diffing items with the caller's lambdas and picking a view
 * holder factory for each item. Factories sit in an ordered list of selector and factory pairs.
 * getItemViewType returns the index of the first selector that accepts the item, and
 * onCreateViewHolder uses that index to choose the factory. addItemType inserts before the
 * catch-all default, so earlier types take precedence.
 */
package com.vallazo.recycler.droid.core

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

@Suppress("UNCHECKED_CAST")
class DroidAdapter<T>(
    defaultFactory: (ViewGroup) -> DroidViewHolder<out T>,
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean,
    getChangePayload: (T, T) -> Any? = { _, _ -> null }
) : ListAdapter<T, DroidViewHolder<T>>(object : DiffUtil.ItemCallback<T>() {
    // Explicit invoke so the constructor parameters are called, not these overrides
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return areItemsTheSame.invoke(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return areContentsTheSame.invoke(oldItem, newItem)
    }

    override fun getChangePayload(oldItem: T, newItem: T): Any? {
        return getChangePayload.invoke(oldItem, newItem)
    }
}) {

    // The view type of an item is the index of its pair in this list.
    private val factories: MutableList<Pair<(Int, T) -> Boolean, (ViewGroup) -> DroidViewHolder<out T>>>

    init {
        // The default factory matches every item and always stays last
        factories = mutableListOf(
            { _: Int, _: T -> true } to defaultFactory
        )
    }

    // Example: after one addItemType call the list holds the new type at 0 and the default at 1,
    // so a matching item gets 0 and any other item gets 1.
    override fun getItemViewType(position: Int): Int =
        factories.indexOfFirst {
            val (selector) = it
            selector(
                position,
                getItem(position)
            )
        }.also {
            // This is reached only if no selector matches, which the always-true default prevents.
            if (it == -1)
                throw RuntimeException("Error defining default factory")
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DroidViewHolder<T> {
        val (_, factory) = factories[viewType]
        // The cast is unchecked.
        return factory(parent) as DroidViewHolder<T>
    }

    override fun onBindViewHolder(
        holder: DroidViewHolder<T>,
        position: Int
    ) {
        val data = getItem(position)
        holder.setItem(data)
        holder.bind(data)
    }

    // Payloads are ignored, so a partial update rebinds the whole item.
    override fun onBindViewHolder(
        holder: DroidViewHolder<T>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val data = getItem(position)
        holder.setItem(data)
        holder.bind(data)
    }

    fun addItemType(
        selector: (position: Int, item: T?) -> Boolean,
        factory: (parent: ViewGroup) -> DroidViewHolder<out T>
    ): DroidAdapter<T> = apply {
        // Inserting at size - 1 keeps the default last.
        factories.add(factories.size - 1, selector to factory)
    }

    inline fun <reified S : T> addItemType(
        noinline factory: (parent: ViewGroup) -> DroidViewHolder<S>
    ): DroidAdapter<T> = apply {
        // The reified S allows a runtime type check as the selector.
        addItemType({ _, item -> item is S }, factory)
    }
}
