/*
 * Holds a request that passed pre-send checks, with the provider disclosure and measured payload
 * size. toRequest keeps only the id, revision, purpose and excerpts, and drops the provider and
 * size figures.
 */
package com.galdedor.app.core.ai

import java.util.UUID

data class PreSendDisclosure(
    val requestOperationId: UUID,
    val graphRevision: Long,
    val purpose: AiOperationPurpose,
    val editableSelectedExcerpts: List<SelectedEvidenceExcerpt>,
    val provider: ProviderDisclosure,
    val payloadBytes: Int,
    val tokenEstimate: Int,
) {
    fun toRequest(): AiDraftRequest = AiDraftRequest(
        requestOperationId,
        graphRevision,
        purpose,
        editableSelectedExcerpts,
    )
}
