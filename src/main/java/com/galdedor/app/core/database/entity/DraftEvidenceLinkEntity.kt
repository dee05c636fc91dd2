/*
 * Room entity linking a draft operation to an evidence item, with a role string on each link.
 */
package com.galdedor.app.core.database.entity

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "draft_evidence_links",
    primaryKeys = ["draftOperationId", "evidenceId"],
    indices = [Index("evidenceId", "draftOperationId")]
)
data class DraftEvidenceLinkEntity(
    val draftOperationId: String,
    val evidenceId: String,
    val role: String
)
