package com.galdedor.app.feature.archive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galdedor.app.core.designsystem.SurfaceOpener

// Header item shown at the top of the archive list.
internal val archiveOpenerItem: @Composable LazyItemScope.() -> Unit =
    {
        SurfaceOpener(
            kicker = "ARCHIVE / REVISION JOURNAL",
            title = "每一次改变，都能回到当时的决定。",
            supportingText = "时间线只保存结构化差异；完整内容按需从本地修订中读取。",
        )
    }
