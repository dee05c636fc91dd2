/*
 * Turns one applied draft operation into a GraphChange record: the changed field names, the
 * evidence added and removed against the previous revision, and the before and after revisions.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.model.DraftOperation
import com.galdedor.app.core.model.GraphChange
import java.time.Instant
import java.util.UUID

class RevisionDiffProjector {
    fun project(
        operation: DraftOperation,
        recordId: UUID,
        recordType: String,
        revisionBefore: Long?,
        revisionAfter: Long?,
        previousSupportingEvidenceIds: Set<UUID>,
        previousContradictingEvidenceIds: Set<UUID>,
        graphRevision: Long,
        decisionId: UUID,
        createdAt: Instant,
    ): GraphChange {
        // Supporting and contradicting ids are merged on both sides, so an id moved between the
        // two sets counts as neither added nor removed; for example, previous {a,b} and proposed
        // {b,c} give added {c} and removed {a}.
        val previousEvidenceIds = previousSupportingEvidenceIds + previousContradictingEvidenceIds
        val proposedEvidenceIds = operation.supportingEvidenceIds + operation.contradictingEvidenceIds
        return GraphChange(
            // Deterministic id derived from the decision and the draft operation.
            UUID.nameUUIDFromBytes("$decisionId:${operation.draftOperationId}".toByteArray()),
            graphRevision,
            operation.type,
            recordId,
            recordType,
            operation.proposedFields.keys
                .asSequence()
                .filterNot { it in STRUCTURAL_FIELDS }
                .take(MAX_CHANGED_FIELDS)
                .toSet(),
            proposedEvidenceIds - previousEvidenceIds,
            previousEvidenceIds - proposedEvidenceIds,
            revisionBefore,
            revisionAfter,
            decisionId,
            createdAt,
        )
    }

    private companion object {
        /**
         * The cap applies after structural fields are dropped, keeping the first 64 keys in
         * proposedFields order.
         */
        const val MAX_CHANGED_FIELDS = 64
        val STRUCTURAL_FIELDS = setOf("fromEntityId", "toEntityId", "sourceEntityRevisions", "exampleBoundary")
    }
}
