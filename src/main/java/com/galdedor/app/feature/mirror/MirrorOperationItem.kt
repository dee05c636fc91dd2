/*
 * Flattened display row for one draft operation awaiting review in a patch.
 */
package com.galdedor.app.feature.mirror

data class MirrorOperationItem(
  val id: String,
  val operationType: String,
  val recordType: String,
  val confidence: Double,
  val rationale: String,
  val dependencyCount: Int,
  val proposedFieldsJson: String = "{}",
)
