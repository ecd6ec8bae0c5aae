/*
 * Checks the second SDK's model classes under Robolectric, which supplies org.json and Android
 * logging. The tests cover the endpoint string and how an item list reconciles with a server
 * response. They also cover how the JSON-backed info classes fill defaults and map out-of-range
 * codes, and how MovieFile builds paths, reports its cache state and refreshes its folder's
 * timestamp. Each test builds its own objects; the temporary folder rule gives each test a new
 * folder.
 */
package com.veltanex

import com.veltanex.config.AdEndpoint
import com.veltanex.error.AdError
import com.veltanex.model.AdAsset
import com.veltanex.model.AdItem
import com.veltanex.model.AdItemList
import com.veltanex.model.AdItemResponse
import com.veltanex.model.ButtonInfo
import com.veltanex.model.DisplayInfo
import com.veltanex.model.HoverDetailInfo
import com.veltanex.model.MovieFile
import com.veltanex.model.NamedTiming
import com.veltanex.model.TitleInfo
import com.veltanex.model.UrlInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URL

/** The second ad SDK's model classes. */
@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * The get: target puts the annotation on the property's getter, where JUnit can see the rule.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each item's URL is derived from its id, so item("d") points at d.mp4, and the URL checks
     * below rely on that.
     */
    private fun item(id: String) = AdItem(id, URL("https://cdn.example/$id.mp4"))

    @Test
    fun loadAdUrlIsTheProductionEndpoint() {
        assertEquals("https://adreq-v1.example/load_ad", AdEndpoint.loadAdUrl())
    }

    @Test
    fun applyResponseSelectsTheResponsesItemsInItsOrderAndDropsTheRest() {
        val list = AdItemList("feed")
        val kept = item("b")
        listOf(item("a"), kept, item("c")).forEach { list.selectItem(it) }
        // The log is cleared so the count below only counts what applyResponse writes.
        ShadowLog.clear()
        // The response lists d, b and missing, but supplies a new item only for d. b is already
        // selected, so the existing object is kept; a is not listed, so it is dropped; and missing
        // has no item anywhere, which is the one line logged under VeltaNex.
        list.applyResponse(AdItemResponse(arrayListOf("d", "b", "missing"), hashMapOf("d" to item("d"))))
        // The order follows the response, with d before b, not the order in which items were
        // selected.
        assertEquals(listOf("d", "b"), list.selectedIds)
        assertTrue(list.findItem("b") === kept)
        assertNull(list.findItem("a"))
        assertEquals(1, ShadowLog.getLogsForTag("VeltaNex").size)
        assertEquals(listOf(URL("https://cdn.example/d.mp4"), URL("https://cdn.example/b.mp4")), list.urls)
        assertTrue(list.containsUrl(URL("https://cdn.example/b.mp4")))
        assertFalse(list.containsUrl(URL("https://cdn.example/a.mp4")))
        // Clearing the flag on d, the first item, and then calling removeDeselected leaves only b.
        list.items.first().isSelected = false
        list.removeDeselected()
        assertEquals(listOf("b"), list.items.map { it.identifier })
    }

    @Test
    fun jsonInfosTakeTheirDefaultsAndFallBack() {
        // An empty JSON object gives the defaults: TYPE1, RIGHT_BOTTOM, no after value, and
        // in-app.
        val button = ButtonInfo(JSONObject())
        assertEquals(ButtonInfo.ButtonType.TYPE1, button.buttonType)
        assertEquals(ButtonInfo.ButtonPosition.RIGHT_BOTTOM, button.buttonPosition)
        assertFalse(button.hasAfter())
        assertTrue(button.isInApp)
        // Out-of-range codes, 7 for type and 9 for position, map to UNDEFINED instead of failing.
        // After 3 makes hasAfter true, and to 1 makes isInApp false.
        val outOfRange = ButtonInfo(JSONObject("""{"btn_type":7,"btn_pos":9,"after":3,"to":1}"""))
        assertEquals(ButtonInfo.ButtonType.UNDEFINED, outOfRange.buttonType)
        assertEquals(ButtonInfo.ButtonPosition.UNDEFINED, outOfRange.buttonPosition)
        assertTrue(outOfRange.hasAfter())
        assertFalse(outOfRange.isInApp)

        val hover = HoverDetailInfo(JSONObject("""{"url":"https://lp.example","area":12}"""))
        // Area 12 maps to RIGHT_BOTTOM and area 5 to FULL_SCREEN, and a missing button text falls
        // back to the default label.
        assertEquals(HoverDetailInfo.HoverArea.RIGHT_BOTTOM, hover.area)
        assertEquals("詳しくはこちら", hover.buttonText)
        assertEquals(HoverDetailInfo.HoverArea.FULL_SCREEN, HoverDetailInfo(JSONObject("""{"area":5}""")).area)

        assertTrue(DisplayInfo(JSONObject("""{"display":1}""")).isDisplay)
        assertFalse(DisplayInfo(JSONObject()).isDisplay)
        assertEquals(NamedTiming(JSONObject("""{"name":"q1","sec":5}""")), NamedTiming(JSONObject("""{"name":"q1","sec":5}""")))
        // A missing sec reads as -1.
        assertEquals(-1, NamedTiming(JSONObject()).sec)
        val named = NamedTiming(JSONObject("""{"name":"q1","sec":5}"""))
        // equals compares the name as well, so a nameless timing with the same sec differs, and
        // null or a plain string never match.
        assertFalse(NamedTiming(JSONObject("""{"sec":5}""")) == named || named.equals(null) || named.equals("q1"))
        assertEquals("t", TitleInfo(JSONObject("""{"title":"t"}""")).title)
        assertEquals("u", UrlInfo(JSONObject("""{"url":"u"}""")).url)
    }

    @Test
    fun movieFileKnowsItsPathsCacheAndTouchesItsFolder() {
        val dir = folder.newFolder("movies")
        val movie = MovieFile().apply { setPaths(dir.path, "1.mp4") }
        // The path puts "movie" before the file name, so 1.mp4 in dir becomes dir/movie1.mp4, and
        // the static buildMoviePath gives the same string.
        assertEquals("${dir.path}/movie1.mp4", movie.moviePath)
        assertEquals(movie.moviePath, MovieFile.buildMoviePath(dir.path, "1.mp4"))
        // A blank folder path does not count as cached.
        assertFalse(MovieFile().apply { setPaths(" ", "1.mp4") }.isCached)
        // Before the file is written, its length reads 0 instead of failing.
        assertEquals(0L, movie.fileLength)

        File(movie.moviePath).writeBytes(ByteArray(10))
        assertTrue(movie.isCached)
        // lastModified is read from the folder, not the movie file, so setting the folder's time
        // to 1000000 shows through.
        dir.setLastModified(1_000_000L)
        assertEquals(1_000_000L, movie.lastModified)
        assertEquals(10L, movie.fileLength)
        // With an existing file and a non-blank md5, touchMovie returns the movie file and moves
        // the folder's modification time forward, as the next check shows.
        assertEquals(File(movie.moviePath), MovieFile.touchMovie(AdAsset(movie), "1.mp4", "ABC"))
        assertTrue(movie.lastModified > 1_000_000L)

        // Returns the AdError code that touchMovie throws, or null when it returns normally.
        fun touchError(asset: AdAsset?, md5: String) =
            try { MovieFile.touchMovie(asset, "1.mp4", md5); null } catch (e: AdError) { e.code }
        // A blank md5 and a null asset both give INVALID_ARGUMENT, and a movie whose file was
        // never written gives FILE_NOT_FOUND.
        assertEquals(AdError.INVALID_ARGUMENT, touchError(AdAsset(movie), " "))
        assertEquals(AdError.INVALID_ARGUMENT, touchError(null, "abc"))
        assertEquals(AdError.FILE_NOT_FOUND, touchError(AdAsset(MovieFile().apply { setPaths(dir.path, "2.mp4") }), "abc"))
    }
}
