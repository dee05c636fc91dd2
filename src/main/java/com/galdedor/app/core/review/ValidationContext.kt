package com.galdedor.app.core.review

import com.galdedor.app.core.model.GraphEdgeType
import com.galdedor.app.core.model.GraphNodeType
import java.util.UUID

/** Graph and request state needed to validate a batch of drafts. */
data class ValidationContext(
    val graphRevision: Long,
    val activeEntityRevisions: Map<UUID, Long>,
    val activeNodeTypes: Map<UUID, GraphNodeType>,
    val acceptedEvidenceIds: Set<UUID>,
    val requestEvidenceIds: Set<UUID>,
    val requestSnapshotHashes: Set<String>,
    val reservedDraftIds: Set<UUID>,
    val allowedNodeTypes: Set<GraphNodeType>,
    val allowedEdgeTypes: Set<GraphEdgeType>,
)
