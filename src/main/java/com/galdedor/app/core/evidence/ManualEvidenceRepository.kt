package com.galdedor.app.core.evidence

import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.entity.EvidenceFragmentEntity
import com.galdedor.app.core.database.entity.SourceDocumentEntity
import com.galdedor.app.core.database.entity.SourceRevisionEntity
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.core.weeklyreview.WeeklyReviewBuilder
import java.security.MessageDigest
import java.util.UUID

/**
 * Stores a note typed on Home as a local source: its bytes in the private store, then its source,
 * revision 1 and one fragment in a single transaction. Failures throw with a message code.
 */
class ManualEvidenceRepository(
    private val database: BecomingDatabase,
    private val sourceStore: PrivateSourceStore,
) {
    suspend fun save(text: String): SavedManualEvidence {
        require(text.isNotBlank()) { "manual_note_empty" }
        val bytes = text.toByteArray(Charsets.UTF_8)
        require(bytes.size <= WeeklyReviewBuilder.MAX_MANUAL_TEXT_BYTES) { "manual_note_too_large" }
        // Written as the AI contract writes source snapshot hashes: "sha256:" and 64 lowercase hex.
        val contentSha256 = "sha256:" + MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString("") { "%02x".format(it) }
        require(database.evidenceDao().countRevisionsByContentHash(contentSha256) == 0) { "manual_note_duplicate" }
        val sourceId = UUID.randomUUID()
        val fragmentId = UUID.randomUUID()
        val fileName = sourceStore.write(sourceId, bytes)
        try {
            val createdAt = System.currentTimeMillis()
            database.withTransaction {
                val dao = database.evidenceDao()
                dao.insertSource(SourceDocumentEntity(sourceId.toString(), SOURCE_TYPE, fileName, createdAt, "active"))
                dao.insertRevision(SourceRevisionEntity(sourceId.toString(), 1L, contentSha256, createdAt))
                dao.insertFragment(
                    EvidenceFragmentEntity(fragmentId.toString(), sourceId.toString(), 1L, 0, text, contentSha256),
                )
            }
        } catch (error: Exception) {
            // Nothing is left half-written: the file goes when its rows could not be stored.
            sourceStore.delete(sourceId)
            throw error
        }
        return SavedManualEvidence(sourceId, fragmentId, text, contentSha256)
    }

    private companion object {
        const val SOURCE_TYPE = "manualNote"
    }
}
