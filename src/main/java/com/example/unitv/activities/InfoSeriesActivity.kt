/*
 * Displays the passed series' name as its only view; a missing extra, or one of another type,
 * makes the cast throw in onCreate.
 */
package com.example.unitv.activities

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.example.unitv.models.Series

// Shows the series of the extra "serie".
class InfoSeriesActivity : Activity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(TextView(this).apply { text = (intent.getSerializableExtra("serie") as Series).name })
	}
}
