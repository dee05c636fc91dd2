package com.galdedor.app.core.database.entity

/**
 * Ties one evidence id to a specific entity revision, not just an entity.
 */
data class GraphEntityEvidenceEntity(
    val entityId: String,
    val entityRevision: Long,
    val evidenceId: String,
    val role: String,
)
