/*
 * Holds one proposed change as a serializable value: operation type, optional node or edge type,
 * target entity and revision, proposed fields as raw JSON, evidence and dependency ids, confidence
 * and rationale.
 */
package com.galdedor.app.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import java.util.UUID

/**
 * Every UUID, including the elements of the three id sets, is encoded with UuidSerializer.
 */
@Serializable
data class DraftOperation(
    @Serializable(with = UuidSerializer::class) val draftOperationId: UUID,
    val type: DraftOperationType,
    @Serializable(with = UuidSerializer::class) val draftEntityId: UUID?,
    val nodeType: GraphNodeType?,
    val edgeType: GraphEdgeType?,
    @Serializable(with = UuidSerializer::class) val targetEntityId: UUID?,
    val targetEntityRevision: Long?,
    val proposedFields: Map<String, JsonElement>,
    val supportingEvidenceIds: Set<@Serializable(with = UuidSerializer::class) UUID>,
    val contradictingEvidenceIds: Set<@Serializable(with = UuidSerializer::class) UUID>,
    val dependsOnDraftOperationIds: Set<@Serializable(with = UuidSerializer::class) UUID>,
    val confidence: Double,
    val rationale: String,
    val generatorContractVersion: String,
)
