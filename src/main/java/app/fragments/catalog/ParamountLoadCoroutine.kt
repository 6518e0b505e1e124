package app.fragments.catalog

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Monta o catálogo fora da thread principal e atualiza a grade da Paramount com atrasos de 60/120 ms.
internal suspend fun ParamountFragment.loadParamount(loadStartMs: Long) {
	val query = searchQuery
	// The lists are read on the calling thread before the switch, so later reassignments of the
	// fields do not affect this build.
	val vodSource = allVodItems
	val seriesSource = allSeriesItems
	// Sempre recompõe o grid com base no snapshot mais recente
	val (seriesSnapshot, vodSnapshot) = withContext(Dispatchers.Default) {
		buildParamountCatalog(vodSource, seriesSource, query)
	}
	if (query.isNotBlank()) {
		mixedAdapter.update(seriesSnapshot, vodSnapshot)
	} else {
		// Sem busca: render inicial curto + completa com stagger
		val firstSeries = seriesSnapshot.take(seriesPageSize)
		val firstVod = vodSnapshot.take(vodPageSize)
		mixedAdapter.update(firstSeries, firstVod)
		val hasMore = seriesSnapshot.size > firstSeries.size || vodSnapshot.size > firstVod.size
		if (hasMore) {
			delay(60)
			if (!isAdded || view == null) return
			// A query changed during the delay means this snapshot is stale.
			if (searchQuery != query) return
			mixedAdapter.update(seriesSnapshot, vodSnapshot)
		}
	}
	// loadStartMs comes from the caller, so time spent before this call counts toward the 120 ms
	// minimum.
	val elapsed = SystemClock.uptimeMillis() - loadStartMs
	val remaining = MIN_DURATION - elapsed
	if (remaining > 0L) delay(remaining)
	loadingIndicator?.dismiss()
}
