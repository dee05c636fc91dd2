/*
 * Immutable comment record tied to a threadId, carrying author type, AI status and creation time.
 */
package com.galdedor.app.core.database.entity

/**
 * patchId is optional and defaults to null.
 */
data class EvidenceCommentEntity(
  val commentId: String,
  val threadId: String,
  val authorType: String,
  val body: String,
  val aiStatus: String,
  val createdAtEpochMillis: Long,
  val patchId: String? = null,
)
