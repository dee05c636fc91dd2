/*
 * Stores byte blobs keyed by UUID as files in a private directory under the app's files directory,
 * running all disk work on the IO dispatcher. Writes go to a synced temporary file that is then
 * renamed to the target name. Deletes are either immediate or staged: the file is renamed to a
 * tombstone that a StagedSourceDeletion later removes or restores.
 */
package com.galdedor.app.core.files

import android.content.Context
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrivateSourceStore(context: Context) {
    private val directory = File(context.filesDir, "becoming-sources")

    suspend fun write(sourceId: UUID, bytes: ByteArray): String = withContext(Dispatchers.IO) {
        // The cap is 5 * 1024 * 1024 = 5,242,880 bytes, and a larger array throws
        // IllegalArgumentException before anything touches disk.
        require(bytes.size <= MAX_SOURCE_BYTES) { "source_too_large" }
        directory.mkdirs()
        val target = fileFor(sourceId)
        val temporary = File(directory, ".$sourceId.tmp")
        temporary.outputStream().use { output ->
            output.write(bytes)
            // Syncing before the rename means the renamed file already has its bytes on disk.
            output.fd.sync()
        }
        // Returns only the bare file name, such as "<uuid>.source", not a full path.
        check(temporary.renameTo(target)) { "source_write_failed" }
        target.name
    }

    suspend fun read(sourceId: UUID): ByteArray? = withContext(Dispatchers.IO) {
        val file = fileFor(sourceId)
        file.takeIf { it.isFile }?.readBytes()
    }

    suspend fun delete(sourceId: UUID): Boolean = withContext(Dispatchers.IO) {
        val target = fileFor(sourceId)
        // A file that is already gone counts as a successful delete.
        !target.exists() || target.delete()
    }

    // Moves the source aside to a tombstone file so the deletion can later be committed or rolled back.
    suspend fun stageDelete(sourceId: UUID): StagedSourceDeletion = withContext(Dispatchers.IO) {
        directory.mkdirs()
        val target = fileFor(sourceId)
        val tombstone = File(directory, ".$sourceId.delete")
        // A tombstone left over from an earlier staging is removed first, so the rename below has
        // a free name.
        check(!tombstone.exists() || tombstone.delete()) { "source_delete_stage_failed" }
        if (target.exists()) {
            check(target.renameTo(tombstone)) { "source_delete_stage_failed" }
        }
        // The staged flag is true only when the target existed and was moved aside, so commit and
        // rollback do nothing for an absent source.
        StagedSourceDeletion(target, tombstone, tombstone.exists())
    }

    suspend fun clearAll(): Boolean = withContext(Dispatchers.IO) {
        // A directory that does not exist counts as cleared.
        !directory.exists() || directory.deleteRecursively()
    }

    private fun fileFor(sourceId: UUID): File = File(directory, "$sourceId.source")

    private companion object {
        const val MAX_SOURCE_BYTES = 5 * 1024 * 1024
    }
}
