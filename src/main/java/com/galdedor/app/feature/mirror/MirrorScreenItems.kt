package com.galdedor.app.feature.mirror

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdedor.app.core.designsystem.SurfaceOpener

/**
 * Shared composable lambdas for the mirror screen; holds the opening header item of the review list.
 */
internal object MirrorScreenItems {
  /**
   * Kept in an object so the same lambda instance is reused as the review list's opening header
   * item on every recomposition.
   */
  internal val openerItem: @Composable LazyItemScope.() -> Unit = {
    SurfaceOpener(
      kicker = "MIRROR / REVIEW BEFORE APPLY",
      title = "先看证据，再决定哪些解释可以留下。",
      supportingText = "所有内容都是草稿。只有你的确认，才能生成新的图谱修订。",
    )
  }
}
