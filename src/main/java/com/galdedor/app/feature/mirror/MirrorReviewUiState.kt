/*
 * Screen state for patch review, which shows loading until the first refresh replaces it.
 */
package com.galdedor.app.feature.mirror

data class MirrorReviewUiState(
  val loading: Boolean = true,
  val patchId: String? = null,
  val operations: List<MirrorOperationItem> = emptyList(),
  val resultCode: String? = null,
  val errorCode: String? = null,
)
