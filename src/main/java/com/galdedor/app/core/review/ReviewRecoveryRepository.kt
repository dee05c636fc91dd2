/*
 * Handles recovery when review drafts or source material are deleted, and resolves graph entities
 * left without evidence. Source deletion stages the raw file, does all database work in one
 * transaction, and only then commits the staged file, rolling it back if either step throws. When
 * evidence goes away, markUnsupported writes a new entity revision marked unsupported.
 * retainUnsupportedEntity or declineRetention later resolves that entity. Every graph write takes
 * currentGraphRevision plus one, shares one decision id per call, and logs GraphChangeEntity rows
 * built by recoveryChange.
 */
package com.galdedor.app.core.review

import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity
import com.galdedor.app.core.files.PrivateSourceStore
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.UUID

/**
 * The clock and id generator are injectable, so timestamps and decision or change ids can be fixed
 * in tests.
 */
class ReviewRecoveryRepository(
    private val database: BecomingDatabase,
    private val sourceStore: PrivateSourceStore,
    private val now: () -> Instant = { Instant.now() },
    private val newId: () -> UUID = { UUID.randomUUID() },
) {
    // Returns false when no patch row exists, and throws IllegalStateException when the status is
    // outside REVIEWABLE_PATCH_STATUSES. Comments are deleted before the patch, and the result is
    // true only when exactly one patch row was removed.
    suspend fun deletePureDraft(patchId: UUID): Boolean = database.withTransaction {
        val status = database.reviewDao().getPatchStatus(patchId.toString()) ?: return@withTransaction false
        check(status in REVIEWABLE_PATCH_STATUSES) { "RECOVERY_PATCH_NOT_PURE_DRAFT" }
        database.evidenceDao().deleteCommentsForPatch(patchId.toString())
        database.reviewDao().deletePatch(patchId.toString()) == 1
    }

    // Returns which drafts were dropped and which entities became unsupported. Any exception rolls
    // back the transaction and restores the staged file before it is rethrown.
    suspend fun deleteSourceWithRecovery(sourceId: UUID): SourceDeletionResult {
        // The file is only staged; it is committed after the database changes succeed, otherwise rolled back.
        val stagedFile = sourceStore.stageDelete(sourceId)
        val result = try {
            database.withTransaction {
                val fragmentIds = database.evidenceDao().getFragmentIdsForSource(sourceId.toString())
                // An empty fragment list skips every DAO call keyed by fragment ids, so a source
                // without fragments only has its own row deleted.
                val draftIds = if (fragmentIds.isEmpty()) emptyList() else database.reviewDao().getPatchIdsForEvidence(fragmentIds)
                val deletedDrafts = linkedSetOf<UUID>()
                draftIds.forEach { patchId ->
                    val status = database.reviewDao().getPatchStatus(patchId)
                    // A null status is not in the set. Such patches, and patches in any other
                    // status, are kept, and only their evidence links are dropped at the next
                    // step.
                    if (status in REVIEWABLE_PATCH_STATUSES) {
                        database.evidenceDao().deleteCommentsForPatch(patchId)
                        check(database.reviewDao().deletePatch(patchId) == 1) { "RECOVERY_DRAFT_DELETE_FAILED" }
                        deletedDrafts.add(UUID.fromString(patchId))
                    }
                }
                if (fragmentIds.isNotEmpty()) database.reviewDao().deleteEvidenceLinks(fragmentIds)
                // Affected entities are read while their graph evidence links still exist.
                // markUnsupported needs those links to split removed from kept evidence, so the
                // links are deleted only afterwards.
                val affected = if (fragmentIds.isEmpty()) emptyList() else database.graphDao().getActiveEntitiesForEvidence(fragmentIds)
                if (affected.isNotEmpty()) markUnsupported(affected, fragmentIds)
                if (fragmentIds.isNotEmpty()) database.graphDao().deleteEvidenceLinks(fragmentIds)
                // Anything other than exactly one deleted source row throws, which undoes every
                // change made in this transaction.
                check(database.evidenceDao().deleteSource(sourceId.toString()) == 1) { "RECOVERY_SOURCE_DELETE_FAILED" }
                SourceDeletionResult(
                    sourceId = sourceId,
                    unsupportedEntityIds = affected.mapTo(linkedSetOf()) { UUID.fromString(it.entityId) },
                    removedDraftPatchIds = deletedDrafts,
                    rawFileRemoved = true,
                )
            }
        } catch (error: Exception) {
            // If the file cannot be restored, the IllegalStateException from check replaces the
            // original error.
            check(stagedFile.rollback()) { "RECOVERY_SOURCE_ROLLBACK_FAILED" }
            throw error
        }
        return try {
            // The database changes are already committed here. rawFileRemoved is false when the
            // staged file could not be committed.
            result.copy(rawFileRemoved = stagedFile.commit())
        } catch (error: Exception) {
            // A rollback here can only restore the file, because the database transaction has
            // already committed.
            check(stagedFile.rollback()) { "RECOVERY_SOURCE_ROLLBACK_FAILED" }
            throw error
        }
    }

    suspend fun retainUnsupportedEntity(entityId: UUID): Long = database.withTransaction {
        val dao = database.graphDao()
        val baseRevision = dao.getHeadRevision(entityId.toString()) ?: error("RECOVERY_ENTITY_MISSING")
        val current = dao.getEntityRevision(entityId.toString(), baseRevision) ?: error("RECOVERY_ENTITY_MISSING")
        check(current.provenanceStatus == STATUS_UNSUPPORTED) { "RECOVERY_ENTITY_NOT_UNSUPPORTED" }
        // Example: head revision 3 and graph revision 10 give entity revision 4 and graph revision
        // 11, whose previous is 10.
        val revision = baseRevision + 1L
        val graphRevision = dao.currentGraphRevision() + 1L
        val timestamp = now().toEpochMilli()
        val decisionId = newId()
        dao.insertEntityRevision(current.copy(revision = revision, provenanceStatus = STATUS_USER_AUTHORED, createdAtEpochMillis = timestamp))
        // Evidence links that still exist are copied onto the new revision, so retaining keeps
        // them while the status becomes userAuthored.
        dao.getEntityEvidence(entityId.toString(), baseRevision).forEach { dao.insertEntityEvidence(it.copy(entityRevision = revision)) }
        dao.upsertHead(GraphHeadEntity(entityId.toString(), revision))
        dao.insertGraphRevision(GraphRevisionEntity(graphRevision, graphRevision.previous(), timestamp, decisionId.toString()))
        dao.insertGraphChange(
            recoveryChange(graphRevision, "retainWithoutEvidence", current, baseRevision, revision, decisionId, timestamp),
        )
        graphRevision
    }

    suspend fun declineRetention(entityId: UUID): Long = database.withTransaction {
        val dao = database.graphDao()
        val baseRevision = dao.getHeadRevision(entityId.toString()) ?: error("RECOVERY_ENTITY_MISSING")
        val current = dao.getEntityRevision(entityId.toString(), baseRevision) ?: error("RECOVERY_ENTITY_MISSING")
        check(current.provenanceStatus == STATUS_UNSUPPORTED) { "RECOVERY_ENTITY_NOT_UNSUPPORTED" }
        val graphRevision = dao.currentGraphRevision() + 1L
        val timestamp = now().toEpochMilli()
        val decisionId = newId()
        // Declining writes no new entity revision. It only removes the head row and logs a change
        // whose revisionAfter is null.
        check(dao.deleteHead(entityId.toString()) == 1) { "RECOVERY_HEAD_DELETE_FAILED" }
        dao.insertGraphRevision(GraphRevisionEntity(graphRevision, graphRevision.previous(), timestamp, decisionId.toString()))
        dao.insertGraphChange(
            recoveryChange(graphRevision, "removeUnsupported", current, baseRevision, null, decisionId, timestamp),
        )
        graphRevision
    }

    private suspend fun markUnsupported(
        affected: List<GraphEntityRevisionEntity>,
        deletedEvidenceIds: List<String>,
    ) {
        val dao = database.graphDao()
        // All affected entities share one graph revision, timestamp and decision id, so a single
        // source deletion shows up as one graph step.
        val graphRevision = dao.currentGraphRevision() + 1L
        val timestamp = now().toEpochMilli()
        val decisionId = newId()
        affected.forEach { current ->
            val links = dao.getEntityEvidence(current.entityId, current.revision)
            val evidenceIds = links.map { it.evidenceId }
            // Only the ids belonging to the deleted source are recorded. Other evidence on the
            // entity is not listed as removed, and its links carry over to the new revision.
            val removedIds = evidenceIds.filter { it in deletedEvidenceIds }
            val revision = current.revision + 1L
            dao.insertEntityRevision(current.copy(revision = revision, provenanceStatus = STATUS_UNSUPPORTED, createdAtEpochMillis = timestamp))
            // With links to evidence A and B, deleting A's source gives removedIds [A] and copies
            // only B's link to the new revision.
            links.filter { it.evidenceId !in deletedEvidenceIds }.forEach { dao.insertEntityEvidence(it.copy(entityRevision = revision)) }
            dao.upsertHead(GraphHeadEntity(current.entityId, revision))
            dao.insertGraphChange(
                recoveryChange(graphRevision, "evidenceRemoved", current, current.revision, revision, decisionId, timestamp, removedIds),
            )
        }
        // The graph revision row is written once, after all change rows that point to it.
        dao.insertGraphRevision(GraphRevisionEntity(graphRevision, graphRevision.previous(), timestamp, decisionId.toString()))
    }

    // Every change lists only provenanceStatus as the changed field and records no added evidence.
    // Removed ids are sorted, so the same set of ids always produces the same JSON.
    private fun recoveryChange(
        graphRevision: Long,
        operationType: String,
        current: GraphEntityRevisionEntity,
        revisionBefore: Long?,
        revisionAfter: Long?,
        decisionId: UUID,
        timestamp: Long,
        removedEvidenceIds: List<String> = emptyList(),
    ) = GraphChangeEntity(
        changeId = newId().toString(),
        graphRevision = graphRevision,
        operationType = operationType,
        recordId = current.entityId,
        recordType = current.nodeType,
        changedFieldNamesJson = Json.encodeToString(listOf("provenanceStatus")),
        addedEvidenceIdsJson = "[]",
        removedEvidenceIdsJson = Json.encodeToString(removedEvidenceIds.sorted()),
        revisionBefore = revisionBefore,
        revisionAfter = revisionAfter,
        decisionId = decisionId.toString(),
        createdAtEpochMillis = timestamp,
    )

    // The revision before this one, or null when this is the first revision.
    private fun Long.previous() = (this - 1L).takeIf { it > 0L }

    private companion object {
        const val STATUS_UNSUPPORTED = "unsupported"
        const val STATUS_USER_AUTHORED = "userAuthored"
        /**
         * Only drafts in these statuses can be deleted by either deletePureDraft or source
         * deletion.
         */
        val REVIEWABLE_PATCH_STATUSES = setOf("pending", "in_review")
    }
}
