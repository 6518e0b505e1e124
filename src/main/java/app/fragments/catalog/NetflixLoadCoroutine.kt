/*
 * Fetches the Netflix catalog for the current search text on a background dispatcher and stores
 * the returned lists on the fragment. It then fills the adapter. With a blank query, the first 20
 * series and 20 films appear at once and the full lists follow 70 ms later. With a query, all
 * results appear at once. The overlay is dismissed last, after at least MIN_DURATION since the
 * start.
 */
package app.fragments.catalog

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Busca o catálogo fora da thread principal e preenche a grade da Netflix em etapas.
internal suspend fun NetflixFragment.loadNetflix() {
	val loadStartMs = SystemClock.uptimeMillis()
	// The query is read once so the check after the delay can tell whether a newer search began
	// meanwhile.
	val query = searchQuery
	val content = withContext(Dispatchers.Default) {
		fetchCatalog(query = query)
	}

	vodItems = content.vodItems
	seriesItems = content.seriesItems

	if (content.fallbackVod) {
		android.util.Log.d("NetflixFragment", "Fallback genérico de filmes aplicado -> ${vodItems.size} itens")
	}
	if (content.fallbackSeries) {
		android.util.Log.d("NetflixFragment", "Fallback genérico de séries aplicado -> ${seriesItems.size} itens")
	}
	android.util.Log.d(
		"NetflixFragment",
		"Resultados seguros -> filmes=${vodItems.size}, séries=${seriesItems.size} (catVOD=${content.vodCategories}, catSERIES=${content.seriesCategories})"
	)

	if (query.isBlank()) {
		val matchingSeries = content.allSeriesItems.take(seriesPageSize)
		val matchingVod = content.allVodItems.take(vodPageSize)
		mixedAdapter.update(matchingSeries, matchingVod)
		rvNetflix.scrollToPosition(0)
		loadingIndicator?.dismiss()

		val hasMoreResults = content.allSeriesItems.size > matchingSeries.size ||
			content.allVodItems.size > matchingVod.size
		if (hasMoreResults) {
			delay(70)
			// If the view is gone or the text changed during the 70 ms pause, the newer load owns
			// the grid, so this one stops.
			if (!isAdded || view == null) return
			if (searchQuery != query) return
			mixedAdapter.update(content.allSeriesItems, content.allVodItems)
		}
	} else {
		mixedAdapter.update(content.allSeriesItems, content.allVodItems)
		rvNetflix.scrollToPosition(0)
	}

	val elapsed = SystemClock.uptimeMillis() - loadStartMs
	// A negative remainder means loading already took longer than MIN_DURATION, so no wait is
	// added.
	val remaining = MIN_DURATION - elapsed
	if (remaining > 0L) {
		delay(remaining)
	}
	loadingIndicator?.dismiss()
}
