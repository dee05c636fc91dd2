/*
 * Wipes local app data on the IO dispatcher: every database table, the private source store, the
 * cache directory's contents and the datastore directory under filesDir.
 */
package com.galdedor.app.core.review

import android.content.Context
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.files.PrivateSourceStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalDataResetter(
    private val context: Context,
    private val database: BecomingDatabase,
    private val sourceStore: PrivateSourceStore,
) {
    suspend fun reset(): Boolean = withContext(Dispatchers.IO) {
        database.clearAllTables()
        val sourcesCleared = sourceStore.clearAll()
        val cacheCleared = context.cacheDir.clearChildren()
        val dataStoreCleared = File(context.filesDir, "datastore").clearChildren()
        // Each clear above has already run before this check, so one failure doesn't skip the
        // others; the database clear isn't counted in the result.
        sourcesCleared && cacheCleared && dataStoreCleared
    }

    // A missing directory counts as already cleared.
    private fun File.clearChildren(): Boolean =
        !exists() || listFiles().orEmpty().all { it.deleteRecursively() }
}
