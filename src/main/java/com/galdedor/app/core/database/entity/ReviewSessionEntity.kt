/*
 * Holds one review session as plain values: string cadence and status, epoch-millisecond open
 * time, a nullable close time, a period key with its timezone id and Instant bounds, and three
 * free-text fields.
 */
package com.galdedor.app.core.database.entity

import java.time.Instant

data class ReviewSessionEntity(
    val sessionId: String,
    val cadence: String,
    val status: String,
    val openedAtEpochMillis: Long,
    val closedAtEpochMillis: Long?,
    val periodKey: String,
    val timezoneId: String,
    val periodStart: Instant,
    val periodEnd: Instant,
    val retain: String,
    val friction: String,
    val focus: String
)
