/*
 * Computes the Monday-to-Monday local week holding an instant, and picks review evidence in a
 * fixed order under card and byte caps, keeping no state between calls.
 */
package com.galdedor.app.core.weeklyreview

import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import kotlin.text.Charsets

/**
 * Monday-based local-period math and deterministic, bounded evidence selection.
 */
class WeeklyReviewBuilder {

    fun periodContaining(reference: Instant, zoneId: ZoneId): ReviewPeriod {
        val date = reference.atZone(zoneId).toLocalDate()
        // previousOrSame maps a Wednesday back to that week's Monday and leaves a Monday as it is.
        val start = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val end = start.plusWeeks(1)
        // The zone id in the key keeps the same dates in different zones apart.
        val periodKey = "${zoneId.id}|$start|$end"
        // The bounds are local midnights, so a week crossing a DST change is not exactly 168
        // hours.
        return ReviewPeriod(
            periodKey,
            zoneId.id,
            start,
            end,
            start.atStartOfDay(zoneId).toInstant(),
            end.atStartOfDay(zoneId).toInstant(),
        )
    }

    /** Newest import first; ties break by source id, source ordinal, then a stable id. */
    fun selectEvidence(candidates: List<WeeklyEvidenceCandidate>): List<WeeklyEvidenceCandidate> {
        val selected = mutableListOf<WeeklyEvidenceCandidate>()
        var bytes = 0
        candidates.sortedWith(EVIDENCE_ORDER).forEach { candidate ->
            val textBytes = candidate.text.toByteArray(Charsets.UTF_8).size
            // An overflowing candidate is skipped without stopping the loop: at 30000 bytes a
            // 4000-byte text is skipped, but a later 2000-byte one still fits.
            if (selected.size < MAX_EVIDENCE_CARDS && bytes + textBytes <= MAX_PREFILL_BYTES) {
                selected += candidate
                bytes += textBytes
            }
        }
        return selected
    }

    companion object {
        const val MAX_EVIDENCE_CARDS = 20
        const val MAX_PREFILL_BYTES = 32 * 1024
        const val MAX_MANUAL_TEXT_BYTES = 32 * 1024

        private val EVIDENCE_ORDER = compareByDescending<WeeklyEvidenceCandidate> { it.importedAt }
            .thenBy { it.sourceId }
            .thenBy { it.ordinal }
            .thenBy { it.evidenceId.toString() }
    }
}
