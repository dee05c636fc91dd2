package com.galdedor.app.core.designsystem

import androidx.compose.runtime.Composable

/** Access semantic colors through tokens provided by the current theme. */
object BecomingThemeTokens {
    /**
     * Composable getter because it reads a composition local. The value follows the nearest
     * BecomingTheme, or the light default when there is none.
     */
    val colors: BecomingSemanticColors
        @Composable
        get() = LocalBecomingSemanticColors.current
}
