/*
 * Streams one film from its panel URL in a VideoView, with the film's name as the title.
 */
package com.example.unitv.activities

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import app.fragments.catalog.movieUrl

// Plays the panel's film in the device's player.
class VodPlayerActivity : Activity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = intent.getStringExtra("extra_vod_name")
		val player = VideoView(this)
		setContentView(player)
		// A missing id extra falls back to 0, and a missing extension becomes null in the URL.
		player.setVideoURI(Uri.parse(movieUrl(this, intent.getIntExtra("extra_vod_id", 0), intent.getStringExtra("extra_vod_ext"))))
		player.start()
	}
}
