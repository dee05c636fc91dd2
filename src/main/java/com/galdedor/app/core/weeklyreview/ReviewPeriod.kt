package com.galdedor.app.core.weeklyreview

import java.time.Instant
import java.time.LocalDate

/** Review period captured in one user timezone, with an exclusive end. */
data class ReviewPeriod(
    val key: String,
    val timezoneId: String,
    val localStartDate: LocalDate,
    val localEndDate: LocalDate,
    val start: Instant,
    val endExclusive: Instant,
) {
    /**
     * Half-open range: start is included, but an instant equal to endExclusive is not.
     */
    fun contains(value: Instant): Boolean = value >= start && value < endExclusive
}
