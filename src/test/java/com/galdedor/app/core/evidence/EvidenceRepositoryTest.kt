/*
 * Robolectric tests of EvidenceRepository on a fresh app database. Anchors pin a span of one
 * fragment and are re-resolved against later revisions of the same source. Comment threads hang
 * off an anchor, and AI comments start as drafts. Notes go in through saveNote, and later
 * revisions are written straight through evidenceDao by revise.
 */
package com.galdedor.app.core.evidence

import com.galdedor.app.FreshDatabase
import com.galdedor.app.appDatabase
import com.galdedor.app.core.database.entity.EvidenceFragmentEntity
import com.galdedor.app.core.database.entity.SourceRevisionEntity
import com.galdedor.app.core.model.AnchorStatus
import com.galdedor.app.core.model.CommentAuthor
import com.galdedor.app.core.model.CommentStatus
import com.galdedor.app.saveNote
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvidenceRepositoryTest {
    @get:Rule val database = FreshDatabase()

    /**
     * This is a getter because JUnit builds the test instance before FreshDatabase runs; a field
     * set at construction could hold the previous test's database.
     */
    private val repository get() = EvidenceRepository(appDatabase)

    /** Stores [text] as the one fragment of a new revision of [sourceId]; returns the fragment id. */
    private fun revise(sourceId: UUID, revision: Long, text: String): UUID = runBlocking {
        val dao = appDatabase.evidenceDao()
        val fragmentId = UUID.randomUUID()
        // Here the hash only has to differ from one revision to the next.
        dao.insertRevision(SourceRevisionEntity(sourceId.toString(), revision, "sha256:rev$revision", 0))
        dao.insertFragment(EvidenceFragmentEntity(fragmentId.toString(), sourceId.toString(), revision, 0, text, "sha256:rev$revision"))
        fragmentId
    }

    @Test
    fun reanchorsAMovedQuoteAndMarksGoneOrRepeatedOnes() = runBlocking {
        val note = saveNote("今天先做完最难的部分，然后去散步。")
        // Offsets 2 to 10 (end exclusive) cover eight characters of the note, just past its first
        // two characters, which the assertion below checks as the normalized quote.
        val anchor = repository.createAnchor(note.fragmentId, 2, 10)
        assertEquals("先做完最难的部分" to AnchorStatus.RESOLVED, anchor.normalizedQuote to anchor.status)

        // Five characters are added in front, so the quote moves from 2..10 to 7..15 and the
        // anchor now points at revision 2.
        val moved = revise(note.sourceId, 2, "清晨醒来。今天先做完最难的部分，然后去散步。")
        val resolved = repository.resolveAnchor(anchor.anchorId, moved)
        assertEquals(AnchorStatus.RESOLVED, resolved.status)
        assertEquals(listOf(7, 15, 2), listOf(resolved.startOffset, resolved.endOffset, resolved.anchorRevision))
        val stored = appDatabase.evidenceDao().getAnchor(anchor.anchorId.toString())!!
        // The stored row moves to the new fragment with its new start, so the re-resolve is
        // written to the database and not only returned.
        assertEquals(listOf(moved.toString(), "resolved", "7"), listOf(stored.fragmentId, stored.resolutionState, "${stored.startOffset}"))

        val gone = revise(note.sourceId, 3, "今天去散步。")
        // The quote no longer appears in revision 3, so the anchor becomes ORPHANED.
        assertEquals(AnchorStatus.ORPHANED, repository.resolveAnchor(anchor.anchorId, gone).status)
        val twice = revise(note.sourceId, 4, "先做完最难的部分。明天也先做完最难的部分。")
        val ambiguous = repository.resolveAnchor(anchor.anchorId, twice)
        // The quote appears twice in revision 4, so the anchor becomes AMBIGUOUS, and its
        // anchorRevision records the revision it was checked against.
        assertEquals(AnchorStatus.AMBIGUOUS to 4, ambiguous.status to ambiguous.anchorRevision)

        // This fragment belongs to a different source, so even though it contains the quote,
        // resolving is refused.
        val other = saveNote("另一段：今天先做完最难的部分。")
        val refused = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { repository.resolveAnchor(anchor.anchorId, other.fragmentId) }
        }
        assertEquals("anchor_source_mismatch", refused.message)
        // The state is still "ambiguous" from revision 4, which shows that a refused resolve
        // writes nothing.
        assertEquals("ambiguous", appDatabase.evidenceDao().getAnchor(anchor.anchorId.toString())!!.resolutionState)
    }

    @Test
    fun aiCommentsWaitForPublishingAndLongBodiesAreRefused() = runBlocking {
        val note = saveNote("我开始每天写一点。")
        val thread = repository.openThread(repository.createAnchor(note.fragmentId, 0, 4).anchorId)
        // An AI comment is stored as DRAFT until publishComment is called.
        val draft = repository.addComment(thread.threadId, CommentAuthor.AI, "这像是一种新的习惯。")
        assertEquals(CommentStatus.DRAFT, repository.comments(thread.threadId).single().status)

        assertEquals(CommentStatus.PUBLISHED, repository.publishComment(draft.commentId).status)
        assertEquals(CommentStatus.PUBLISHED, repository.comments(thread.threadId).single().status)

        assertThrows(IllegalArgumentException::class.java) {
            // A 4,001-character body is refused, and the count staying at 1 shows the refused
            // comment was never stored.
            runBlocking { repository.addComment(thread.threadId, CommentAuthor.USER, "长".repeat(4_001)) }
        }
        assertEquals(1, repository.comments(thread.threadId).size)
    }
}
