/*
 * Records one numbered revision of a source with its content SHA-256 and import time.
 */
package com.galdedor.app.core.database.entity

data class SourceRevisionEntity(
    val sourceId: String,
    val revision: Long,
    val contentSha256: String,
    val importedAtEpochMillis: Long
)
