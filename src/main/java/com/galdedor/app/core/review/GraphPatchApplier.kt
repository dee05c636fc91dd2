/*
 * Writes an approved patch into the Room-backed graph in one database transaction, using a
 * GraphPatchWritePort for every read and write. apply checks the ReviewDecision against the patch,
 * then resolves the selected operations into dependency order. Inside the transaction it rechecks
 * the graph revision, the patch status and each target head, then writes revisions, heads, the
 * decision, the new graph revision, change rows and finally the patch status, signalling the port
 * after each stage. Failures come back as ApplyPatchResult values, while coroutine cancellation is
 * rethrown. The top-level helpers produce deterministic JSON from sorted lists and key-sorted
 * maps.
 */
package com.galdedor.app.core.review

import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEdgeHeadEntity
import com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity
import com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity
import com.galdedor.app.core.database.entity.ReviewDecisionEntity
import com.galdedor.app.core.model.ApplyPatchResult
import com.galdedor.app.core.model.DraftGraphPatch
import com.galdedor.app.core.model.DraftOperation
import com.galdedor.app.core.model.DraftOperationType
import com.galdedor.app.core.model.GraphChange
import com.galdedor.app.core.model.ReviewAction
import com.galdedor.app.core.model.ReviewDecision
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Throws if the field is absent, not a JSON primitive or not a UUID string. Inside apply's
 * transaction such a throw becomes PATCH_ATOMIC_WRITE_FAILED.
 */
internal fun Map<String, JsonElement>.uuid(name: String): UUID =
    UUID.fromString((this[name] as JsonPrimitive).content)

/**
 * Only the first character is lowercased, so CreateEdgeDraft becomes "createEdgeDraft".
 */
internal fun Enum<*>.wireName(): String = name.replaceFirstChar(Char::lowercaseChar)

/**
 * Sorting makes the same values encode to the same string whatever their input order: ["b","a"]
 * becomes ["a","b"]. Duplicates are kept.
 */
internal fun stringSetJson(values: Collection<String>): String =
    Json.encodeToString(values.sorted())

/**
 * Sorting uses the UUIDs' string forms, not UUID comparison order.
 */
internal fun uuidSetJson(values: Collection<UUID>): String =
    stringSetJson(values.map(UUID::toString))

/**
 * associate keeps the key-sorted order, so equal maps always encode to the same JSON object of
 * UUID string to revision.
 */
internal fun targetRevisionJson(values: Map<UUID, Long>): String =
    Json.encodeToString(values.entries.sortedBy { it.key.toString() }.associate { it.key.toString() to it.value })

/**
 * Applies one accepted patch atomically, or the user-narrowed subset during Partial Accept.
 *
 * Target revisions are rechecked at both the Patch base and immediately before writing, so a
 * conflict leaves every Entity, Edge, Change, Patch status and Graph Revision unchanged.
 */
