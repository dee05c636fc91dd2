/*
 * Room entity for a draft patch header: its base graph revision, snapshot hashes as JSON, status
 * and creation time.
 */
package com.galdedor.app.core.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "draft_patches",
    indices = [Index("requestOperationId", unique = true), Index("createdAtEpochMillis")]
)
data class DraftPatchEntity(
    @PrimaryKey
    val patchId: String,
    val requestOperationId: String,
    val schemaVersion: String,
    val baseGraphRevision: Long,
    val sourceSnapshotHashesJson: String,
    val status: String,
    val createdAtEpochMillis: Long
)
