package com.galdedor.app.core.ai

import java.util.UUID

/**
 * Input to the confirmation disclosure layer. It is not a provider payload.
 */
data class AiDraftRequestCandidate(
    val requestOperationId: UUID,
    val graphRevision: Long,
    val purpose: AiOperationPurpose,
    val selectedEvidenceIds: Set<UUID>,
    val excerpts: List<SelectedEvidenceExcerpt>,
    val supplementalMetadata: Map<String, String> = emptyMap()
)
