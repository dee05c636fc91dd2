/*
 * Holds one weekly review: its local period and zone, the chosen evidence, three free-text
 * answers, a status and the ids of resulting patches.
 */
package com.galdedor.app.core.weeklyreview

import java.time.Instant
import java.util.UUID

data class ReviewSession(
    val id: UUID,
    val periodKey: String,
    val timezoneId: String,
    val periodStart: Instant,
    val periodEnd: Instant,
    val evidenceIds: Set<UUID>,
    val retain: String,
    val friction: String,
    val focus: String,
    val status: ReviewSessionStatus,
    val resultingPatchIds: Set<UUID>,
    val evidenceCards: List<ReviewEvidenceCard> = emptyList(),
)
