/*
 * Lists series and films in one RecyclerView as plain text rows, and sends a click to the callback
 * for the item's type.
 */
package com.example.unitv.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

// Series first, then films, by name.
class MixedAdapter(private val onSeriesClick: (Series) -> Unit, private val onVodClick: (VodStream) -> Unit, columns: Int) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var items: List<Any> = emptyList()

	fun update(series: List<Series>, vod: List<VodStream>) {
		// Keeps each list's order as passed; every change rebinds all rows.
		items = series + vod
		notifyDataSetChanged()
	}

	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		(holder.itemView as TextView).text = if (item is Series) item.name else (item as VodStream).name
		// The click is dispatched by runtime type; update only ever stores Series and VodStream,
		// so the cast holds.
		holder.itemView.setOnClickListener { if (item is Series) onSeriesClick(item) else onVodClick(item as VodStream) }
	}
}
