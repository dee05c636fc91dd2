/*
 * Holds one comment in an evidence thread, with author, body, status and an optional patch
 * reference.
 */
package com.galdedor.app.core.model

import java.util.UUID

data class EvidenceComment(
    val commentId: UUID,
    val threadId: UUID,
    val author: CommentAuthor,
    val body: String,
    val status: CommentStatus,
    val patchId: UUID?,
    val createdAtEpochMillis: Long,
)
