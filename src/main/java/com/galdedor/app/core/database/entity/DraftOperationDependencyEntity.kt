/*
 * Room entity recording that one draft operation depends on another, with one row per ordered
 * pair.
 */
package com.galdedor.app.core.database.entity

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "draft_operation_dependencies",
    primaryKeys = ["draftOperationId", "dependsOnDraftOperationId"],
    indices = [Index("dependsOnDraftOperationId", "draftOperationId")]
)
data class DraftOperationDependencyEntity(
    val draftOperationId: String,
    val dependsOnDraftOperationId: String
)
