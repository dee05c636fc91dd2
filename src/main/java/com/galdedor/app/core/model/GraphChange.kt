/*
 * Records one operation on a graph record within a graph revision, with changed field names,
 * evidence ids added and removed, and nullable record revisions before and after.
 */
package com.galdedor.app.core.model

import java.time.Instant
import java.util.UUID

data class GraphChange(
    val changeId: UUID,
    val graphRevision: Long,
    val operationType: DraftOperationType,
    val recordId: UUID,
    val recordType: String,
    val changedFieldNames: Set<String>,
    val addedEvidenceIds: Set<UUID>,
    val removedEvidenceIds: Set<UUID>,
    val revisionBefore: Long?,
    val revisionAfter: Long?,
    val decisionId: UUID,
    val createdAt: Instant
)
