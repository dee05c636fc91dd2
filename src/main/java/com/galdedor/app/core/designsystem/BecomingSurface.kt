/*
 * Wraps screen content in a full-size Material 3 Surface using the theme's background and
 * onBackground colours. It pads away from system bars and cutouts, then places content in a
 * top-centred column of capped width.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * widthIn runs before fillMaxWidth, so content fills the width up to this cap. With 1000 dp left
 * after insets, the column stays 720 dp and 140 dp of background shows on each side.
 */
private val MaxReadableContentWidth = 720.dp

@Composable
fun BecomingSurface(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .widthIn(max = MaxReadableContentWidth)
                    .fillMaxWidth(),
                content = content,
            )
        }
    }
}
