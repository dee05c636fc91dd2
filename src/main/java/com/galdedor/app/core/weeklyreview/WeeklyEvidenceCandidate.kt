/*
 * One imported text item that may be picked as weekly review evidence.
 */
package com.galdedor.app.core.weeklyreview

import java.time.Instant
import java.util.UUID

data class WeeklyEvidenceCandidate(
    val evidenceId: UUID,
    val importedAt: Instant,
    val sourceId: String,
    val ordinal: Int,
    val text: String,
)
