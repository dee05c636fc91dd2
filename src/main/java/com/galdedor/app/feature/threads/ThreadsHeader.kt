/*
 * Draws the threads list header inside a lazy list item, passing fixed kicker, title and
 * supporting text to SurfaceOpener, whose supporting line promises relocation and explicit marking
 * instead of guessing.
 */
package com.galdedor.app.feature.threads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdedor.app.core.designsystem.SurfaceOpener

@Composable
fun LazyItemScope.ThreadsHeader() {
    SurfaceOpener(
        kicker = "THREADS / EVIDENCE ANNOTATIONS",
        title = "每条评论，都回到它所依附的文字。",
        supportingText = "原文移动时会重新定位；无法唯一定位时会明确标记，不会猜测。",
    )
}
