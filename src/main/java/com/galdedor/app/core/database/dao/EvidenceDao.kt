/*
 * Gives Room suspend access to imported sources, their revisions and fragments, anchors, and
 * comment threads. Inserts use ABORT, so a conflicting key throws instead of overwriting. Readers
 * fetch single rows by id or ordered lists, and counts and id lists report what is stored. None of
 * these methods opens a transaction, so callers that pair a delete or update with inserts must
 * group them themselves.
 */
package com.galdedor.app.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galdedor.app.core.database.entity.EvidenceAnchorEntity
import com.galdedor.app.core.database.entity.EvidenceCommentEntity
import com.galdedor.app.core.database.entity.EvidenceFragmentEntity
import com.galdedor.app.core.database.entity.EvidenceThreadEntity
import com.galdedor.app.core.database.entity.SourceDocumentEntity
import com.galdedor.app.core.database.entity.SourceRevisionEntity

/**
 * Room runs each suspend method on its own executor, so callers may invoke them from any
 * coroutine.
 */
@Dao
interface EvidenceDao {
    @Query("SELECT COUNT(*) FROM source_documents")
    suspend fun countSources(): Int

    @Query("SELECT COUNT(*) FROM evidence_fragments")
    suspend fun countFragments(): Int

    @Query("SELECT COUNT(*) FROM evidence_anchors")
    suspend fun countAnchors(): Int

    /**
     * Compares the hash string exactly and returns 0 when no stored revision has that content.
     */
    @Query("SELECT COUNT(*) FROM source_revisions WHERE content_sha256 = :contentSha256")
    suspend fun countRevisionsByContentHash(contentSha256: String): Int

    /**
     * ABORT makes a duplicate key throw and leaves the existing row untouched, and the other
     * inserts here behave the same way.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSource(value: SourceDocumentEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRevision(value: SourceRevisionEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertFragment(value: EvidenceFragmentEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAnchor(value: EvidenceAnchorEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertThread(value: EvidenceThreadEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertComment(value: EvidenceCommentEntity)

    /**
     * Matches the row by primary key; an anchor with no stored row changes nothing, and nothing is
     * returned to signal it.
     */
    @Update
    suspend fun updateAnchor(value: EvidenceAnchorEntity)

    @Query("SELECT * FROM source_documents WHERE source_id = :sourceId LIMIT 1")
    suspend fun getSource(sourceId: String): SourceDocumentEntity?

    @Query("SELECT * FROM evidence_fragments WHERE fragment_id = :fragmentId LIMIT 1")
    suspend fun getFragment(fragmentId: String): EvidenceFragmentEntity?

    @Query("SELECT * FROM evidence_fragments ORDER BY imported_at_epoch_millis DESC, fragment_id DESC LIMIT :limit")
    suspend fun getRecentFragments(limit: Int): List<EvidenceFragmentEntity>

    @Query("SELECT fragment_id FROM evidence_fragments ORDER BY fragment_id ASC")
    suspend fun getAllFragmentIds(): List<String>

    /**
     * Ordinal order returns the fragments by their position within the source, not by id.
     */
    @Query("SELECT fragment_id FROM evidence_fragments WHERE source_id = :sourceId ORDER BY ordinal ASC")
    suspend fun getFragmentIdsForSource(sourceId: String): List<String>

    /**
     * Returns the number of rows removed, 0 for an unknown id.
     */
    @Query("DELETE FROM source_documents WHERE source_id = :sourceId")
    suspend fun deleteSource(sourceId: String): Int

    @Query("SELECT * FROM evidence_anchors WHERE anchor_id = :anchorId LIMIT 1")
    suspend fun getAnchor(anchorId: String): EvidenceAnchorEntity?

    @Query("SELECT * FROM evidence_threads ORDER BY started_at_epoch_millis DESC")
    suspend fun getThreads(): List<EvidenceThreadEntity>

    @Query("SELECT * FROM evidence_comments WHERE comment_id = :commentId LIMIT 1")
    suspend fun getComment(commentId: String): EvidenceCommentEntity?

    @Query("SELECT * FROM evidence_comments WHERE thread_id = :threadId ORDER BY created_at_epoch_millis ASC, comment_id ASC")
    suspend fun getComments(threadId: String): List<EvidenceCommentEntity>

    /**
     * Removes every comment tied to the patch and returns how many were deleted.
     */
    @Query("DELETE FROM evidence_comments WHERE patch_id = :patchId")
    suspend fun deleteCommentsForPatch(patchId: String): Int

    /**
     * Writes the status as given, with no check of allowed values, and returns 0 when no comment
     * has that id.
     */
    @Query("UPDATE evidence_comments SET status = :status WHERE comment_id = :commentId")
    suspend fun updateCommentStatus(commentId: String, status: String): Int

}
