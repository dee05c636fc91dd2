/*
 * Robolectric UI tests of the app shell. AppStartTest launches MainActivity on a fresh database
 * and checks that the window width picks either the bottom bar or the rail, that a wide window
 * keeps Home to a fixed column, and that every tab opens its screen. ScreenshotHostTest launches
 * ScreenshotHostActivity with intent extras that choose destination, theme, width and scenario,
 * and checks that an unknown extra or value ends the activity. The wait and context helpers come
 * from TestSupport.
 */
package com.galdedor.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.width
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.debug.ScreenshotHostActivity
import com.galdedor.app.navigation.BecomingDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 closes and forgets the database singleton before the compose rule starts
     * MainActivity, so the activity never opens a database left from an earlier test.
     */
    @get:Rule(order = 0) val database = FreshDatabase()
    /**
     * Launches MainActivity anew for each test.
     */
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithTheBottomBarAtPhoneWidth() {
        // Home's text only appears once the app's Room reads have finished, so the test waits for
        // it before asserting anything.
        compose.waitForText("当下")
        compose.onNodeWithTag("screen-home").assertIsDisplayed()
        compose.onNodeWithTag("navigation-bottom-bar").assertIsDisplayed()
        // At Robolectric's default phone-sized window, only the bottom bar exists.
        compose.onNodeWithTag("navigation-rail").assertDoesNotExist()
        compose.onNodeWithTag("nav-home").assertIsSelected()
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp")
    fun showsTheRailFrom600dp() {
        // At exactly 600 dp wide the rail has already replaced the bottom bar.
        compose.onNodeWithTag("navigation-rail").assertIsDisplayed()
        compose.onNodeWithTag("navigation-bottom-bar").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun keepsTheScreenToAReadableColumnOnAWideWindow() {
        compose.waitForText("当下")
        // The window is 1000 dp wide, but the Home screen must measure 720 dp; the 0.5 dp
        // tolerance absorbs rounding from the density conversion.
        assertEquals(720f, compose.onNodeWithTag("screen-home").getUnclippedBoundsInRoot().width.value, 0.5f)
    }

    @Test
    fun eachTabShowsItsScreenAndIsThenSelected() {
        // Each destination's route names both its tab tag ("nav-…") and its screen tag
        // ("screen-…").
        BecomingDestination.entries.reversed().forEach { destination ->
            compose.onNodeWithTag("nav-${destination.route}").performClick()
            // onNodeWithTag would fail at once if the screen had not composed yet, so the test
            // first polls until at least one matching node exists.
            compose.waitUntil(5_000) { compose.onAllNodesWithTag("screen-${destination.route}").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("screen-${destination.route}").assertIsDisplayed()
            compose.onNodeWithTag("nav-${destination.route}").assertIsSelected()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreenshotHostTest {
    /**
     * An empty rule is used because each test launches the activity itself with its own fixture
     * intent.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun fixture(vararg extras: Pair<String, Any>) =
        Intent(appContext, ScreenshotHostActivity::class.java).apply {
            // Int values go in as Int extras and everything else is cast to String, so passing any
            // other type throws ClassCastException here.
            extras.forEach { (key, value) -> if (value is Int) putExtra(key, value) else putExtra(key, value as String) }
        }

    @Test
    fun showsTheRequestedScreenWithTheFixtureStates() {
        // At 840 dp the rail should show, and the "unavailable" scenario should replace the
        // archive list with its error text.
        val intent = fixture("destination" to "archive", "theme" to "dark", "widthDp" to 840, "scenario" to "unavailable")
        ActivityScenario.launch<ScreenshotHostActivity>(intent).use {
            // The unavailable archive shows its error in place of the list.
            compose.waitForText("修订档案暂时无法读取。")
            compose.onNodeWithTag("nav-archive").assertIsSelected()
            compose.onNodeWithTag("navigation-rail").assertIsDisplayed()
        }
        // The "orphan" scenario on the threads screen shows the state of a quote whose source text
        // has changed.
        ActivityScenario.launch<ScreenshotHostActivity>(fixture("destination" to "threads", "scenario" to "orphan")).use {
            compose.onNodeWithTag("screen-threads").assertIsDisplayed()
            compose.waitForText("原文已变化，等待处理")
        }
    }

    @Test
    fun finishesWithoutContentOnAnUnknownExtraOrValue() {
        // The three intents are an unknown extra name, an unknown destination and a width the host
        // does not accept (840 is accepted, 700 is not); each one must already be DESTROYED when
        // launch returns.
        listOf(fixture("colour" to "red"), fixture("destination" to "settings"), fixture("widthDp" to 700)).forEach { intent ->
            ActivityScenario.launch<ScreenshotHostActivity>(intent).use { scenario ->
                assertEquals(Lifecycle.State.DESTROYED, scenario.state)
            }
        }
    }
}
