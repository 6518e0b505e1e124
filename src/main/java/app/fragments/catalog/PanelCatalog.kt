/*
 * Downloads one provider's part of the panel catalog. Category names that contain a provider name
 * give the kept category ids, and the film and series lists are cut down to those ids. Each call
 * makes blocking HTTP reads on the calling thread, so callers run it off the main thread.
 */
package app.fragments.catalog

import android.content.Context
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

// all*: the provider lists narrowed to the query.
internal class CatalogContent(
	val vodItems: List<VodStream>, val seriesItems: List<Series>,
	val allVodItems: List<VodStream>, val allSeriesItems: List<Series>,
	val vodCategories: Int, val seriesCategories: Int
) {
	/**
	 * True when no category name matched, so vodItems holds every film on the panel.
	 */
	val fallbackVod get() = vodCategories == 0
	val fallbackSeries get() = seriesCategories == 0
}

// A blank query matches every title.
internal fun matchesQuery(name: String, query: String) = query.isBlank() || name.contains(query, ignoreCase = true)

private fun Context.panelPath(path: String) = getString(R.string.panel_url) + path.format(getString(R.string.panel_username), getString(R.string.panel_password))

/**
 * With id 102 and "mkv" this gives panel_url followed by /movie/<username>/<password>/102.mkv; a
 * null extension is written into the URL as the word null.
 */
fun movieUrl(context: Context, streamId: Int, extension: String?) = context.panelPath("/movie/%s/%s/$streamId.$extension")

private fun Context.panelList(action: String): List<JSONObject> {
	val array = JSONArray(URL(panelPath("/player_api.php?username=%s&password=%s&action=$action")).readText())
	return List(array.length()) { array.getJSONObject(it) }
}

/**
 * The match is case-insensitive containment, so "Filmes | Netflix" matches "Netflix"; an empty
 * name list matches nothing and so leads to the fallback.
 */
private fun Context.providerCategories(action: String, providerNames: List<String>) = panelList(action)
	.filter { category -> providerNames.any { category.getString("category_name").contains(it, ignoreCase = true) } }
	.map { it.getString("category_id") }

// A kind with no provider category keeps all its titles (generic fallback).
internal fun fetchProviderCatalog(context: Context, providerNames: List<String>, query: String): CatalogContent {
	// The four requests run one after another; a missing key or a body that is not a JSON array
	// throws out of this call.
	val vodCategories = context.providerCategories("get_vod_categories", providerNames)
	val seriesCategories = context.providerCategories("get_series_categories", providerNames)
	val vod = context.panelList("get_vod_streams")
		.map { VodStream(it.getInt("stream_id"), it.getString("name"), it.getString("category_id"), it.getString("container_extension")) }
		.filter { vodCategories.isEmpty() || it.categoryId in vodCategories }
	val series = context.panelList("get_series")
		.map { Series(it.getString("name"), it.getString("category_id")) }
		.filter { seriesCategories.isEmpty() || it.categoryId in seriesCategories }
	return CatalogContent(
		vod, series, vod.filter { matchesQuery(it.name, query) }, series.filter { matchesQuery(it.name, query) },
		vodCategories.size, seriesCategories.size
	)
}
