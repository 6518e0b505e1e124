/*
 * One callable serves three Paramount events, chosen by kind. With 0, the payload is search text.
 * With 1, it is a Series to open. Any other value treats it as a VodStream to play. A search
 * cancels the running fetchJob, shows the overlay and launches applySearchFilter on the fragment's
 * lifecycle scope.
 */
package app.fragments.catalog

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

// Trata a busca e os cliques da tela Paramount conforme o tipo de ação.
class ParamountActionHandler(
	private val fragment: ParamountFragment,
	private val kind: Int
) : (Any?) -> Unit {

	override fun invoke(payload: Any?) {
		when (kind) {
			0 -> {
				// Each cast throws ClassCastException when the payload does not match the kind.
				val query = payload as String
				fragment.searchQuery = query
				fragment.fetchJob?.cancel()
				fragment.loadingIndicator?.show("Aplicando filtro de busca…")
				// The lists are read before launching, so the filter runs on what the fragment
				// held when the text changed.
				val seriesItems = fragment.seriesItems
				val vodItems = fragment.vodItems
				fragment.fetchJob = fragment.lifecycleScope.launch {
					fragment.applySearchFilter(query, seriesItems, vodItems)
				}
			}
			1 -> {
				val serie = payload as Series
				Log.d("ParamountFragment", "Clique na série Paramount: " + serie.name)
				val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
				intent.putExtra("serie", serie)
				fragment.startActivity(intent)
			}
			else -> {
				val vod = payload as VodStream
				Log.d("ParamountFragment", "Clique no conteúdo Paramount (VOD): " + vod.name)
				val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
				intent.putExtra("extra_vod_name", vod.name)
				intent.putExtra("extra_vod_id", vod.streamId)
				intent.putExtra("extra_vod_ext", vod.containerExtension)
				fragment.startActivity(intent)
			}
		}
	}
}
