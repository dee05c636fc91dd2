/*
 * Maps a review session to its database row, and its status to and from stored text.
 */
package com.galdedor.app.core.weeklyreview

import com.galdedor.app.core.database.entity.ReviewSessionEntity
import java.util.UUID

/**
 * The closing millis are set only for COMPLETE sessions and are null otherwise.
 */
fun ReviewSession.toEntity(idOverride: UUID = id): ReviewSessionEntity = ReviewSessionEntity(
    idOverride.toString(),
    "weekly",
    status.wireName(),
    periodStart.toEpochMilli(),
    if (status == ReviewSessionStatus.COMPLETE) periodEnd.toEpochMilli() else null,
    periodKey,
    timezoneId,
    periodStart,
    periodEnd,
    retain,
    friction,
    focus,
)

internal fun ReviewSessionStatus.wireName(): String = name.lowercase()

/**
 * Matching is exact on the lowercase name, so "SAVED" or unknown text becomes DRAFT.
 */
internal fun String.toReviewStatus(): ReviewSessionStatus =
    ReviewSessionStatus.entries.firstOrNull { it.wireName() == this } ?: ReviewSessionStatus.DRAFT
