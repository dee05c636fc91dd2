/*
 * Validates a draft graph patch against a ValidationContext and gathers every distinct problem it
 * finds, up to MAX_ERRORS, rather than stopping at the first one. validate runs the patch-level
 * checks first: base revision, snapshot hashes and duplicate ids. It then checks each operation,
 * handing the target, edge-endpoint and merge-source checks to private helpers that receive its
 * local reject function. Last, it resolves the dependency closure over all operation ids, so
 * closure errors are reported too.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.model.DraftGraphPatch
import com.galdedor.app.core.model.DraftOperation
import com.galdedor.app.core.model.DraftOperationType
import com.galdedor.app.core.model.GraphNodeType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID

/** Checks a draft graph patch against a validation context and collects up to [MAX_ERRORS] distinct errors. */
class DraftGraphPatchValidator {
    fun validate(patch: DraftGraphPatch, context: ValidationContext): PatchValidationResult {
        // A LinkedHashSet keeps errors in discovery order and drops any error equal to one already
        // held.
        val errors = linkedSetOf<PatchValidationError>()

        // Once 64 errors are held, later rejections are dropped without notice. Patch-level checks
        // pass no operation, so their error carries a null operation id.
        fun reject(code: PatchValidationErrorCode, operation: DraftOperation? = null) {
            if (errors.size < MAX_ERRORS) {
                errors += PatchValidationError(code, operation?.draftOperationId)
            }
        }

        if (patch.baseGraphRevision != context.graphRevision) {
            reject(PatchValidationErrorCode.PATCH_STALE_GRAPH)
        }
        if (patch.sourceSnapshotHashes != context.requestSnapshotHashes) {
            reject(PatchValidationErrorCode.PATCH_SNAPSHOT_MISMATCH)
        }

        val operationIds = patch.operations.map { it.draftOperationId }
        val draftEntityIds = patch.operations.mapNotNull { it.draftEntityId }
        // Operations with a null draftEntityId are left out of the entity-id count. However many
        // duplicates there are, only one PATCH_DUPLICATE_ID is recorded.
        if (
            operationIds.distinct().size != operationIds.size ||
            draftEntityIds.distinct().size != draftEntityIds.size
        ) {
            reject(PatchValidationErrorCode.PATCH_DUPLICATE_ID)
        }

        val operationIdSet = operationIds.toSet()
        val patchDraftIds = draftEntityIds.toSet()
        // These are ids a new draft entity may not reuse: active entities, reserved drafts, the
        // patch's own ids and any operation id in this patch. Draft entity ids are not in this
        // set, so a clash between two drafts is caught only by the duplicate check above.
        val occupiedIds = buildSet {
            addAll(context.activeEntityRevisions.keys)
            addAll(context.reservedDraftIds)
            add(patch.patchId)
            add(patch.operationId)
            addAll(operationIdSet)
        }

        patch.operations.forEach { operation ->
            if (operation.draftEntityId in occupiedIds) {
                reject(PatchValidationErrorCode.PATCH_ID_COLLISION, operation)
            }
            // A disallowed node type and a disallowed edge type on the same operation produce
            // equal errors, so only one is kept.
            operation.nodeType?.let { type ->
                if (type !in context.allowedNodeTypes) {
                    reject(PatchValidationErrorCode.PATCH_TYPE_NOT_ALLOWED, operation)
                }
            }
            operation.edgeType?.let { type ->
                if (type !in context.allowedEdgeTypes) {
                    reject(PatchValidationErrorCode.PATCH_TYPE_NOT_ALLOWED, operation)
                }
            }
            // Confidence must be finite and within 0.0..1.0 inclusive. For example, 1.0 passes,
            // while 1.01 and NaN are rejected.
            if (
                operation.confidence.isNaN() ||
                operation.confidence.isInfinite() ||
                operation.confidence !in 0.0..1.0
            ) {
                reject(PatchValidationErrorCode.PATCH_INVALID_CONFIDENCE, operation)
            }
            if (operation.supportingEvidenceIds.isEmpty()) {
                reject(PatchValidationErrorCode.PATCH_EVIDENCE_REQUIRED, operation)
            }
            if (operation.generatorContractVersion.isBlank()) {
                reject(PatchValidationErrorCode.PATCH_GENERATOR_VERSION_REQUIRED, operation)
            }
            (operation.supportingEvidenceIds + operation.contradictingEvidenceIds).forEach { id ->
                if (id !in context.acceptedEvidenceIds) {
                    // Each supporting and contradicting evidence id must be both accepted and part
                    // of this request. An id that fails both tests yields two different codes.
                    reject(PatchValidationErrorCode.PATCH_EVIDENCE_MISSING, operation)
                }
                if (id !in context.requestEvidenceIds) {
                    reject(PatchValidationErrorCode.PATCH_EVIDENCE_OUTSIDE_SNAPSHOT, operation)
                }
            }
            // A dependency must name a different operation in the same patch, so an operation that
            // lists itself counts as a missing dependency.
            operation.dependsOnDraftOperationIds.forEach { id ->
                if (id == operation.draftOperationId || id !in operationIdSet) {
                    reject(PatchValidationErrorCode.PATCH_DEPENDENCY_MISSING, operation)
                }
            }
            // The local reject matches the two-argument function type because the operation
            // argument is always supplied here.
            validateTarget(operation, context, ::reject)
            validateEdgeEndpoints(operation, context.activeEntityRevisions.keys, patchDraftIds, ::reject)
            validateMergeSources(operation, context, ::reject)
        }

        // The resolved closure is discarded here; this call is made only to surface a
        // DependencyClosureException code as a patch-level error.
        try {
            DependencyClosure.resolve(patch.operations, operationIdSet)
        } catch (error: DependencyClosureException) {
            reject(error.code)
        }

        // An empty error list means the patch passed every check.
        return PatchValidationResult(errors.toList())
    }

