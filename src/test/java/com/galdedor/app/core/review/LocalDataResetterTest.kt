/*
 * Robolectric test of LocalDataResetter.reset. It first creates a saved note, a seeded draft, a
 * cache file and a datastore file. reset must then return true and leave every app table empty,
 * the private source folder gone, and both the cache and datastore folders empty.
 */
package com.galdedor.app.core.review

import com.galdedor.app.DraftSpec
import com.galdedor.app.FreshDatabase
import com.galdedor.app.appContext
import com.galdedor.app.appDatabase
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.saveNote
import com.galdedor.app.seedDraft
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDataResetterTest {
    @get:Rule val database = FreshDatabase()

    /**
     * Creates any missing parent folders, then writes a one-character file.
     */
    private fun file(dir: File, path: String) = File(dir, path).apply { parentFile!!.mkdirs(); writeText("x") }

    @Test
    fun emptiesEveryTableThePrivateSourcesTheCacheAndTheDatastore() {
        seedDraft(saveNote("重置前的一段"), DraftSpec())
        file(appContext.cacheDir, "images/a.png")
        file(appContext.filesDir, "datastore/settings.preferences_pb")
        assertTrue(runBlocking { LocalDataResetter(appContext, appDatabase, PrivateSourceStore(appContext)).reset() })
        // Raw SQLite is used instead of the DAOs, so tables that no DAO reads are counted too.
        val db = appDatabase.openHelper.readableDatabase
        // SQLite's internal tables and the Android and Room metadata tables are left out, because
        // they keep bookkeeping rows after a reset.
        val tables = db.query(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'" +
                " AND name NOT IN ('android_metadata', 'room_master_table')",
        ).use { cursor -> List(cursor.count) { cursor.moveToNext(); cursor.getString(0) } }
        // The fixed count pins the schema; adding or dropping a table means this number must
        // change.
        assertEquals(21, tables.size)
        tables.forEach { table ->
            db.query("SELECT COUNT(*) FROM `$table`").use { it.moveToFirst(); assertEquals(table, 0, it.getInt(0)) }
        }
        // The source folder is removed entirely, not just emptied.
        assertFalse(File(appContext.filesDir, "becoming-sources").exists())
        assertEquals(emptyList<String>(), appContext.cacheDir.list()!!.toList())
        // The datastore folder itself may remain, but nothing may be left inside it.
        assertEquals(emptyList<String>(), File(appContext.filesDir, "datastore").list()!!.toList())
    }
}
