package com.galdedor.app.core.weeklyreview

import java.util.UUID

/** User-facing evidence entry; text may be absent. */
data class ReviewEvidenceCard(
    val evidenceId: UUID,
    val text: String?,
    val available: Boolean,
)
