/*
 * Describes one archived graph change: its revisions, operation, record kind, changed-field JSON
 * and creation time.
 */
package com.galdedor.app.feature.archive

data class ArchiveChangeItem(
    val id: String,
    val graphRevision: Long,
    val operationType: String,
    val recordType: String,
    val changedFieldsJson: String,
    val revisionBefore: Long?,
    val revisionAfter: Long?,
    val createdAtEpochMillis: Long
)
