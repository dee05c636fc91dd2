/*
 * Carries one request's operation id, graph revision, purpose and chosen excerpts.
 */
package com.galdedor.app.core.ai

import java.util.UUID

data class AiDraftRequest(
    val requestOperationId: UUID,
    val graphRevision: Long,
    val purpose: AiOperationPurpose,
    val excerpts: List<SelectedEvidenceExcerpt>
)
