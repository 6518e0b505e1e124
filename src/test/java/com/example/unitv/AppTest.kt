/*
 * Drives the app in Robolectric against a local panel server that answers from a copy of
 * stubs/catalog.json. Each test edits that copy by text replacement, and because the server
 * rereads it on every request, the next download sees the edit. Tests read the grid's titles by
 * binding each adapter position.
 */
package com.example.unitv

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.unitv.activities.*
import com.example.unitv.adapters.MixedAdapter
import com.example.unitv.models.*
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import com.sun.net.httpserver.HttpServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import stubs.startPanel
import java.io.File
import java.net.URL
import java.time.Duration

// The app from its launcher, over the panel stand-in with a copy of stubs/catalog.json.
@RunWith(RobolectricTestRunner::class)
class AppTest {
	private val app = RuntimeEnvironment.getApplication()
	private val catalog = File(app.filesDir, "catalog.json")
	private lateinit var panel: HttpServer
	/**
	 * Expected grid order, series first: Stranger Things and Round 6 are series and the other two
	 * are films, which clicks(1, 3) relies on.
	 */
	private val netflix = listOf("Stranger Things", "Round 6", "O Irlandês", "Roma")
	private val paramount = listOf("Yellowstone", "Top Gun: Maverick")

	@Before
	fun startPanelStub() {
		File("stubs/catalog.json").copyTo(catalog, overwrite = true)
		// Listens on the port of panel_url, so the app's requests reach this server.
		panel = startPanel(URL(app.getString(R.string.panel_url)).port, catalog)
	}

	@After
	fun stopPanelStub() = panel.stop(0)

