/*
 * Hosts the catalog fragments in one container and swaps the Netflix one for Paramount when the
 * button is pressed.
 */
package com.example.unitv.activities

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.fragments.catalog.NetflixFragment
import app.fragments.catalog.ParamountFragment
import com.example.unitv.R

// Launcher: Netflix first; the button opens Paramount, back returns.
class MainActivity : FragmentActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, NetflixFragment()).commit()
		}
		findViewById<android.view.View>(R.id.btnParamount).setOnClickListener {
			supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, ParamountFragment()).addToBackStack(null).commit()
		}
	}
}
