/*
 * A graph revision number with a nullable predecessor revision, creation time and nullable
 * decision id.
 */
package com.galdedor.app.core.database.entity

data class GraphRevisionEntity(
    val graphRevision: Long,
    val previousGraphRevision: Long?,
    val createdAtEpochMillis: Long,
    val decisionId: String?,
)