    private fun validateTarget(
        operation: DraftOperation,
        context: ValidationContext,
        reject: (PatchValidationErrorCode, DraftOperation) -> Unit,
    ) {
        // Only revision, merge and archive operations need a target. A missing target id and a
        // target that is not active both report PATCH_TARGET_MISSING and skip the remaining target
        // checks.
        if (operation.type !in TARGETED_OPERATIONS) return
        val targetId = operation.targetEntityId ?: return reject(PatchValidationErrorCode.PATCH_TARGET_MISSING, operation)
        val activeRevision = context.activeEntityRevisions[targetId]
            ?: return reject(PatchValidationErrorCode.PATCH_TARGET_MISSING, operation)
        // The revision must match exactly: a proposal based on revision 3 while the active
        // revision is 4 is stale.
        if (operation.targetEntityRevision != activeRevision) {
            reject(PatchValidationErrorCode.PATCH_STALE_TARGET, operation)
        }
        val activeType = context.activeNodeTypes[targetId]
        // A targeted operation with a null nodeType always mismatches, because activeType is
        // non-null at this point in the comparison.
        if (activeType == null || activeType != operation.nodeType) {
            reject(PatchValidationErrorCode.PATCH_TARGET_TYPE_MISMATCH, operation)
        }
    }

    private fun validateEdgeEndpoints(
        operation: DraftOperation,
        activeEntityIds: Set<UUID>,
        patchDraftIds: Set<UUID>,
        reject: (PatchValidationErrorCode, DraftOperation) -> Unit,
    ) {
        if (operation.type != DraftOperationType.CreateEdgeDraft) return
        // Each endpoint must be a JSON string that parses as a UUID and names an active entity or
        // a draft created in this patch. A missing field, a number or a malformed string all count
        // as a missing endpoint.
        listOf("fromEntityId", "toEntityId").forEach { fieldName ->
            val endpoint = (operation.proposedFields[fieldName] as? JsonPrimitive)
                ?.takeIf { it.isString }
                ?.content
                ?.let { raw -> runCatching { UUID.fromString(raw) }.getOrNull() }
            if (endpoint == null || (endpoint !in activeEntityIds && endpoint !in patchDraftIds)) {
                reject(PatchValidationErrorCode.PATCH_EDGE_ENDPOINT_MISSING, operation)
            }
        }
    }

    private fun validateMergeSources(
        operation: DraftOperation,
        context: ValidationContext,
        reject: (PatchValidationErrorCode, DraftOperation) -> Unit,
    ) {
        if (operation.type != DraftOperationType.ProposeMerge) return
        // If sourceEntityRevisions is absent or not an array, no merge-source check runs. Entries
        // that are not objects are skipped.
        val sources = operation.proposedFields["sourceEntityRevisions"] as? JsonArray ?: return
        sources.forEach { source ->
            val obj = source as? JsonObject ?: return@forEach
            val id = (obj["entityId"] as? JsonPrimitive)?.content?.let { raw ->
                runCatching { UUID.fromString(raw) }.getOrNull()
            }
            // Both "5" and 5 parse to 5. Unparseable or absent content gives null, which never
            // equals an active revision and so reports the source as stale.
            val revision = (obj["revision"] as? JsonPrimitive)?.content?.toLongOrNull()
            val activeRevision = id?.let(context.activeEntityRevisions::get)
            // An entityId that is malformed or not active is reported as a missing target.
            if (activeRevision == null) {
                reject(PatchValidationErrorCode.PATCH_TARGET_MISSING, operation)
            } else if (revision != activeRevision) {
                reject(PatchValidationErrorCode.PATCH_STALE_TARGET, operation)
            }
        }
    }

    private companion object {
        /**
         * This caps how many errors one validate call can return.
         */
        const val MAX_ERRORS = 64
        /**
         * These operation types must name an existing active target at a known revision.
         */
        val TARGETED_OPERATIONS = setOf(
            DraftOperationType.ProposeNodeRevision,
            DraftOperationType.ProposeMerge,
            DraftOperationType.ProposeArchive,
        )
    }
}
