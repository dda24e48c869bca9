/*
 * Robolectric tests for DroidAdapter that record each bind as "kind:item" in a shared list and
 * compare it with the expected order. The helper submits the items, then builds and binds one
 * holder per position using the adapter's own view type for that position. The diff test also
 * records range-change events in the same list, so the expected order includes them.
 */
package com.vallazo.recycler.droid.core

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DroidAdapterTest {
    private val bound = mutableListOf<String>()

    inner class Holder<T>(parent: View, val kind: String) : DroidViewHolder<T>(View(parent.context)) {
        // Logs the holder's stored item, not the parameter, so the tests see what the holder kept.
        override fun bind(item: T) { bound += "$kind:${this.item}" }
    }

    /**
     * Items with equal first characters count as the same item, equality decides content, and the
     * new item is returned, so going from "b1" to "b2" is expected as a change at 1 with payload
     * "b2".
     */
    private val adapter = DroidAdapter<Any>(
        { Holder(it, "default") }, { a, b -> "$a"[0] == "$b"[0] }, { a, b -> a == b }, { _, new -> new })

    private fun show(vararg items: Any): List<DroidViewHolder<Any>> {
        adapter.submitList(items.toList())
        return items.indices.map {
            adapter.createViewHolder(FrameLayout(getApplication()), adapter.getItemViewType(it))
                .apply { adapter.bindViewHolder(this, it) }
        }
    }

    @Test
    fun showsEachItemInTheDefaultHolder() {
        show("a", "b")
        assertEquals(listOf("default:a", "default:b"), bound)
    }

    @Test
    fun earlierItemTypesWinAndTheDefaultTakesTheRest() {
        adapter.addItemType({ position, _ -> position == 0 }) { Holder(it, "first") }
            .addItemType<Int> { Holder(it, "int") }
            .addItemType({ _, item -> item != "c" }) { Holder(it, "notC") }
        // The 1 would also pass notC, but the Int type was added earlier, while "c" fails all
        // three and falls to default.
        show("a", 1, "b", "c")
        assertEquals(listOf("first:a", "int:1", "notC:b", "default:c"), bound)
    }

    @Test
    fun newListRebindsOnlyChangedItems() {
        val holder = show("a1", "b1")[1]
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { bound += "changed $start:$payload" }
        })
        var committed = false
        adapter.submitList(listOf("a1", "b2")) { committed = true }
        // The diff commits on the main looper
        repeat(500) { if (!committed) { Thread.sleep(10); shadowOf(getMainLooper()).idle() } }
        adapter.onBindViewHolder(holder, 1, mutableListOf("b2"))
        assertEquals(listOf("default:a1", "default:b1", "changed 1:b2", "default:b2"), bound)
    }
}
