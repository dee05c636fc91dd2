/*
 * Persists text-range evidence anchors, discussion threads on them and comments in those threads,
 * working through one Room database and its evidence DAO. Anchor work is delegated to
 * EvidenceAnchorResolver: createAnchor builds an anchor from a stored fragment's text and saves
 * it, and resolveAnchor relocates a saved anchor onto another fragment of the same source and
 * overwrites the saved row. Threads must be opened on an existing anchor. Comments written by the
 * AI author start as drafts and become visible through publishComment. Private mappers convert
 * between domain models and entities, storing enum names in lowercase.
 */
package com.galdedor.app.core.evidence

import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.entity.EvidenceAnchorEntity
import com.galdedor.app.core.database.entity.EvidenceCommentEntity
import com.galdedor.app.core.database.entity.EvidenceThreadEntity
import com.galdedor.app.core.model.AnchorStatus
import com.galdedor.app.core.model.AnnotationThread
import com.galdedor.app.core.model.CommentAuthor
import com.galdedor.app.core.model.CommentStatus
import com.galdedor.app.core.model.EvidenceAnchor
import com.galdedor.app.core.model.EvidenceComment
import java.security.MessageDigest
import java.util.UUID

/**
 * The clock and the id generator are injected, so callers can fix timestamps and ids.
 */
