/*
 * Robolectric tests for the analytics storage and helper layers: size-limited batching of stored
 * events, the crash click history, SharedPreferences backup and restore, and the two JSON forms of
 * the environment block. Each store test clears the singleton held on the store's companion before
 * calling getInstance, so it works on a new store. generateData is driven with a callback that
 * records each batch and returns a status. Returning 1 lets the walk go on to the next batch, and
 * returning -1 ends it.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.os.Environment
import com.youzan.mobile.growinganalytics.data.DBParams
import com.youzan.mobile.growinganalytics.data.TrackDataDBStore
import com.youzan.mobile.growinganalytics.entity.Event
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackDataTest {

    /**
     * A fixed timestamp and one-letter ids give every event JSON of the same length, which the
     * size limits below are computed from.
     */
    private fun event(id: String) = Event(id, "click", "page", mapOf("view_id" to id), timestamp = 1L)

    @Test
    fun storeCutsBatchesUnderTheSizeLimitAndStopsOnFailure() {
        // Clears the store singleton kept on the companion so getInstance builds a new store for
        // this application.
        val companion = TrackDataDBStore::class.java.getDeclaredField("Companion").apply { isAccessible = true }.get(null)
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(companion, null)
        val store = TrackDataDBStore.getInstance(RuntimeEnvironment.getApplication())
        listOf("a", "b", "c").forEach { store.insertEvent(event(it)) }
        val length = event("a").toJson().toString().length
        val batches = mutableListOf<Pair<Long, List<String>>>()
        // The limit is twice one record's JSON length plus 4. That holds two records with array
        // brackets and a comma (2·length + 3) but not a third, so the expected batches are [a, b]
        // and then [c].
        store.generateData(DBParams.TABLE_EVENTS, 10, 2L * length + 4) { lastId, records ->
            val array = JSONArray(records)
            batches.add(lastId to (0 until array.length()).map { array.getJSONObject(it).getString("ei") })
            // Returning 1 tells generateData the batch went through, so it moves on to the next
            // one.
            1
        }
        assertEquals(listOf(listOf("a", "b"), listOf("c")), batches.map { it.second })
        // lastId is the id of a batch's final record: b ends the first batch and c, one id higher,
        // ends the second.
        assertEquals(batches[0].first + 1, batches[1].first)

        var calls = 0
        // -1 ends the walk after the first batch, so later batches are never offered.
        store.generateData(DBParams.TABLE_EVENTS, 10, 2L * length + 4) { _, _ -> calls++; -1 }
        assertEquals(1, calls)
        assertEquals(1, store.cleanEventsById(batches[0].first))
    }

    @Test
    fun aFirstRecordOverTheSizeLimitIsSentAsItsOwnBatch() {
        val companion = TrackDataDBStore::class.java.getDeclaredField("Companion").apply { isAccessible = true }.get(null)
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(companion, null)
        val store = TrackDataDBStore.getInstance(RuntimeEnvironment.getApplication())
        store.insertEvent(event("a"))
        val batches = mutableListOf<String>()
        // A 10-character limit is smaller than any single record's JSON. The test expects that
        // record to be handed over alone rather than skipped.
        store.generateData(DBParams.TABLE_EVENTS, 10, 10L) { _, records ->
            batches.add(JSONArray(records).getJSONObject(0).getString("ei"))
            1
        }
        assertEquals(listOf("a"), batches)
    }

    @Test
    fun crashHistoryKeepsTheNewestTenClicksNewestFirst() {
        // The manager keeps process-wide state, so it is emptied first.
        CrashHistoryEventsManager.clearClickHistory()
        (1..12).forEach { CrashHistoryEventsManager.handleEventTrack(Event("view_click", "click", "p", mapOf("view_id" to "v$it"))) }
        // A non-click event. The history is filtered on et below, so only click entries are
        // compared.
        CrashHistoryEventsManager.handleEventTrack(Event("other", "click", "p", mapOf("view_id" to "x")))
        val history = JSONArray(CrashHistoryEventsManager.formatHistoryJson())
        val clicks = (0 until history.length()).map { history.getJSONObject(it) }.filter { it.getString("et") == "click" }
        // Expected v12 down to v3: newest first, ten entries.
        assertEquals((12 downTo 3).map { "v$it" }, clicks.map { it.getString("vi") })
    }

    @Test
    fun prefsBackupRestoresEveryType() {
        // The backup is written to external storage, so the shadow reports that storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("backup_test", Context.MODE_PRIVATE)
        // One value of each of the five supported types, so the restore is checked type by type.
        prefs.edit().putInt("i", 7).putString("s", "x").putLong("l", 8L).putBoolean("b", true).putFloat("f", 1.5f).commit()
        prefs.backupUserPrefs("backup_test")
        // Cleared with commit so that only the backup can bring the values back.
        prefs.edit().clear().commit()

        // writePrefsBy returns true when a backup was found and applied.
        assertTrue(prefs.writePrefsBy("backup_test"))
        assertEquals(listOf<Any?>(7, "x", 8L, true, 1.5f),
            listOf(prefs.getInt("i", 0), prefs.getString("s", null), prefs.getLong("l", 0), prefs.getBoolean("b", false), prefs.getFloat("f", 0f)))
        cleanBackup("backup_test")
        // After cleanBackup deletes the backup, a restore returns false.
        assertFalse(prefs.writePrefsBy("backup_test"))
    }

    @Test
    fun envLeavesNullIdsOutOfJsonButWritesThemAsText() {
        // The null in twelfth place is expected to come out as dfp and "r" as rdfp.
        val env = Env("1.0", "web", "android", "15", "wifi", "Pixel", 1080, 1920, "", "", "", null, "r", null)
        // toJson leaves a null id's key out entirely.
        assertFalse(env.toJson().has("dfp"))
        assertEquals("r", env.toJson().getString("rdfp"))
        val text = JSONObject(env.toJsonString())
        // toJsonString writes the same null as the text "null", and numbers such as sw as strings.
        assertEquals("null", text.getString("dfp"))
        assertEquals("1080", text.getString("sw"))
    }
}
