/*
 * Checks the recovery path that runs after a saved note is deleted. ReviewRecoveryRepository
 * removes the note's file and rows, turns nodes already accepted from it into unsupported nodes at
 * a new graph revision, and drops drafts from it that still wait for review. Each test seeds a
 * note and drafts through shared helpers and often accepts drafts through the mirror first. It
 * then calls the repository and reads the database, the private file and, in one case, the life
 * graph screen. FreshDatabase runs before the compose rule, as their order values fix.
 */
package com.galdedor.app.core.review

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.DraftSpec
import com.galdedor.app.FreshDatabase
import com.galdedor.app.acceptInMirror
import com.galdedor.app.MainActivity
import com.galdedor.app.appContext
import com.galdedor.app.appDatabase
import com.galdedor.app.core.database.entity.DraftEvidenceLinkEntity
import com.galdedor.app.core.evidence.EvidenceRepository
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.core.model.CommentAuthor
import com.galdedor.app.saveNote
import com.galdedor.app.seedDraft
import com.galdedor.app.waitForText
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewRecoveryRepositoryTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * A getter, so each use builds a fresh repository on whatever appDatabase holds at call time;
     * an initialised val would be built when the test class is constructed.
     */
    private val recovery get() = ReviewRecoveryRepository(appDatabase, PrivateSourceStore(appContext))
    /**
     * Where PrivateSourceStore is expected to keep a note's text, one file per source id; tests
     * check this file for existence and content.
     */
    private fun sourceFile(id: UUID) = File(appContext.filesDir, "becoming-sources/$id.source")
    /**
     * Null once the patch row is gone, which is how these tests see that a draft was deleted.
     */
    private fun status(patchId: UUID) = runBlocking { appDatabase.reviewDao().getPatchStatus(patchId.toString()) }
    /**
     * Returns the message of whatever the block throws, or null if it completes, so refused calls
     * can be compared by their code.
     */
    private fun refusal(block: suspend () -> Any) = runCatching { runBlocking { block() } }.exceptionOrNull()?.message

    @Test
    fun deletingASourceLeavesItsAcceptedNodeUnsupportedAndRemovesItsWaitingDraft() {
        val note = saveNote("今天练了四十分钟琴")
        val node = DraftSpec("持续练习")
        seedDraft(note, node)
        // Accepting the first draft applies graph revision 1, so the node gets an accepted entity
        // whose id draftEntityId then holds.
        assertEquals("APPLIED_REVISION_1", compose.acceptInMirror(node))
        // A second draft from the same note is left waiting, so deletion has both an accepted node
        // and a pending draft to handle.
        val waiting = seedDraft(note, DraftSpec("每天练琴"))
        val result = runBlocking { recovery.deleteSourceWithRecovery(note.sourceId) }
        // The result names the source, the accepted entity that lost its support, the waiting
        // patch that was removed, and a final true flag.
        assertEquals(SourceDeletionResult(note.sourceId, setOf(node.draftEntityId!!), setOf(waiting), true), result)
        assertNull(status(waiting))
        assertFalse(sourceFile(note.sourceId).exists())
        runBlocking {
            assertEquals(0, appDatabase.evidenceDao().countSources())
            assertEquals(0, appDatabase.evidenceDao().countFragments())
            // Revision 1 was the acceptance; marking the node unsupported adds revision 2.
            assertEquals(2L, appDatabase.graphDao().currentGraphRevision())
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("nav-life-graph").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithTag("screen-life-graph").fetchSemanticsNodes().isNotEmpty() }
            // Scrolls to the first node so that its card, which carries the evidence-removed
            // notice, is composed before the text wait.
            compose.onNodeWithTag("screen-life-graph").performScrollToNode(hasTestTag("graph-node-0"))
            compose.waitForText("证据已移除 · 等待你保留或删除")
        }
    }

    @Test
    fun evidenceFromAnotherSourceStaysWithTheNodeThroughDeletionAndRetention() {
        val deleted = saveNote("第一段练琴记录")
        val surviving = saveNote("第二段练琴记录")
        val node = DraftSpec("持续练习")
        seedDraft(deleted, node)
        // Also links the draft to a fragment of the second note, so the accepted node has evidence
        // from two sources.
        runBlocking {
            appDatabase.reviewDao().insertEvidenceLink(DraftEvidenceLinkEntity(node.id.toString(), surviving.fragmentId.toString(), "supporting"))
        }
        compose.acceptInMirror(node)
        val id = node.draftEntityId!!.toString()
        // Evidence ids on the entity's head revision; the non-null assertion fails if the entity
        // has no head.
        fun headEvidence() = runBlocking { appDatabase.graphDao().run { getEntityEvidence(id, getHeadRevision(id)!!) }.map { it.evidenceId } }
        runBlocking { recovery.deleteSourceWithRecovery(deleted.sourceId) }
        // Only the deleted source's fragment leaves the head, and the other source's evidence
        // carries over into the unsupported revision.
        assertEquals(listOf(surviving.fragmentId.toString()), headEvidence())
        runBlocking { recovery.retainUnsupportedEntity(node.draftEntityId!!) }
        // Retaining the node keeps that same evidence list on its new head.
        assertEquals(listOf(surviving.fragmentId.toString()), headEvidence())
    }

    @Test
    fun aFailedDatabaseStepPutsTheFileBackAndKeepsEveryRow() {
        val note = saveNote("删不掉的一段")
        val waiting = seedDraft(note, DraftSpec())
        // The trigger aborts every delete on source_documents with the message kept, so the
        // database part of the deletion fails.
        appDatabase.openHelper.writableDatabase.execSQL(
            "CREATE TRIGGER keep_sources BEFORE DELETE ON source_documents BEGIN SELECT RAISE(ABORT, 'kept'); END",
        )
        assertTrue(refusal { recovery.deleteSourceWithRecovery(note.sourceId) }.orEmpty().contains("kept"))
        // The file is back with the note's text, and the draft and source row remain, so the
        // failure left nothing half done.
        assertEquals(note.text, sourceFile(note.sourceId).readText())
        assertEquals("in_review", status(waiting))
        assertEquals(1, runBlocking { appDatabase.evidenceDao().countSources() })
    }

    @Test
    fun anUnsupportedNodeIsRetainedOrRemovedOnceInItsOwnRevision() {
        val note = saveNote("和老师的一次谈话")
        val kept = DraftSpec("耐心")
        val dropped = DraftSpec("急躁")
        seedDraft(note, kept, dropped)
        // Both nodes are accepted together in revision 1; deleting the source then marks both
        // unsupported in revision 2.
        compose.acceptInMirror(kept, dropped)
        runBlocking { recovery.deleteSourceWithRecovery(note.sourceId) }
        val keptId = kept.draftEntityId!!
        val droppedId = dropped.draftEntityId!!
        // Each decision takes its own revision: retaining one gives 3, and declining the other
        // gives 4.
        assertEquals(3L, runBlocking { recovery.retainUnsupportedEntity(keptId) })
        assertEquals(4L, runBlocking { recovery.declineRetention(droppedId) })
        runBlocking {
            val changes = appDatabase.graphDao().getGraphChanges().associate { it.graphRevision to (it.operationType to it.recordId) }
            assertEquals("retainWithoutEvidence" to keptId.toString(), changes[3L])
            assertEquals("removeUnsupported" to droppedId.toString(), changes[4L])
            val graph = appDatabase.graphDao().getAcceptedGraph()
            // Only the retained node remains in the accepted graph, now with provenance
            // userAuthored.
            assertEquals(listOf(keptId.toString() to "userAuthored"), graph.map { it.entityId to it.provenanceStatus })
        }
        // Once decided, a node is no longer unsupported, so both calls are refused, and the check
        // below shows they added no revision.
        assertEquals("RECOVERY_ENTITY_NOT_UNSUPPORTED", refusal { recovery.retainUnsupportedEntity(keptId) })
        assertEquals("RECOVERY_ENTITY_NOT_UNSUPPORTED", refusal { recovery.declineRetention(keptId) })
        assertEquals(4L, runBlocking { appDatabase.graphDao().currentGraphRevision() })
    }

    @Test
    fun deletesOnlyAWaitingDraftWithItsComments() {
        val note = saveNote("一段被评论的草稿")
        val waiting = seedDraft(note, DraftSpec())
        // An already applied patch from the same note, used to show that deletePureDraft refuses
        // anything that is not waiting.
        val applied = seedDraft(note, DraftSpec(), status = "applied")
        val evidence = EvidenceRepository(appDatabase)
        val thread = runBlocking {
            // A comment tied to the waiting patch, on a thread anchored at offsets 0 to 2 of the
            // note's fragment, so deletion can be seen removing it.
            evidence.openThread(evidence.createAnchor(note.fragmentId, 0, 2).anchorId).also {
                evidence.addComment(it.threadId, CommentAuthor.USER, "这条草稿不对", waiting)
            }
        }
        assertEquals(true, runBlocking { recovery.deletePureDraft(waiting) })
        assertNull(status(waiting))
        assertEquals(emptyList<Any>(), runBlocking { evidence.comments(thread.threadId) })
        // An unknown patch id gives false rather than an error.
        assertEquals(false, runBlocking { recovery.deletePureDraft(UUID.randomUUID()) })
        // An applied patch is refused by code, and its status stays applied.
        assertEquals("RECOVERY_PATCH_NOT_PURE_DRAFT", refusal { recovery.deletePureDraft(applied) })
        assertEquals("applied", status(applied))
    }
}