class EvidenceRepository(
    private val database: BecomingDatabase,
    private val resolver: EvidenceAnchorResolver = EvidenceAnchorResolver(),
    private val now: () -> Long = System::currentTimeMillis,
    private val newId: () -> UUID = UUID::randomUUID,
) {
    suspend fun createAnchor(
        fragmentId: UUID,
        startOffset: Int,
        endOffset: Int,
        anchorId: UUID = newId(),
    ): EvidenceAnchor = database.withTransaction {
        val dao = database.evidenceDao()
        // If this throws inside withTransaction, Room rolls the transaction back and the exception
        // reaches the caller.
        val fragment = requireNotNull(dao.getFragment(fragmentId.toString())) {
            "evidence_fragment_missing"
        }
        val anchor = resolver.createAnchor(
            anchorId,
            UUID.fromString(fragment.sourceId),
            fragment.sourceRevision,
            fragmentId,
            fragment.text,
            startOffset,
            endOffset,
        )
        dao.insertAnchor(anchor.toEntity())
        anchor
    }

    suspend fun resolveAnchor(anchorId: UUID, candidateFragmentId: UUID): EvidenceAnchor =
        database.withTransaction {
            val dao = database.evidenceDao()
            val stored = requireNotNull(dao.getAnchor(anchorId.toString())) {
                "evidence_anchor_missing"
            }
            // The original fragment supplies the source id, which the anchor row does not store,
            // and the fallback quote text.
            val originalFragment = requireNotNull(dao.getFragment(stored.fragmentId)) {
                "anchor_fragment_missing"
            }
            val candidate = requireNotNull(dao.getFragment(candidateFragmentId.toString())) {
                "candidate_fragment_missing"
            }
            // Relocation never crosses sources: a candidate fragment from a different source is
            // rejected before anything is written.
            require(candidate.sourceId == originalFragment.sourceId) { "anchor_source_mismatch" }
            // A blank stored quote is rebuilt from the original text at the stored offsets.
            // Offsets 4 and 9 take characters 4 through 8, and substring throws if the end offset
            // is past the text length.
            val normalizedOriginal = stored.normalizedQuote.ifBlank {
                resolver.normalize(originalFragment.text.substring(stored.startOffset, stored.endOffset))
            }
            val resolved = resolver.resolve(
                stored.toDomain(
                    sourceId = UUID.fromString(originalFragment.sourceId),
                    quote = normalizedOriginal,
                ),
                candidate.sourceRevision,
                candidateFragmentId,
                candidate.text,
            )
            // The resolved anchor replaces the stored row, so the previous offsets and fragment
            // are not kept.
            dao.updateAnchor(resolved.toEntity())
            resolved
        }

    suspend fun openThread(anchorId: UUID, threadId: UUID = newId()): AnnotationThread =
        database.withTransaction {
            val dao = database.evidenceDao()
            // Checked inside the same transaction as the insert, so the thread always refers to an
            // anchor that existed when it was written.
            requireNotNull(dao.getAnchor(anchorId.toString())) { "evidence_anchor_missing" }
            val thread = AnnotationThread(
                threadId,
                anchorId,
                now(),
                true,
            )
            dao.insertThread(
                EvidenceThreadEntity(
                    threadId.toString(),
                    anchorId.toString(),
                    thread.createdAtEpochMillis,
                    "open",
                ),
            )
            thread
        }

    suspend fun addComment(
        threadId: UUID,
        author: CommentAuthor,
        body: String,
        patchId: UUID? = null,
        commentId: UUID = newId(),
    ): EvidenceComment {
        // Blank bodies fail, and so does a body longer than 4000 UTF-16 chars: 4000 passes, 4001
        // fails. No transaction is opened, and the thread's existence is not checked.
        require(body.isNotBlank() && body.length <= MAX_COMMENT_CHARS) { "comment_body_invalid" }
        val comment = EvidenceComment(
            commentId = commentId,
            threadId = threadId,
            author = author,
            body = body,
            status = if (author == CommentAuthor.AI) CommentStatus.DRAFT else CommentStatus.PUBLISHED,
            patchId = patchId,
            createdAtEpochMillis = now(),
        )
        database.evidenceDao().insertComment(comment.toEntity())
        return comment
    }

    suspend fun publishComment(commentId: UUID): EvidenceComment = database.withTransaction {
        val dao = database.evidenceDao()
        val stored = requireNotNull(dao.getComment(commentId.toString())) {
            "evidence_comment_missing"
        }
        val updated = dao.updateCommentStatus(
            commentId.toString(),
            CommentStatus.PUBLISHED.name.lowercase(),
        )
        // The DAO reports how many rows it changed. Any count other than one raises
        // IllegalStateException, which rolls the update back.
        check(updated == 1) { "comment_publish_failed" }
        // The result is the row read earlier with only its status swapped, so the row is not read
        // again.
        stored.copy(aiStatus = CommentStatus.PUBLISHED.name.lowercase()).toDomain()
    }

    suspend fun comments(threadId: UUID): List<EvidenceComment> =
        database.evidenceDao().getComments(threadId.toString()).map { it.toDomain() }

    /**
     * The quote hash comes from the anchor, but the prefix and suffix hashes are computed here
     * from the stored context strings.
     */
    private fun EvidenceAnchor.toEntity() = EvidenceAnchorEntity(
        anchorId.toString(),
        fragmentId.toString(),
        sourceRevision,
        normalizedQuoteSha256,
        prefixContext.sha256(),
        suffixContext.sha256(),
        startOffset,
        endOffset,
        status.name.lowercase(),
        anchorRevision,
        normalizedQuote,
        prefixContext,
        suffixContext,
    )

    /**
     * The entity has no source id, and its quote may be blank, so the caller supplies both.
     * valueOf throws on a state string that matches no AnchorStatus.
     */
    private fun EvidenceAnchorEntity.toDomain(
        sourceId: UUID,
        quote: String,
    ) = EvidenceAnchor(
        UUID.fromString(anchorId),
        sourceId,
        sourceRevision,
        UUID.fromString(fragmentId),
        quote,
        quoteHash,
        startOffset,
        endOffset,
        prefixContext,
        suffixContext,
        anchorVersion,
        AnchorStatus.valueOf(resolutionState.uppercase()),
    )

    private fun EvidenceComment.toEntity() = EvidenceCommentEntity(
        commentId = commentId.toString(),
        threadId = threadId.toString(),
        authorType = author.name.lowercase(),
        body = body,
        aiStatus = status.name.lowercase(),
        createdAtEpochMillis = createdAtEpochMillis,
        patchId = patchId?.toString(),
    )

    private fun EvidenceCommentEntity.toDomain() = EvidenceComment(
        commentId = UUID.fromString(commentId),
        threadId = UUID.fromString(threadId),
        author = CommentAuthor.valueOf(authorType.uppercase()),
        body = body,
        status = CommentStatus.valueOf(aiStatus.uppercase()),
        patchId = patchId?.let(UUID::fromString),
        createdAtEpochMillis = createdAtEpochMillis,
    )

    private fun String.sha256(): String {
        // toByteArray encodes the string as UTF-8, so equal strings always produce the same hash.
        val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray())
        // Each byte becomes two lowercase hex digits, which gives a 64-character string for the
        // 32-byte SHA-256 digest.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val MAX_COMMENT_CHARS = 4_000
    }
}
