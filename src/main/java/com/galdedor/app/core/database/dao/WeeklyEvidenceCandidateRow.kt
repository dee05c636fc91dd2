/*
 * Receives getWeeklyEvidenceCandidates rows, with its SQL aliases matching these property names.
 */
package com.galdedor.app.core.database.dao

data class WeeklyEvidenceCandidateRow(
    val fragmentId: String,
    val sourceId: String,
    val ordinal: Int,
    val text: String,
    val importedAtEpochMillis: Long
)
