/*
 * A full-size text view laid over the grid that shows a loading message until it is dismissed.
 */
package com.example.unitv.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

// Loading text over the grid.
class CompletionCallback(context: Context) : TextView(context) {
	fun show(message: String) {
		text = message
		visibility = VISIBLE
	}

	fun dismiss() {
		visibility = GONE
	}
}

// Hidden at first, in the grid's parent.
fun View.attachLoadingOverlay(grid: View) = CompletionCallback(context).also {
	it.gravity = Gravity.CENTER
	// GONE rather than INVISIBLE, so the overlay takes no layout space until show is called.
	it.dismiss()
	(grid.parent as ViewGroup).addView(it, MATCH_PARENT, MATCH_PARENT)
}
