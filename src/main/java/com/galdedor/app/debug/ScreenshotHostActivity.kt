/*
 * Hosts the app for screenshots: it builds a ScreenshotFixture from its launch intent and finishes
 * at once if that fails. Otherwise it renders BecomingApp with the fixture's theme, destination,
 * state and width, plus the per-scenario feature states from ScreenshotStates.
 */
package com.galdedor.app.debug

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.galdedor.app.BecomingApp
import com.galdedor.app.core.designsystem.BecomingTheme

class ScreenshotHostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fixture = ScreenshotFixture.from(intent)
        // An invalid intent closes the activity before any content is set, so nothing is drawn.
        if (fixture == null) {
            finish()
            return
        }
        enableEdgeToEdge()
        // System bar appearance follows the fixture theme, and light-appearance bars are requested
        // only for the light theme.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !fixture.darkTheme
            isAppearanceLightNavigationBars = !fixture.darkTheme
        }
        val states = ScreenshotStates.forScenario(fixture.scenario)
        setContent {
            BecomingTheme(darkTheme = fixture.darkTheme) {
                BecomingApp(
                    screenState = fixture.screenState,
                    requestedDestination = fixture.destination,
                    forcedWidthDp = fixture.widthDp,
                    homeState = states.home,
                    threadsState = states.threads,
                    mirrorState = states.mirror,
                    graphState = states.graph,
                    archiveState = states.archive,
                )
            }
        }
    }
}