class GraphPatchApplier private constructor(
    private val database: BecomingDatabase,
    private val writePort: GraphPatchWritePort,
    private val projector: RevisionDiffProjector,
) {
    // The public constructor uses the Room-backed write port.
    constructor(database: BecomingDatabase) :
        this(database, RoomGraphPatchWritePort(database), RevisionDiffProjector())

    // This constructor lets callers in the same module supply their own write port, for example
    // one that reacts to stage callbacks.
    internal constructor(database: BecomingDatabase, writePort: GraphPatchWritePort) :
        this(database, writePort, RevisionDiffProjector())

    suspend fun apply(
        patch: DraftGraphPatch,
        decision: ReviewDecision,
    ): ApplyPatchResult {
        // Decision problems are returned before any database access.
        validateDecision(patch, decision)?.let { return ApplyPatchResult.Rejected(it) }
        val selected = decision.approvedOperationIds.toSet()
        val closure = try {
            DependencyClosure.resolve(patch.operations, selected)
        } catch (error: DependencyClosureException) {
            return ApplyPatchResult.Rejected(error.code.name)
        }
        // If the selection leaves out operations it depends on, the apply is refused; the missing
        // dependencies are not added on the user's behalf.
        if (closure.requiredAdditionIds.isNotEmpty()) {
            return ApplyPatchResult.Rejected("PATCH_DEPENDENCY_SELECTION_INCOMPLETE")
        }
        val byId = patch.operations.associateBy { it.draftOperationId }
        // orderedOperationIds fixes the write order, so dependencies are written before the
        // operations that need them.
        val operations = closure.orderedOperationIds.map { byId.getValue(it) }
        return try {
            database.withTransaction {
                // The base revision is rechecked inside the transaction, so a patch applied by
                // someone else since validation turns into RevisionConflict.
                val currentRevision = writePort.currentGraphRevision()
                if (currentRevision != patch.baseGraphRevision) {
                    throw GraphRevisionConflict(currentRevision)
                }
                val status = writePort.patchStatus(patch.patchId.toString())
                // A patch that is not waiting for review ('pending' or 'in_review', as the review
                // queries count it) fails check() with IllegalStateException. That reaches the
                // generic catch and is reported as PATCH_ATOMIC_WRITE_FAILED, not as a conflict.
                check(status in REVIEWABLE_STATUSES) { "Patch is not reviewable" }
                // Any exception inside withTransaction, including one thrown from a stage
                // callback, rolls back every write made in this block.
                writePort.onStageCompleted(GraphPatchWriteStage.BASE_REVISION_RECHECK)
                // A target head that has moved since the patch was drafted aborts the whole apply.
                recheckTargets(operations)
                writePort.onStageCompleted(GraphPatchWriteStage.TARGET_REVISION_RECHECK)

                // Every revision row, the change rows and the decision share this number: a
                // current revision of 7 gives 8.
                val resultingRevision = currentRevision + 1L
                // All revision rows are written before any head is moved.
                val applied = operations.map { prepareAndWrite(it, decision, resultingRevision) }
                writePort.onStageCompleted(GraphPatchWriteStage.REVISION_WRITES)
                applied.forEach { updateHead(it) }
                writePort.onStageCompleted(GraphPatchWriteStage.HEAD_UPDATES)
                writePort.insertReviewDecision(decision.toEntity(resultingRevision))
                writePort.onStageCompleted(GraphPatchWriteStage.REVIEW_DECISION_WRITE)

                // previousGraphRevision is null when the current revision is 0, which is the first
                // applied patch.
                writePort.insertGraphRevision(
                    GraphRevisionEntity(
                        graphRevision = resultingRevision,
                        previousGraphRevision = currentRevision.takeIf { it > 0L },
                        createdAtEpochMillis = decision.decidedAt.toEpochMilli(),
                        decisionId = decision.decisionId.toString(),
                    ),
                )
                writePort.onStageCompleted(GraphPatchWriteStage.GRAPH_REVISION_WRITE)
                applied.map { it.change }.forEach {
                    writePort.insertGraphChange(it.toEntity())
                }
                writePort.onStageCompleted(GraphPatchWriteStage.GRAPH_CHANGE_WRITES)
                // The patch is marked applied last, inside the same transaction as the graph
                // writes.
                writePort.updatePatchStatus(patch.patchId.toString(), STATUS_APPLIED)
                ApplyPatchResult.Applied(resultingRevision)
            }
        } catch (conflict: GraphRevisionConflict) {
            ApplyPatchResult.RevisionConflict(conflict.currentRevision)
        } catch (_: TargetRevisionConflict) {
            ApplyPatchResult.Rejected("PATCH_STALE_TARGET")
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it never becomes a rejection. This catch must stay above
            // the generic Exception catch.
            throw error
        } catch (_: Exception) {
            // Every other failure ends here after rollback, including a non-reviewable status,
            // requireNotNull and parse errors.
            ApplyPatchResult.Rejected("PATCH_ATOMIC_WRITE_FAILED")
        }
    }

    // Returns the first failing code, or null when the decision fits the patch.
    private fun validateDecision(patch: DraftGraphPatch, decision: ReviewDecision): String? {
        if (decision.patchId != patch.patchId || decision.baseGraphRevision != patch.baseGraphRevision) {
            return "PATCH_DECISION_MISMATCH"
        }
        if (decision.action !in APPLY_ACTIONS) return "PATCH_ACTION_NOT_APPLICABLE"
        // resultingGraphRevision is optional, but when present it must be exactly the base
        // revision plus one.
        if (decision.resultingGraphRevision != null &&
            decision.resultingGraphRevision != patch.baseGraphRevision + 1L
        ) {
            return "PATCH_DECISION_MISMATCH"
        }
        // The selection must be non-empty and free of repeated ids.
        if (decision.approvedOperationIds.isEmpty() ||
            decision.approvedOperationIds.toSet().size != decision.approvedOperationIds.size
        ) return "PATCH_SELECTION_INVALID"
        if (decision.approvedOperationIds.any { id -> patch.operations.none { it.draftOperationId == id } }) {
            return "PATCH_SELECTION_INVALID"
        }
        // Every selected operation with a target must carry a target revision.
        val targeted = patch.operations.filter {
            it.draftOperationId in decision.approvedOperationIds && it.targetEntityId != null
        }
        if (targeted.any { it.targetEntityRevision == null }) {
            return "PATCH_DECISION_TARGETS_MISMATCH"
        }
        val expectedTargets = targeted
            .associate { requireNotNull(it.targetEntityId) to requireNotNull(it.targetEntityRevision) }
        // The decision must list exactly these targets and revisions. For example, selecting one
        // operation that targets X at revision 3 requires targetRevisions to be {X: 3} and nothing
        // more.
        if (decision.targetRevisions != expectedTargets) return "PATCH_DECISION_TARGETS_MISMATCH"
        return null
    }

    // Operations without a target are skipped. A missing head returns null, which never equals the
    // non-null target revision already required.
    private suspend fun recheckTargets(operations: List<DraftOperation>) {
        operations.forEach { operation ->
            val target = operation.targetEntityId ?: return@forEach
            if (writePort.entityHeadRevision(target.toString()) != operation.targetEntityRevision) {
                throw TargetRevisionConflict()
            }
        }
    }

    private suspend fun prepareAndWrite(
        operation: DraftOperation,
        decision: ReviewDecision,
        graphRevision: Long,
    ): AppliedOperation = when (operation.type) {
        DraftOperationType.CreateEdgeDraft -> writeEdge(operation, decision, graphRevision)
        else -> writeNode(operation, decision, graphRevision)
    }

    private suspend fun writeNode(
        operation: DraftOperation,
        decision: ReviewDecision,
        graphRevision: Long,
    ): AppliedOperation {
        // A revision, merge or archive operation rewrites its target; a new node uses its draft
        // id. If both ids are null this throws, and apply reports PATCH_ATOMIC_WRITE_FAILED.
        val recordId = requireNotNull(operation.targetEntityId ?: operation.draftEntityId)
        val before = operation.targetEntityRevision
        // A target at revision 4 gets revision 5, and a new node gets revision 1.
        val after = (before ?: 0L) + 1L
        // If the row for the base revision is missing, the target is treated as stale.
        val previousRevision = before?.let {
            writePort.entityRevision(recordId.toString(), it)
                ?: throw TargetRevisionConflict()
        }
        // The prior revision's evidence is split by role so the projector can work out which
        // evidence ids were added and which removed.
        val previousEvidence = before?.let { writePort.entityEvidence(recordId.toString(), it) }
            ?: emptyList()
        val previousSupporting = previousEvidence
            .filter { it.role == EVIDENCE_SUPPORTING }
            .map { UUID.fromString(it.evidenceId) }
            .toSet()
        val previousContradicting = previousEvidence
            .filter { it.role == EVIDENCE_CONTRADICTING }
            .map { UUID.fromString(it.evidenceId) }
            .toSet()
        val fields = mergeFields(previousRevision?.fieldsJson, operation)
        val recordType = requireNotNull(operation.nodeType).wireName()
        // Archiving takes precedence over editing. Either an archive operation or an archive
        // decision gives "archived", then EDIT gives "userEdited", and anything else gives
        // "accepted".
        val provenance = if (operation.type == DraftOperationType.ProposeArchive ||
            decision.action == ReviewAction.ARCHIVE
        ) {
            "archived"
        } else if (decision.action == ReviewAction.EDIT) {
            "userEdited"
        } else {
            "accepted"
        }
        writePort.insertEntityRevision(
            GraphEntityRevisionEntity(
                entityId = recordId.toString(),
                revision = after,
                nodeType = recordType,
                fieldsJson = JSON.encodeToString(JsonObject.serializer(), fields),
                provenanceStatus = provenance,
                createdAtEpochMillis = decision.decidedAt.toEpochMilli(),
            ),
        )
        // Evidence rows for the new revision come only from the operation. Evidence from the prior
        // revision that the operation does not list again is absent from the new revision.
        operation.supportingEvidenceIds.forEach { evidenceId ->
            writePort.insertEntityEvidence(
                GraphEntityEvidenceEntity(
                    entityId = recordId.toString(),
                    entityRevision = after,
                    evidenceId = evidenceId.toString(),
                    role = EVIDENCE_SUPPORTING,
                ),
            )
        }
        operation.contradictingEvidenceIds.forEach { evidenceId ->
            writePort.insertEntityEvidence(
                GraphEntityEvidenceEntity(
                    entityId = recordId.toString(),
                    entityRevision = after,
                    evidenceId = evidenceId.toString(),
                    role = EVIDENCE_CONTRADICTING,
                ),
            )
        }
        // The change record compares the before and after revisions, including evidence, and is
        // stamped with the new graph revision and decision.
        val change = projector.project(
            operation = operation,
            recordId = recordId,
            recordType = recordType,
            revisionBefore = before,
            revisionAfter = after,
            previousSupportingEvidenceIds = previousSupporting,
            previousContradictingEvidenceIds = previousContradicting,
            graphRevision = graphRevision,
            decisionId = decision.decisionId,
            createdAt = decision.decidedAt,
        )
        return AppliedOperation(recordId, edge = false, revisionAfter = after, change = change)
    }

    private suspend fun writeEdge(
        operation: DraftOperation,
        decision: ReviewDecision,
        graphRevision: Long,
    ): AppliedOperation {
        // Edges are always new here: revision 1, no prior revision and no prior evidence. No
        // evidence rows are written for edges.
        val edgeId = requireNotNull(operation.draftEntityId)
        val source = operation.proposedFields.uuid("fromEntityId")
        val target = operation.proposedFields.uuid("toEntityId")
        // The endpoints are stored as their own columns, so they and the other structural keys are
        // left out of the stored fields.
        val fields = JsonObject(operation.proposedFields.filterKeys { it !in STRUCTURAL_FIELDS })
        val recordType = requireNotNull(operation.edgeType).wireName()
        writePort.insertEdgeRevision(
            GraphEdgeRevisionEntity(
                edgeId = edgeId.toString(),
                revision = 1L,
                edgeType = recordType,
                fromEntityId = source.toString(),
                toEntityId = target.toString(),
                fieldsJson = JSON.encodeToString(JsonObject.serializer(), fields),
                provenanceStatus = if (decision.action == ReviewAction.EDIT) {
                    "userEdited"
                } else {
                    "accepted"
                },
                createdAtEpochMillis = decision.decidedAt.toEpochMilli(),
            ),
        )
        val change = projector.project(
            operation = operation,
            recordId = edgeId,
            recordType = recordType,
            revisionBefore = null,
            revisionAfter = 1L,
            previousSupportingEvidenceIds = emptySet(),
            previousContradictingEvidenceIds = emptySet(),
            graphRevision = graphRevision,
            decisionId = decision.decisionId,
            createdAt = decision.decidedAt,
        )
        return AppliedOperation(edgeId, edge = true, revisionAfter = 1L, change = change)
    }

    // Points the edge or entity head at the revision just written. It runs only after every
    // revision row exists.
    private suspend fun updateHead(applied: AppliedOperation) {
        if (applied.edge) {
            writePort.upsertEdgeHead(
                GraphEdgeHeadEntity(applied.recordId.toString(), applied.revisionAfter),
            )
        } else {
            writePort.upsertEntityHead(
                GraphHeadEntity(applied.recordId.toString(), applied.revisionAfter),
            )
        }
    }

    // The proposed fields overlay the previous ones, and the proposal wins on shared keys. For
    // example, {"title":"A","note":"x"} plus {"title":"B"} gives {"title":"B","note":"x"}.
    // Structural keys and archiveReason are never stored.
    private fun mergeFields(
        previousFieldsJson: String?,
        operation: DraftOperation,
    ): JsonObject {
        val previous = previousFieldsJson
            ?.let { JSON.parseToJsonElement(it).jsonObject }
            ?: emptyMap()
        val patch = operation.proposedFields.filterKeys {
            it !in STRUCTURAL_FIELDS && it != "archiveReason"
        }
        return JsonObject(previous + patch)
    }

    // The decision row records the base revision as before and the new revision as after. The
    // action is stored by its enum name, not its wire name.
    private fun ReviewDecision.toEntity(resultingRevision: Long): ReviewDecisionEntity =
        ReviewDecisionEntity(
            decisionId = decisionId.toString(),
            patchId = patchId.toString(),
            graphRevisionBefore = baseGraphRevision,
            graphRevisionAfter = resultingRevision,
            decisionType = action.name,
            selectedOperationIdsJson = uuidSetJson(approvedOperationIds),
            targetRevisionsJson = targetRevisionJson(targetRevisions),
            editedFieldNamesJson = stringSetJson(editedFieldNames),
            userReason = userReason,
            createdAtEpochMillis = decidedAt.toEpochMilli(),
        )

    // The operation type is stored in wire form, and the id sets as sorted JSON lists.
    private fun GraphChange.toEntity(): GraphChangeEntity = GraphChangeEntity(
        changeId = changeId.toString(),
        graphRevision = graphRevision,
        operationType = operationType.wireName(),
        recordId = recordId.toString(),
        recordType = recordType,
        changedFieldNamesJson = stringSetJson(changedFieldNames),
        addedEvidenceIdsJson = uuidSetJson(addedEvidenceIds),
        removedEvidenceIdsJson = uuidSetJson(removedEvidenceIds),
        revisionBefore = revisionBefore,
        revisionAfter = revisionAfter,
        decisionId = decisionId.toString(),
        createdAtEpochMillis = createdAt.toEpochMilli(),
    )

    // Carries what the head updates and change-row writes need once the revision rows are written.
    private data class AppliedOperation(
        val recordId: UUID,
        val edge: Boolean,
        val revisionAfter: Long,
        val change: GraphChange,
    )

    // Both exception types exist only to leave the transaction; apply catches them and maps them
    // to results.
    private class TargetRevisionConflict : RuntimeException()
    private class GraphRevisionConflict(val currentRevision: Long) : RuntimeException()

    private companion object {
        // Only patches in one of these statuses may be applied.
        val REVIEWABLE_STATUSES = setOf("pending", "in_review")
        const val STATUS_APPLIED = "applied"
        const val EVIDENCE_SUPPORTING = "supporting"
        const val EVIDENCE_CONTRADICTING = "contradicting"

        // encodeDefaults writes default-valued properties into stored JSON as well.
        private val JSON = Json { encodeDefaults = true }
        private val APPLY_ACTIONS = setOf(
            ReviewAction.ACCEPT,
            ReviewAction.EDIT,
            ReviewAction.ARCHIVE,
        )
        // These proposed-field keys describe structure rather than content and are never copied
        // into stored fields.
        private val STRUCTURAL_FIELDS = setOf(
            "fromEntityId",
            "toEntityId",
            "sourceEntityRevisions",
            "exampleBoundary",
        )
    }
}
