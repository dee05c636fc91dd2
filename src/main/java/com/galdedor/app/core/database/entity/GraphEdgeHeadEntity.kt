package com.galdedor.app.core.database.entity

/**
 * Shares edgeId and revision with GraphEdgeRevisionEntity but carries no edge fields itself.
 */
data class GraphEdgeHeadEntity(
    val edgeId: String,
    val revision: Long,
)