	// Starts the launcher, opens Paramount if asked and waits for the grid to show the titles.
	private fun open(titles: List<String>, paramountScreen: Boolean = false) = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
		if (paramountScreen) findViewById<TextView>(R.id.btnParamount).performClick()
		waitUntil { titles() == titles }
	}

	// Runs the main looper in 10 ms steps of its clock until the condition holds.
	private fun waitUntil(condition: () -> Boolean) {
		// The 10 s limit is wall time; the real sleep gives background threads time to run between
		// looper steps.
		val end = System.currentTimeMillis() + 10_000
		while (!condition()) {
			check(System.currentTimeMillis() < end) { "condição não alcançada" }
			Thread.sleep(5)
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
		}
	}

	private fun MainActivity.items(): List<TextView> {
		val grid = findViewById<RecyclerView>(R.id.baseRecyclerView)
		val adapter = grid.adapter as MixedAdapter
		// Binds a fresh holder for each position instead of relying on layout, so texts and click
		// listeners match the adapter's current data.
		return List(adapter.itemCount) { adapter.createViewHolder(grid, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView as TextView }
	}

	private fun MainActivity.titles() = items().map { it.text.toString() }

	private fun edit(old: String, new: String) = catalog.writeText(catalog.readText().replace(old, new))

	private fun MainActivity.search(text: String) = findViewById<EditText>(R.id.searchField).setText(text)

	// The extras of the activities that a series click and a film click start.
	private fun MainActivity.clicks(series: Int, film: Int): List<Any?> {
		// nextStartedActivity takes started intents in order, so the series click must come before
		// the film click.
		items()[series].performClick()
		val info = shadowOf(this).nextStartedActivity
		items()[film].performClick()
		val player = shadowOf(this).nextStartedActivity
		assertEquals(listOf(InfoSeriesActivity::class.java.name, VodPlayerActivity::class.java.name), listOf(info, player).map { it.component!!.className })
		return listOf(info.getSerializableExtra("serie"), player.getStringExtra("extra_vod_name"), player.getIntExtra("extra_vod_id", 0), player.getStringExtra("extra_vod_ext"))
	}

	@Test
	fun launcherShowsOnlyTheNetflixTitlesAndOpensParamount() {
		open(netflix).apply {
			findViewById<TextView>(R.id.btnParamount).performClick()
			waitUntil { titles() == paramount }
		}
	}

	@Test
	fun netflixKindWithNoCategoryFallsBackToAllItsTitles() {
		// With no film category name containing Netflix, all films show, including Top Gun:
		// Maverick and Duna from other categories.
		edit("Filmes | Netflix", "Filmes")
		open(netflix + "Top Gun: Maverick" + "Duna")
	}

	@Test
	fun netflixShowsSavedListsWithoutDownloadAndLoadsOverAnEmptySnapshot() {
		open(netflix)
		edit("Roma", "Outro")
		val cached = open(netflix)
		// A download would have reached the grid by now.
		Thread.sleep(500)
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
		// The old titles still show although the catalog now says Outro, so these lists came from
		// the saved snapshot.
		assertEquals(netflix, cached.titles())
		StreamingProviderMiniDiskCache.save(app, "netflix", emptyList(), emptyList())
		// A saved empty snapshot does not stop the download: Outro takes Roma's place at the end.
		open(netflix.dropLast(1) + "Outro")
	}

	@Test
	fun netflixSearchNarrowsTheGridAndClicksOpenSeriesAndPlayer() {
		val activity = open(netflix)
		assertEquals(listOf(Series("Round 6", "10"), "Roma", 102, "mkv"), activity.clicks(1, 3))
		activity.search("ROUND")
		waitUntil { activity.titles() == listOf("Round 6") }
	}

	@Test
	fun paramountSearchNarrowsTheGridAndANewerQueryWinsOverTheStagedFullList() {
		// 25 series: a blank search shows 20 first and all of them 60 ms later.
		val series = List(25) { "S${it + 1}" }
		// The 25 replacement entries carry no series_id, a key that fetchProviderCatalog never
		// reads.
		edit("""{"series_id": 21, "name": "Yellowstone", "category_id": "20"}""", series.joinToString { """{"name": "$it", "category_id": "20"}""" })
		val activity = open(series + "Top Gun: Maverick", paramountScreen = true)
		activity.search("top")
		waitUntil { activity.titles() == listOf("Top Gun: Maverick") }
		activity.search("")
		// 21 is the first staged page: 20 of the 25 series plus the one Paramount film.
		waitUntil { activity.titles().size == 21 }
		activity.search("s2")
		// Case-insensitive containment of s2 keeps S2 and S20 to S25, seven titles in all.
		waitUntil { activity.titles() == listOf("S2", "S20", "S21", "S22", "S23", "S24", "S25") }
		// This is well past the 60 ms step, so the staged full list for the blank query must not
		// replace this result.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
		assertEquals(7, activity.titles().size)
	}

	@Test
	fun paramountClicksOpenSeriesAndPlayer() {
		val activity = open(paramount, paramountScreen = true)
		assertEquals(listOf(Series("Yellowstone", "20"), "Top Gun: Maverick", 201, "mp4"), activity.clicks(0, 1))
	}

	@Test
	fun paramountPullToRefreshReloadsTheListsAndStopsRefreshing() {
		val activity = open(paramount, paramountScreen = true)
		// Renames the category holding Duna so that its name now contains Paramount.
		edit("Outros", "Paramount")
		val swipe = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view as SwipeRefreshLayout
		// The pull gesture's end, which needs view animations that Robolectric does not run.
		swipe.isRefreshing = true
		(SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
		waitUntil { activity.titles() == paramount + "Duna" }
		assertFalse(swipe.isRefreshing)
	}
}

// README's start command, not a test: hosts the launcher 3 s over the running panel, prints the screen.
@RunWith(RobolectricTestRunner::class)
class StartApp {
	@Test
	fun start() {
		val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		// About 3 s of both real time and looper time, in 100 ms steps.
		repeat(30) { Thread.sleep(100); shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)) }
		printScreen(activity.window.decorView)
	}

	private fun printScreen(view: View) {
		// An empty text field prints its hint in brackets; only shown views count, and the tree is
		// walked depth first.
		if (view is TextView && view.isShown) println(view.text.ifEmpty { "[${view.hint}]" })
		if (view is ViewGroup) for (i in 0 until view.childCount) printScreen(view.getChildAt(i))
	}
}
