/*
 * Serializable draft patch that bundles its operations with the base graph revision and the source
 * snapshot hashes it was built from; both UUID fields are serialized through UuidSerializer, since
 * kotlinx.serialization has no built-in serializer for java.util.UUID.
 */
package com.galdedor.app.core.model

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class DraftGraphPatch(
    @Serializable(with = UuidSerializer::class)
    val patchId: UUID,
    val schemaVersion: String,
    @Serializable(with = UuidSerializer::class)
    val operationId: UUID,
    val baseGraphRevision: Long,
    val sourceSnapshotHashes: Set<String>,
    val operations: List<DraftOperation>,
)
