/*
 * Records a reviewer's decision on a patch with graph revisions, edited fields and time, rejecting
 * construction when the optional reason is too long.
 */
package com.galdedor.app.core.model

import java.time.Instant
import java.util.UUID

data class ReviewDecision(
    val decisionId: UUID,
    val patchId: UUID,
    val approvedOperationIds: List<UUID>,
    val action: ReviewAction,
    val baseGraphRevision: Long,
    val resultingGraphRevision: Long?,
    val targetRevisions: Map<UUID, Long>,
    val editedFieldNames: Set<String>,
    val userReason: String?,
    val decidedAt: Instant,
) {
    init {
        // Counts Unicode code points rather than UTF-16 chars, so a surrogate-pair emoji counts
        // once; a null reason always passes.
        require(
            userReason == null ||
                userReason.codePointCount(
                    0,
                    userReason.length,
                ) <= MAX_USER_REASON_CODE_POINTS
        ) { "Review reason exceeds the local storage limit" }
    }

    private companion object {
        const val MAX_USER_REASON_CODE_POINTS = 1_000
    }
}
