/*
 * Drives the life graph and archive screens over two accepted nodes. Tapping list and canvas nodes
 * moves the selection. The zoom and pan buttons change the viewport held in LifeGraphViewModel,
 * and the archive search filters graph changes by text. Notes and drafts are seeded and accepted
 * before the activity launches, and the viewport is read straight from the view model's state. The
 * canvas touch targets are checked against positions recomputed with DeterministicGraphLayout at
 * the final zoom.
 */
package com.galdedor.app.feature.graph

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.DraftSpec
import com.galdedor.app.FreshDatabase
import com.galdedor.app.MainActivity
import com.galdedor.app.acceptInMirror
import com.galdedor.app.appDatabase
import com.galdedor.app.saveNote
import com.galdedor.app.screenText
import com.galdedor.app.seedDraft
import com.galdedor.app.tapIn
import com.galdedor.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LifeGraphAndArchiveTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    @Config(qualifiers = "h1000dp") // Both archive cards fit, so a filter that keeps both shows it.
    fun nodesAreSelectedTheViewportStaysInBoundsAndTheArchiveFilters() {
        val practice = DraftSpec("持续练习")
        val music = DraftSpec("音乐", nodeType = "value")
        seedDraft(saveNote("今天又练了一小时琴。"), practice, music)
        compose.acceptInMirror(practice, music)
        // The one change whose record type is value belongs to the music node; its id names the
        // archive row checked later.
        val musicChange = runBlocking { appDatabase.graphDao().getGraphChanges() }.single { it.recordType == "value" }

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithTag("nav-life-graph").performClick()
            // Selecting in the list and then on the canvas leaves one of the two nodes selected
            // and the other not, each time.
            compose.tapIn("screen-life-graph", "graph-node-1")
            compose.onNodeWithTag("graph-node-1").assertIsSelected()
            compose.onNodeWithTag("graph-node-0").assertIsNotSelected()
            compose.tapIn("screen-life-graph", "graph-canvas-node-0")
            compose.onNodeWithTag("graph-canvas-node-0").assertIsSelected()
            compose.onNodeWithTag("graph-canvas-node-1").assertIsNotSelected()

            fun press(tag: String, times: Int) = repeat(times) { compose.tapIn("screen-life-graph", tag) }
            fun graph(): LifeGraphUiState {
                var state: LifeGraphUiState? = null
                // onActivity runs the block on the main thread before it returns, so state is set
                // by the time of the non-null assertion.
                scenario.onActivity { state = ViewModelProvider(it)[LifeGraphViewModel::class.java].state.value }
                return state!!
            }
            press("graph-zoom-in", 6)
            press("graph-pan-right", 12)
            press("graph-pan-up", 12)
            // After six zoom-ins and twelve pans to the right and up, the viewport sits at zoom
            // 2.5 with pan 1, -1.
            assertEquals(GraphViewport(2.5f, 1f, -1f), graph().viewport)
            press("graph-zoom-out", 8)
            press("graph-pan-left", 24)
            // Eight zoom-outs and 24 left pans bring zoom to 0.75 and x from 1 to -1 while y stays
            // -1; the bounds check below uses these values.
            assertEquals(GraphViewport(0.75f, -1f, -1f), graph().viewport)
            // Each touch target stays on its drawn node after the zoom and the pan.
            val canvas = compose.onNodeWithTag("graph-canvas").getUnclippedBoundsInRoot()
            val nodes = graph().nodes
            val positions = DeterministicGraphLayout().position(nodes.map { LayoutNode(it.id, it.type) })
            nodes.forEachIndexed { index, node ->
                val target = compose.onNodeWithTag("graph-canvas-node-$index").getUnclippedBoundsInRoot()
                val drawn = positions.getValue(node.id)
                // Expected centre is canvas left plus width times ((x - 0.5) * 0.75 - 0.5), within
                // 0.5; for example, a node drawn at x = 1 centres at left - 0.125 * width, and one
                // at x = 1.5 at left + 0.25 * width.
                assertEquals(canvas.left.value + canvas.width.value * ((drawn.x - 0.5f) * 0.75f - 0.5f), (target.left.value + target.right.value) / 2, 0.5f)
                assertEquals(canvas.top.value + canvas.height.value * ((drawn.y - 0.5f) * 0.75f - 0.5f), (target.top.value + target.bottom.value) / 2, 0.5f)
            }

            compose.onNodeWithTag("nav-archive").performClick()
            compose.tapIn("screen-archive", "archive-search")
            compose.onNodeWithTag("archive-search").performTextReplacement("VALUE")
            // Searching VALUE in capitals still finds the value change, so this match ignores
            // case.
            compose.waitForText("createNodeDraft · value")
            // Only one createNodeDraft row stays, so the practice node's change is filtered out.
            assertEquals(listOf("createNodeDraft · value"), compose.screenText().filter { it.startsWith("createNodeDraft") })
            compose.onNodeWithTag("archive-change-${musicChange.changeId}").assertExists()
            compose.onNodeWithTag("archive-search").performTextReplacement("relatesTo")
            // relatesTo matches no change, so the empty-result text shows.
            compose.waitForText("没有匹配的修订")
        }
    }
}
