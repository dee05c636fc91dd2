/*
 * Describes one source document by id, type, private file name, creation time and deletion state.
 */
package com.galdedor.app.core.database.entity

data class SourceDocumentEntity(
    val sourceId: String,
    val sourceType: String,
    val privateFileName: String,
    val createdAtEpochMillis: Long,
    val deletionState: String
)
