/*
 * Builds the app theme by mapping semantic color tokens onto a Material color scheme, one for
 * light and one for dark, and exposing the chosen token set through a composition local.
 * BecomingTheme picks light or dark from its flag, which defaults to the system setting. It
 * provides the matching tokens, then wraps the content in MaterialTheme with this package's shape
 * and typography scales. Code that reads LocalBecomingSemanticColors outside any BecomingTheme
 * gets the light tokens.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider

/**
 * In light mode the text on primary and secondary uses raisedCanvas, while the dark scheme uses
 * canvas for those same roles.
 */
private val LightColorScheme = lightColorScheme(
    primary = BecomingColorTokens.Light.trace,
    onPrimary = BecomingColorTokens.Light.raisedCanvas,
    primaryContainer = BecomingColorTokens.Light.traceWash,
    onPrimaryContainer = BecomingColorTokens.Light.primaryText,
    secondary = BecomingColorTokens.Light.provenance,
    onSecondary = BecomingColorTokens.Light.raisedCanvas,
    background = BecomingColorTokens.Light.canvas,
    onBackground = BecomingColorTokens.Light.primaryText,
    surface = BecomingColorTokens.Light.raisedCanvas,
    onSurface = BecomingColorTokens.Light.primaryText,
    surfaceVariant = BecomingColorTokens.Light.sunkenCanvas,
    onSurfaceVariant = BecomingColorTokens.Light.secondaryText,
    outline = BecomingColorTokens.Light.strongHairline,
    outlineVariant = BecomingColorTokens.Light.hairline,
    error = BecomingColorTokens.Light.error,
)

private val DarkColorScheme = darkColorScheme(
    primary = BecomingColorTokens.Dark.trace,
    onPrimary = BecomingColorTokens.Dark.canvas,
    primaryContainer = BecomingColorTokens.Dark.traceWash,
    onPrimaryContainer = BecomingColorTokens.Dark.primaryText,
    secondary = BecomingColorTokens.Dark.provenance,
    onSecondary = BecomingColorTokens.Dark.canvas,
    background = BecomingColorTokens.Dark.canvas,
    onBackground = BecomingColorTokens.Dark.primaryText,
    surface = BecomingColorTokens.Dark.raisedCanvas,
    onSurface = BecomingColorTokens.Dark.primaryText,
    surfaceVariant = BecomingColorTokens.Dark.sunkenCanvas,
    onSurfaceVariant = BecomingColorTokens.Dark.secondaryText,
    outline = BecomingColorTokens.Dark.strongHairline,
    outlineVariant = BecomingColorTokens.Dark.hairline,
    error = BecomingColorTokens.Dark.error,
)

/** Static presentation default for previews and unscoped components. */
val LocalBecomingSemanticColors: ProvidableCompositionLocal<BecomingSemanticColors> =
    staticCompositionLocalOf<BecomingSemanticColors> { BecomingColorTokens.Light }

@Composable
fun BecomingTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The token set and the Material scheme are chosen from the same flag, so components that read
    // either source see the same mode.
    val semanticColors = if (darkTheme) BecomingColorTokens.Dark else BecomingColorTokens.Light
    // The local is static, so providing a new value recomposes all of the wrapped content rather
    // than only the readers of the local.
    CompositionLocalProvider(LocalBecomingSemanticColors provides semanticColors) {
        val scheme = if (darkTheme) DarkColorScheme else LightColorScheme
        MaterialTheme(
            colorScheme = scheme,
            shapes = BecomingShapes,
            typography = BecomingTypography,
            content = content,
        )
    }
}
