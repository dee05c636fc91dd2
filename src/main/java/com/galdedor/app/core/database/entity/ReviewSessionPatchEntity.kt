/*
 * Pairs a session id with a patch id, one object per link.
 */
package com.galdedor.app.core.database.entity

data class ReviewSessionPatchEntity(
    val sessionId: String,
    val patchId: String
)
