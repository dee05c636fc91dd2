/*
 * Checks the manual note flow on the home screen. A note typed into the add-note input is stored
 * as a file under becoming-sources plus database rows, then listed on home as an evidence card.
 * Duplicate, blank and oversized notes are refused, and when a database insert fails no file is
 * left behind. The compose rule launches MainActivity itself, after FreshDatabase has run.
 */
package com.galdedor.app.feature.home

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.galdedor.app.FreshDatabase
import com.galdedor.app.MainActivity
import com.galdedor.app.appContext
import com.galdedor.app.appDatabase
import com.galdedor.app.core.evidence.ManualEvidenceRepository
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeNoteTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Lists the private source directory on each read; listFiles gives null when the directory is
     * missing, and orEmpty turns that into an empty list.
     */
    private val sources get() = File(appContext.filesDir, "becoming-sources").listFiles().orEmpty().toList()

    private fun saveThroughHome(text: String) {
        compose.onNodeWithTag("home-add-note").performClick()
        compose.onNodeWithTag("manual-note-input").performTextInput(text)
        compose.onNodeWithTag("manual-note-save").performClick()
    }

    @Test
    fun aNoteSavedOnHomeBecomesLocalEvidence() {
        compose.waitForText("当下")
        // Scrolling to the empty placeholder first shows that home had no evidence before the
        // save.
        compose.onNodeWithTag("screen-home").performScrollToNode(hasTestTag("home-empty-evidence"))
        saveThroughHome("今天把练习排在了早上。")
        compose.waitForText("已保存在本机 · 尚未发送")
        // single() also asserts that exactly one fragment was stored.
        val fragmentId = runBlocking { appDatabase.evidenceDao().getAllFragmentIds() }.single()
        compose.onNodeWithTag("screen-home").performScrollToNode(hasTestTag("home-evidence-$fragmentId"))
        // The note text must appear inside that evidence card, not just anywhere on the screen.
        compose.onNode(hasText("今天把练习排在了早上。") and hasAnyAncestor(hasTestTag("home-evidence-$fragmentId"))).assertExists()
        compose.onNodeWithTag("home-empty-evidence").assertDoesNotExist()
        assertEquals(1, sources.count { it.name.endsWith(".source") })
    }

    @Test
    fun duplicateBlankAndTooLargeNotesAreRefused() {
        compose.waitForText("当下")
        saveThroughHome("同一段记录")
        compose.waitForText("已保存在本机 · 尚未发送")
        saveThroughHome("同一段记录")
        // Saving the same text again is refused, which leaves one source row and one file.
        compose.waitForText("这段记录已经在本机了。")
        assertEquals(1, runBlocking { appDatabase.evidenceDao().countSources() })
        assertEquals(1, sources.size)

        compose.onNodeWithTag("home-add-note").performClick()
        compose.onNodeWithTag("manual-note-input").performTextInput("   ")
        // Blank input only disables the save button; the size limit is checked on the repository
        // directly.
        compose.onNodeWithTag("manual-note-save").assertIsNotEnabled()

        val repository = ManualEvidenceRepository(appDatabase, PrivateSourceStore(appContext))
        // 11,000 characters is refused by the repository with the code manual_note_too_large.
        val tooLarge = runCatching { runBlocking { repository.save("记".repeat(11_000)) } }.exceptionOrNull()
        assertEquals("manual_note_too_large", tooLarge?.message)
    }

    @Test
    fun aFailedDatabaseStepLeavesNoFileBehind() {
        compose.waitForText("当下")
        // The trigger aborts every fragment insert, so the save fails at its database step.
        appDatabase.openHelper.writableDatabase.execSQL(
            "CREATE TRIGGER refuse_fragment BEFORE INSERT ON evidence_fragments BEGIN SELECT RAISE(ABORT, 'refused'); END",
        )
        saveThroughHome("写不进数据库的一段")
        compose.waitForText("保存失败，原文没有被部分写入。")
        assertEquals(0, runBlocking { appDatabase.evidenceDao().countSources() })
        // No source row and no .source file remain after the failed save.
        assertTrue(sources.none { it.name.endsWith(".source") })
    }
}
