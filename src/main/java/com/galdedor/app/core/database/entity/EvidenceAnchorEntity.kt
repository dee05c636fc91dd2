/*
 * Plain data record that pins a quoted span to one fragment revision using quote, prefix and
 * suffix hashes plus start and end offsets.
 */
package com.galdedor.app.core.database.entity

/**
 * When omitted, normalizedQuote and both context strings default to empty.
 */
data class EvidenceAnchorEntity(
  val anchorId: String,
  val fragmentId: String,
  val sourceRevision: Long,
  val quoteHash: String,
  val prefixHash: String,
  val suffixHash: String,
  val startOffset: Int,
  val endOffset: Int,
  val resolutionState: String,
  val anchorVersion: Int,
  val normalizedQuote: String = "",
  val prefixContext: String = "",
  val suffixContext: String = "",
)
