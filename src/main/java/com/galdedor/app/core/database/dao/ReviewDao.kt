/*
 * Stores weekly review sessions and the draft patches reviewed in them. A session is found by its
 * period key and gets evidence fragments chosen by import time, plus patches linked through join
 * rows. Each patch holds operations, dependencies and evidence links, and decisions record the
 * outcomes. Status columns are plain strings that the count and latest-patch queries filter on.
 * Inserts use Room's default ABORT, so a repeated key throws.
 */
package com.galdedor.app.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.galdedor.app.core.database.entity.DraftEvidenceLinkEntity
import com.galdedor.app.core.database.entity.DraftOperationDependencyEntity
import com.galdedor.app.core.database.entity.DraftOperationEntity
import com.galdedor.app.core.database.entity.DraftPatchEntity
import com.galdedor.app.core.database.entity.ReviewDecisionEntity
import com.galdedor.app.core.database.entity.ReviewSessionEntity
import com.galdedor.app.core.database.entity.ReviewSessionEvidenceEntity
import com.galdedor.app.core.database.entity.ReviewSessionPatchEntity

@Dao
interface ReviewDao {
    // text is null when the fragment no longer exists.
    @Query(
        """
        SELECT se.evidence_id AS evidenceId, f.text AS text
        FROM review_session_evidence se
        LEFT JOIN evidence_fragments f ON f.fragment_id = se.evidence_id
        WHERE se.session_id = :sessionId
        ORDER BY f.imported_at_epoch_millis ASC
    """
    )
    /**
     * Rows whose fragment is gone have a NULL import time, which SQLite sorts first in ascending
     * order; equal times have no tie-breaker.
     */
    suspend fun getSessionEvidence(sessionId: String): List<ReviewEvidenceRow>

    @Query("SELECT COUNT(*) FROM review_sessions")
    suspend fun countReviewSessions(): Int

    @Query("SELECT COUNT(*) FROM draft_patches")
    suspend fun countDraftPatches(): Int

    /**
     * Uses the same status set as getLatestReviewablePatch, so the two must change together.
     */
    @Query("SELECT COUNT(*) FROM draft_patches WHERE status IN ('granite_validated', 'blocked')")
    suspend fun countPendingPatches(): Int

    @Query("SELECT COUNT(*) FROM draft_operations")
    suspend fun countDraftOperations(): Int

    /**
     * Counts every operation of the patch, with no status filter.
     */
    @Query("SELECT COUNT(*) FROM draft_operations WHERE patch_id = :patchId")
    suspend fun countReviewableOperations(patchId: String): Int

    @Query("SELECT COUNT(*) FROM review_decisions")
    suspend fun countReviewDecisions(): Int

    /**
     * With no ORDER BY, a key shared by several sessions yields any one of them.
     */
    @Query("SELECT * FROM review_sessions WHERE period_key = :periodKey LIMIT 1")
    suspend fun getSessionByPeriodKey(periodKey: String): ReviewSessionEntity?

    @Insert
    suspend fun insertSession(value: ReviewSessionEntity)

    /**
     * Matches by primary key, so a session that was never inserted is not written.
     */
    @Update
    suspend fun updateSession(value: ReviewSessionEntity)

    @Insert
    suspend fun insertPatch(value: DraftPatchEntity)

    @Insert
    suspend fun insertOperation(value: DraftOperationEntity)

    @Insert
    suspend fun insertDependency(value: DraftOperationDependencyEntity)

    @Insert
    suspend fun insertEvidenceLink(value: DraftEvidenceLinkEntity)

    @Insert
    suspend fun insertDecision(value: ReviewDecisionEntity)

    @Query("SELECT * FROM review_decisions WHERE decision_id = :decisionId LIMIT 1")
    suspend fun getDecision(decisionId: String): ReviewDecisionEntity?

    @Query("UPDATE draft_operations SET fields_json = :fieldsJson WHERE operation_id = :operationId")
    suspend fun updateOperationFields(operationId: String, fieldsJson: String): Int

    /**
     * Returns the number of rows changed, so 0 means the operation id was not found.
     */
    @Query("UPDATE draft_operations SET status = :status WHERE operation_id = :operationId")
    suspend fun updateOperationStatus(operationId: String, status: String): Int

    @Query("UPDATE draft_patches SET status = :status WHERE patch_id = :patchId")
    suspend fun updatePatchStatus(patchId: String, status: String): Int

