/*
 * Immutable record linking a thread to an anchorId, with a status string and its creation time in
 * epoch milliseconds.
 */
package com.galdedor.app.core.database.entity

data class EvidenceThreadEntity(
  val threadId: String,
  val anchorId: String,
  val createdAtEpochMillis: Long,
  val status: String,
)
