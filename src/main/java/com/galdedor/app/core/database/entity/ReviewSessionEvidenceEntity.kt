/*
 * Pairs a session id with an evidence id, one object per link.
 */
package com.galdedor.app.core.database.entity

data class ReviewSessionEvidenceEntity(
    val sessionId: String,
    val evidenceId: String
)