    @Query("SELECT status FROM draft_patches WHERE patch_id = :patchId LIMIT 1")
    suspend fun getPatchStatus(patchId: String): String?

    @Query("SELECT * FROM draft_patches WHERE patch_id = :patchId LIMIT 1")
    suspend fun getPatch(patchId: String): DraftPatchEntity?

    @Query("SELECT * FROM draft_operations WHERE patch_id = :patchId ORDER BY operation_id ASC")
    suspend fun getPatchOperations(patchId: String): List<DraftOperationEntity>

    /**
     * This query and getPatchEvidenceLinks have no ORDER BY, so callers must not rely on row
     * order.
     */
    @Query("SELECT * FROM draft_operation_dependencies WHERE patch_id = :patchId")
    suspend fun getPatchDependencies(patchId: String): List<DraftOperationDependencyEntity>

    @Query("SELECT * FROM draft_evidence_links WHERE patch_id = :patchId")
    suspend fun getPatchEvidenceLinks(patchId: String): List<DraftEvidenceLinkEntity>

    /**
     * Picks the newest reviewable patch, and the larger patch_id wins a timestamp tie.
     */
    @Query("SELECT * FROM draft_patches WHERE status IN ('granite_validated', 'blocked') ORDER BY created_at_epoch_millis DESC, patch_id DESC LIMIT 1")
    suspend fun getLatestReviewablePatch(): DraftPatchEntity?

    @Query("SELECT DISTINCT patch_id FROM draft_evidence_links WHERE evidence_id IN (:evidenceIds)")
    suspend fun getPatchIdsForEvidence(evidenceIds: List<String>): List<String>

    /**
     * Collects the draft ids used by the operations of all other patches and leaves out the
     * excluded patch's own ids. Rows with a NULL patch_id fail the != test and are left out too.
     */
    @Query("SELECT DISTINCT draft_id FROM draft_operations WHERE patch_id != :excludedPatchId")
    suspend fun getReservedDraftIds(excludedPatchId: String): List<String>

    /**
     * Clears the session's evidence so it can be rebuilt with insertSessionEvidence. Nothing here
     * opens a transaction, so a failure between the two calls leaves the session with no evidence.
     */
    @Query("DELETE FROM review_session_evidence WHERE session_id = :sessionId")
    suspend fun deleteSessionEvidence(sessionId: String): Int

    @Query("SELECT evidence_id FROM review_session_evidence WHERE session_id = :sessionId")
    suspend fun getSessionEvidenceIds(sessionId: String): List<String>

    /**
     * Removes draft links for these ids in every patch, and an empty list matches nothing.
     */
    @Query("DELETE FROM draft_evidence_links WHERE evidence_id IN (:evidenceIds)")
    suspend fun deleteEvidenceLinks(evidenceIds: List<String>): Int

    /**
     * DISTINCT drops repeated join rows, and the ascending order keeps the list stable.
     */
    @Query("SELECT DISTINCT patch_id FROM review_session_patches WHERE session_id = :sessionId ORDER BY patch_id ASC")
    suspend fun getSessionPatchIds(sessionId: String): List<String>

    @Query("DELETE FROM draft_patches WHERE patch_id = :patchId")
    suspend fun deletePatch(patchId: String): Int

    @Query("SELECT * FROM review_sessions WHERE session_id = :sessionId LIMIT 1")
    suspend fun getSession(sessionId: String): ReviewSessionEntity?

    @Insert
    suspend fun insertSessionEvidence(value: ReviewSessionEvidenceEntity)

    @Insert
    suspend fun insertSessionPatch(value: ReviewSessionPatchEntity)

    @Query(
        """
        SELECT fragment_id AS fragmentId,
               source_id AS sourceId,
               ordinal,
               text,
               imported_at_epoch_millis AS importedAtEpochMillis
        FROM evidence_fragments
        WHERE imported_at_epoch_millis >= :periodStartEpochMillis
          AND imported_at_epoch_millis < :periodEndEpochMillis
        ORDER BY imported_at_epoch_millis ASC
    """
    )
    /**
     * Selects fragments in the half-open range [start, end). With start 0 and end 604800000, one
     * week in milliseconds, a fragment imported at exactly 604800000 belongs to the next period.
     */
    suspend fun getWeeklyEvidenceCandidates(
        periodStartEpochMillis: Long,
        periodEndEpochMillis: Long
    ): List<WeeklyEvidenceCandidateRow>
}
