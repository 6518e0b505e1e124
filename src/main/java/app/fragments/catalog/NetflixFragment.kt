package app.fragments.catalog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CompletionCallback
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.example.unitv.utils.attachLoadingOverlay
import com.example.unitv.adapters.MixedAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.setupCatalogSearch

/**
 * NetflixFragment: lista filmes e séries relacionados à Netflix.
 * - Exibe inicialmente até 20 séries e 20 filmes.
 * - Renderiza usando MixedAdapter.
 */
class NetflixFragment : Fragment() {

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Inflated with attachToRoot false because the fragment host attaches the returned view to
		// container itself.
		val view = inflater.inflate(R.layout.fragment_lists_base, container, false)
		rvNetflix = view.findViewById(R.id.baseRecyclerView)

		// Aplica estilo e busca do catálogo
		view.setupCatalogSearch(
			recyclerView = rvNetflix,
			searchHint = "Buscar na Netflix",
			onSearch = { text -> handleSearchTextChange(text) }
		)
		loadingIndicator = view.attachLoadingOverlay(rvNetflix)

		// Prepara adapter misto e configuração da grade do RecyclerView
		mixedAdapter = MixedAdapter(
			onSeriesClick = { serie -> handleSeriesClick(serie) },
			onVodClick = { vod -> handleVodClick(vod) },
			columns = 1
		)
		val gridLayoutManager = GridLayoutManager(requireContext(), 6)
		rvNetflix.layoutManager = gridLayoutManager
		rvNetflix.adapter = mixedAdapter
		// Tamanho fixo e cache de views para a rolagem
		rvNetflix.setHasFixedSize(true)
		rvNetflix.setItemViewCacheSize(18)
		gridLayoutManager.apply {
			// Precarrega mais itens durante a rolagem
			initialPrefetchItemCount = 12
		}

		// Usa o mini-cache em disco do provedor quando houver dados
		val providerSnapshot = StreamingProviderMiniDiskCache.load(requireContext(), "netflix")
		// A snapshot where both lists are empty counts as a miss and falls through to a full load.
		// Otherwise the cached lists are shown and no load is launched.
		if (providerSnapshot != null && (providerSnapshot.vod.isNotEmpty() || providerSnapshot.series.isNotEmpty())) {
			vodItems = providerSnapshot.vod
			seriesItems = providerSnapshot.series
			android.util.Log.d("NetflixFragment", "Mini-cache do provedor carregado -> filmes=${vodItems.size}, séries=${seriesItems.size}")
			refreshList()
			// On a cache hit the overlay is never shown, and refreshList dismisses it anyway.
			return view
		}

		// Overlay informando sincronização de capas antes do primeiro preenchimento
		loadingIndicator?.show("Sincronizando catálogo e capas…")

		// Primeiro carregamento
		syncJob = lifecycleScope.launch { loadNetflix() }

		return view
	}

	/**
	 * Jobs are cancelled so a pending delayed update cannot reach the adapter of a destroyed view.
	 * The overlay belongs to the old view and is dropped.
	 */
	override fun onDestroyView() {
		syncJob?.cancel()
		syncJob = null
		fetchJob?.cancel()
		fetchJob = null
		loadingIndicator = null
		super.onDestroyView()
	}
	private var syncJob: Job? = null

	internal lateinit var rvNetflix: RecyclerView
	internal lateinit var mixedAdapter: MixedAdapter
	internal var loadingIndicator: CompletionCallback? = null
	private var fetchJob: Job? = null
	// Catálogos completos
	internal var allVodItems: List<VodStream> = emptyList()
	internal var allSeriesItems: List<Series> = emptyList()
	// Listas exibidas no grid (limitadas ou filtradas)
	internal var vodItems: List<VodStream> = emptyList()
	internal var seriesItems: List<Series> = emptyList()
	internal var searchQuery: String = ""
	// Limites da exibição inicial
	internal val vodPageSize: Int = 20
	internal val seriesPageSize: Int = 20
	// Lista de provedores para esta categoria (apenas Netflix aqui)
	private val providerNames = listOf("Netflix")

	/**
	 * Exibe as listas atuais limitadas (20 séries e 20 filmes) e, se houver
	 * mais itens, agenda a exibição das listas completas.
	 */
	private fun refreshList() {
		// Cancelling the earlier staged job stops an older full list from overwriting this one
		// once its 70 ms delay ends.
		fetchJob?.cancel()

		// Aplica os limites ao catálogo atual
		val matchingSeries = seriesItems.take(seriesPageSize)
		val matchingVod = vodItems.take(vodPageSize)

		// Atualiza adapter com o que já está disponível (renderização inicial rápida)
		mixedAdapter.update(matchingSeries, matchingVod)

		// Rola para o topo quando há itens
		if (matchingSeries.isNotEmpty() || matchingVod.isNotEmpty()) {
			rvNetflix.scrollToPosition(0)
		}

		// Fecha overlay inicial se necessário
		loadingIndicator?.dismiss()

		// Se há mais itens além dos limites, exibe as listas completas após breve atraso
		val needsStaged = seriesItems.size > matchingSeries.size || vodItems.size > matchingVod.size
		if (needsStaged) {
			fetchJob = lifecycleScope.launch {
				delay(70)
				// lifecycleScope outlives the view, so the view may be gone after the delay and
				// must be checked again.
				if (!isAdded || view == null) return@launch
				// Exibe as listas completas apenas se não houver busca ativa
				if (searchQuery.isBlank()) {
					mixedAdapter.update(seriesItems, vodItems)
				}
			}
		}
	}

	// With a blank query the lists also go to the mini cache.
	internal fun fetchCatalog(query: String): CatalogContent {
		val context = requireContext()
		val content = fetchProviderCatalog(context, providerNames, query)
		if (query.isBlank()) {
			StreamingProviderMiniDiskCache.save(context, "netflix", content.vodItems, content.seriesItems)
		}
		return content
	}

	// A new query replaces the running load.
	private fun handleSearchTextChange(text: String) {
		searchQuery = text
		syncJob?.cancel()
		loadingIndicator?.show("Aplicando filtro de busca…")
		syncJob = lifecycleScope.launch { loadNetflix() }
	}

	private fun handleSeriesClick(serie: Series) {
		startActivity(Intent(requireContext(), InfoSeriesActivity::class.java).putExtra("serie", serie))
	}

	private fun handleVodClick(vod: VodStream) {
		android.util.Log.d("NetflixFragment", "Clique no conteúdo Netflix (VOD): " + vod.name)
		val intent = Intent(requireContext(), VodPlayerActivity::class.java)
		intent.putExtra("extra_vod_name", vod.name)
		intent.putExtra("extra_vod_id", vod.streamId)
		intent.putExtra("extra_vod_ext", vod.containerExtension)
		startActivity(intent)
	}
}
