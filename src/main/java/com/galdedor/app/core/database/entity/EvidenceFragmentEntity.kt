/*
 * Immutable record of one ordinal-positioned text fragment within a source revision, with its
 * content hash.
 */
package com.galdedor.app.core.database.entity

data class EvidenceFragmentEntity(
  val fragmentId: String,
  val sourceId: String,
  val sourceRevision: Long,
  val ordinal: Int,
  val text: String,
  val contentSha256: String,
)
