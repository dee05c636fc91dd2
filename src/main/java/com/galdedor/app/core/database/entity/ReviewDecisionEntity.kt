/*
 * A decision on a patch: its type, the graph revision before and a nullable revision after, the
 * selected operations, targets and edited fields held as strings, and an optional user reason.
 */
package com.galdedor.app.core.database.entity

data class ReviewDecisionEntity(
    val decisionId: String,
    val patchId: String,
    val graphRevisionBefore: Long,
    val graphRevisionAfter: Long?,
    val decisionType: String,
    val selectedOperationIdsJson: String,
    val targetRevisionsJson: String,
    val editedFieldNamesJson: String,
    val userReason: String?,
    val createdAtEpochMillis: Long,
)
