/*
 * Room entity for one proposed change in a draft: its operation type, optional node, edge and
 * target references, proposed fields as JSON, confidence, rationale and status.
 */
package com.galdedor.app.core.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "draft_operations",
    indices = [Index("status"), Index("draftEntityId"), Index("targetEntityId")]
)
data class DraftOperationEntity(
    @PrimaryKey
    val draftOperationId: String,
    val patchId: String,
    val ordinal: Int,
    val operationType: String,
    val draftEntityId: String?,
    val nodeType: String?,
    val edgeType: String?,
    val targetEntityId: String?,
    val targetEntityRevision: Long?,
    val proposedFieldsJson: String,
    val confidence: Double,
    val rationale: String,
    val generatorContractVersion: String,
    val status: String
)
