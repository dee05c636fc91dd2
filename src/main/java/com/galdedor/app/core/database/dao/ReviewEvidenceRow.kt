/*
 * Holds one getSessionEvidence row; text stays nullable because of the LEFT JOIN.
 */
package com.galdedor.app.core.database.dao

data class ReviewEvidenceRow(
    val evidenceId: String,
    val text: String?,
)
