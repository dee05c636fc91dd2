/*
 * Holds one recorded change within a graph revision: the operation and record it touched, with the
 * changed field names and the added and removed evidence ids each kept as JSON text.
 */
package com.galdedor.app.core.database.entity

/**
 * Both revision numbers are nullable, and every change carries a decision id and a creation time.
 */
data class GraphChangeEntity(
    val changeId: String,
    val graphRevision: Long,
    val operationType: String,
    val recordId: String,
    val recordType: String,
    val changedFieldNamesJson: String,
    val addedEvidenceIdsJson: String,
    val removedEvidenceIdsJson: String,
    val revisionBefore: Long?,
    val revisionAfter: Long?,
    val decisionId: String,
    val createdAtEpochMillis: Long,
)
