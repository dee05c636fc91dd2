package com.galdedor.app.core.database.entity

/**
 * Edge fields beyond type and endpoints are kept as JSON text in fieldsJson.
 */
data class GraphEdgeRevisionEntity(
    val edgeId: String,
    val revision: Long,
    val edgeType: String,
    val fromEntityId: String,
    val toEntityId: String,
    val fieldsJson: String,
    val provenanceStatus: String,
    val createdAtEpochMillis: Long,
)
