/*
 * Runs one catalog search refresh for the owning fragment. It filters series and VOD off the main
 * thread through the owner's catalog builder, then pushes the results into the owner's mixed
 * adapter. For a blank query it first shows page-sized slices, then the full lists 60 ms later.
 * The loading indicator is dismissed no sooner than MIN_DURATION ms after start.
 */
package app.fragments.catalog

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Shortest time the refresh takes before the completion callback runs.
internal const val MIN_DURATION = 120L

class SearchRefresher(
    private val query: String,
    private val owner: ParamountFragment,
    private val series: List<Series>,
    private val vod: List<VodStream>,
) {
    private var startTime = 0L

    suspend fun run() {
        // Recorded before filtering, so the minimum-duration wait below counts filtering time too.
        startTime = SystemClock.uptimeMillis()
        val (filteredSeries, filteredVod) = withContext(Dispatchers.Default) {
            owner.buildParamountCatalog(vod, series, query)
        }
        if (query.isBlank()) {
            val firstSeries = filteredSeries.take(owner.seriesPageSize)
            val firstVod = filteredVod.take(owner.vodPageSize)
            owner.mixedAdapter.update(firstSeries, firstVod)
            val hasExtra = filteredSeries.size > firstSeries.size ||
                filteredVod.size > firstVod.size
            if (hasExtra) {
                // Show the shortened lists first, then the full ones shortly after.
                delay(60L)
                // These checks stop a detached fragment or a newer query from being overwritten;
                // returning here also skips dismissing the indicator.
                if (!owner.isAdded || owner.view == null) return
                if (owner.searchQuery != query) return
                owner.mixedAdapter.update(filteredSeries, filteredVod)
            }
        } else {
            owner.mixedAdapter.update(filteredSeries, filteredVod)
        }
        val elapsed = SystemClock.uptimeMillis() - startTime
        // Example: 90 ms elapsed leaves 30 ms to wait, while 150 ms clamps to 0 and no delay runs.
        val remaining = (MIN_DURATION - elapsed).coerceAtLeast(0L)
        if (remaining > 0L) {
            delay(remaining)
        }
        owner.loadingIndicator?.dismiss()
    }
}
