/*
 * Shows the Paramount part of the panel catalog in a grid, with a search field, a loading text and
 * pull-to-refresh. Each load runs in one coroutine held in fetchJob: a new load cancels the
 * previous one, and destroying the view cancels it too. refreshList fills both pairs of list
 * fields with the same unfiltered download.
 */
package app.fragments.catalog

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CompletionCallback
import com.example.unitv.utils.attachLoadingOverlay
import com.example.unitv.adapters.MixedAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.setupCatalogSearch

// Paramount catalog; pull-to-refresh reloads it.
class ParamountFragment : Fragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_lists_base, container, false)
		rvParamount = view.findViewById(R.id.baseRecyclerView)
		view.setupCatalogSearch(rvParamount, "Buscar na Paramount", ParamountActionHandler(this, 0))
		loadingIndicator = view.attachLoadingOverlay(rvParamount)
		mixedAdapter = MixedAdapter(ParamountActionHandler(this, 1), ParamountActionHandler(this, 2), columns = 1)
		rvParamount.layoutManager = GridLayoutManager(requireContext(), 6)
		rvParamount.adapter = mixedAdapter
		loadingIndicator?.show("Sincronizando catálogo e capas…")
		launchLoad()
		// The swipe layout becomes the fragment's view, which setRefreshing and the tests cast
		// back to SwipeRefreshLayout.
		return SwipeRefreshLayout(requireContext()).apply {
			addView(view)
			setOnRefreshListener { launchLoad() }
		}
	}

	// Cancelled so the load cannot reach the adapter of a destroyed view.
	override fun onDestroyView() {
		// lifecycleScope belongs to the fragment, which outlives its view, so the job would not be
		// cancelled here on its own.
		fetchJob?.cancel()
		fetchJob = null
		loadingIndicator = null
		super.onDestroyView()
	}

	internal lateinit var rvParamount: RecyclerView
	internal lateinit var mixedAdapter: MixedAdapter
	internal var loadingIndicator: CompletionCallback? = null
	internal var fetchJob: Job? = null
	internal var allVodItems: List<VodStream> = emptyList()
	internal var allSeriesItems: List<Series> = emptyList()
	internal var vodItems: List<VodStream> = emptyList()
	internal var seriesItems: List<Series> = emptyList()
	internal var searchQuery: String = ""
	internal val vodPageSize: Int = 20
	internal val seriesPageSize: Int = 20
	private val providerNames = listOf("Paramount")

	private fun launchLoad() {
		// A refresh during a load cancels the older load first, so only the newest one can write
		// the list fields.
		fetchJob?.cancel()
		fetchJob = lifecycleScope.launch {
			val loadStartMs = SystemClock.uptimeMillis()
			updateParamount()
			loadParamount(loadStartMs)
		}
	}

	// Touches no view: it runs on Dispatchers.IO.
	internal fun refreshList() {
		// With a blank query, both pairs in CatalogContent hold the same lists; requireContext
		// throws if the fragment is no longer attached.
		val content = fetchProviderCatalog(requireContext(), providerNames, "")
		allVodItems = content.vodItems
		allSeriesItems = content.seriesItems
		vodItems = content.vodItems
		seriesItems = content.seriesItems
	}

	/**
	 * Valid only while the view exists, because it casts the SwipeRefreshLayout made in
	 * onCreateView.
	 */
	internal fun setRefreshing(refreshing: Boolean) {
		(view as SwipeRefreshLayout).isRefreshing = refreshing
	}

	internal suspend fun applySearchFilter(query: String, series: List<Series>, vod: List<VodStream>) =
		SearchRefresher(query, this, series, vod).run()

	/**
	 * Returns series first, then films: the query "top" on the test catalog gives ([], [Top Gun:
	 * Maverick]).
	 */
	internal fun buildParamountCatalog(vod: List<VodStream>, series: List<Series>, query: String) =
		series.filter { matchesQuery(it.name, query) } to vod.filter { matchesQuery(it.name, query) }
}
