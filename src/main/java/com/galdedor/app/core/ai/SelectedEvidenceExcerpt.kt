/*
 * Carries one evidence excerpt's text with its id, source type, optional event date and snapshot
 * hash.
 */
package com.galdedor.app.core.ai

import java.time.LocalDate
import java.util.UUID

data class SelectedEvidenceExcerpt(
    val evidenceId: UUID,
    val text: String,
    val sourceType: String,
    val eventDate: LocalDate?,
    val sourceSnapshotHash: String,
)
