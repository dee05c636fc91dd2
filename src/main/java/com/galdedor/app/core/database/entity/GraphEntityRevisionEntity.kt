/*
 * One numbered revision of an entity, with its type, serialized fields, provenance status and
 * timestamp.
 */
package com.galdedor.app.core.database.entity

data class GraphEntityRevisionEntity(
    val entityId: String,
    val revision: Long,
    val nodeType: String,
    val fieldsJson: String,
    val provenanceStatus: String,
    val createdAtEpochMillis: Long,
)
