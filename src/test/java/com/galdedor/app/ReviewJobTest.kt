/*
 * End-to-end check of one review in a single MainActivity. It saves a note and seeds a pending
 * draft through the app's own repository and DAO, then taps through Home, Mirror, the life graph,
 * the Archive and back to Home. Along the way it compares what the screens show with the graph
 * change row the accept wrote.
 */
package com.galdedor.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewJobTest {
    /**
     * Order 0 so that the seeding below and the activity both open the fresh database.
     */
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun aDraftReviewedOnMirrorBecomesANodeOnTheGraphAndAChangeInTheArchive() {
        val draft = DraftSpec("持续练习")
        // One createNodeDraft operation for a capability node, supported by the note's single
        // fragment.
        seedDraft(saveNote("今天又练了一小时琴。"), draft)

        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("1 项待审 · 尚未写入图谱")
            compose.tapIn("screen-home", "home-open-review")
            compose.tapIn("screen-mirror", "mirror-select-${draft.id}")
            compose.tapIn("screen-mirror", "mirror-accept-selection")
            // The accept runs asynchronously, so the test waits for the applied result instead of
            // asserting right after the tap.
            compose.waitForText("已应用 · 新修订 1")

            compose.onNodeWithTag("nav-life-graph").performClick()
            compose.tapIn("screen-life-graph", "graph-node-0")
            // The new node takes its title from the draft's fields and becomes selected when
            // tapped.
            compose.onNodeWithTag("graph-node-0").assertTextContains("持续练习").assertIsSelected()

            // Exactly one graph change must exist, and its recordId is the draft's entity id,
            // which ties the archive entry to the reviewed draft.
            val change = runBlocking { appDatabase.graphDao().getGraphChanges() }.single()
            assertEquals(draft.draftEntityId.toString(), change.recordId)
            // The same activity shows what the review wrote: the Archive and Home are read again.
            compose.onNodeWithTag("nav-archive").performClick()
            // The Archive lists the change by its operation type and node type; this shows that
            // tab re-reads the database after the accept.
            compose.waitForText("createNodeDraft · capability")
            compose.tapIn("screen-archive", "archive-change-${change.changeId}")
            compose.waitForText("""变更字段：["title"]""")
            compose.onNodeWithTag("nav-home").performClick()
            // With the only draft applied, Home has nothing left waiting for review.
            compose.waitForText("没有等待确认的 AI 草稿。")
        }
    }
}
