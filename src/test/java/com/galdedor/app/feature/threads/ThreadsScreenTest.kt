/*
 * Checks the threads tab. A thread anchored to a saved note shows its comment count and a
 * located-anchor label. A blank comment is not saved while a real one is, and an AI comment added
 * through EvidenceRepository shows as an unpublished draft. Each visit launches a fresh
 * MainActivity and switches to the threads tab.
 */
package com.galdedor.app.feature.threads

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.FreshDatabase
import com.galdedor.app.MainActivity
import com.galdedor.app.appDatabase
import com.galdedor.app.core.evidence.EvidenceRepository
import com.galdedor.app.core.model.CommentAuthor
import com.galdedor.app.saveNote
import com.galdedor.app.screenText
import com.galdedor.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThreadsScreenTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Launches the activity, opens the threads tab and runs the checks while the activity is live,
     * closing the scenario afterwards.
     */
    private fun openThreadsTab(then: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.onNodeWithTag("nav-threads").performClick()
        then()
    }

    @Test
    fun showsAnAnchoredThreadAndSavesALocalComment() {
        val repository = EvidenceRepository(appDatabase)
        val note = saveNote("今天先做完最难的部分，然后去散步。")
        // Anchors offsets 2 to 10 of the note's fragment and opens one thread on that anchor.
        val threadId = runBlocking { repository.openThread(repository.createAnchor(note.fragmentId, 2, 10).anchorId).threadId }
        // Reads the comment bodies from the repository, so the check covers stored comments rather
        // than screen text.
        val comments = { runBlocking { repository.comments(threadId).map { it.body } } }

        openThreadsTab {
            compose.waitForText("0 条评论")
            assertTrue("已定位到原文" in compose.screenText())
            compose.onNodeWithTag("thread-$threadId").performClick()
            // Submitting only spaces must add nothing: the count below goes from 0 to 1, not to 2.
            compose.onNodeWithTag("thread-comment-input-$threadId").performTextInput("   ")
            compose.onNodeWithTag("thread-comment-save-$threadId").performClick()
            compose.onNodeWithTag("thread-comment-input-$threadId").performTextReplacement("先做难的，心里就轻了。")
            compose.onNodeWithTag("thread-comment-save-$threadId").performClick()
            compose.waitForText("1 条评论")
            compose.waitForText("先做难的，心里就轻了。")
        }
        // Exactly one comment was stored, the one typed second.
        assertEquals(listOf("先做难的，心里就轻了。"), comments())

        runBlocking { repository.addComment(threadId, CommentAuthor.AI, "这像是一种新的习惯。") }
        // A new launch shows the AI comment with its unpublished draft label.
        openThreadsTab { compose.waitForText("AI 草稿 · 尚未发布") }
    }
}
