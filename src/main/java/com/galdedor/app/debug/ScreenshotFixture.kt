/*
 * Turns a launch Intent into a fixture that names the destination, screen state, theme, width and
 * scenario to render, or returns null when anything in it is not recognised. Each extra is
 * optional and has a default, but any unknown key or value rejects the whole intent instead of
 * falling back.
 */
package com.galdedor.app.debug

import android.content.Intent
import com.galdedor.app.core.designsystem.ScreenState
import com.galdedor.app.navigation.BecomingDestination

internal data class ScreenshotFixture(
    val destination: BecomingDestination,
    val screenState: ScreenState,
    val darkTheme: Boolean,
    val widthDp: Int?,
    val scenario: String,
) {
    companion object {
        fun from(intent: Intent): ScreenshotFixture? {
            val extras = intent.extras
            // Unknown keys reject the intent up front, so a misspelt extra cannot quietly leave a
            // default in place.
            if (extras != null && extras.keySet()?.any { it !in AllowedExtras } == true) return null
            val destination = BecomingDestination.fromRoute(
                intent.getStringExtra(DestinationExtra) ?: BecomingDestination.Home.route,
            ) ?: return null
            val screenState = when (intent.getStringExtra(ScreenStateExtra) ?: "empty") {
                "empty" -> ScreenState.Empty
                "loading" -> ScreenState.Loading
                "error" -> ScreenState.Error("暂时无法显示", "重试")
                else -> return null
            }
            val darkTheme = when (intent.getStringExtra(ThemeExtra) ?: "light") {
                "light" -> false
                "dark" -> true
                else -> return null
            }
            // widthDp stays null when the extra is absent; when it is present, a value outside
            // AllowedWidths, including the Int.MIN_VALUE fallback that getIntExtra returns for a
            // non-int value, also gives null, and the next check turns that into rejection.
            val widthDp = intent.takeIf { it.hasExtra(WidthDpExtra) }
                ?.getIntExtra(WidthDpExtra, Int.MIN_VALUE)
                ?.takeIf { it in AllowedWidths }
            if (intent.hasExtra(WidthDpExtra) && widthDp == null) return null
            val scenario = (intent.getStringExtra(ScenarioExtra) ?: "normal")
                .takeIf { it in AllowedScenarios }
                ?: return null
            return ScreenshotFixture(destination, screenState, darkTheme, widthDp, scenario)
        }

        private const val DestinationExtra = "destination"
        private const val ScreenStateExtra = "screenState"
        private const val ThemeExtra = "theme"
        private const val WidthDpExtra = "widthDp"
        private const val ScenarioExtra = "scenario"
        private val AllowedExtras = setOf(DestinationExtra, ScreenStateExtra, ThemeExtra, WidthDpExtra, ScenarioExtra)
        private val AllowedWidths = setOf(599, 600, 840)
        private val AllowedScenarios = setOf("normal", "orphan", "stale", "offline", "unavailable")
    }
}
