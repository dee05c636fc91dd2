/*
 * One graph revision, its optional parent revision, and its decision id.
 */
package com.galdedor.app.core.model

import java.time.Instant
import java.util.UUID

data class GraphRevision(
    val revision: Long,
    val parentRevision: Long?,
    val decisionId: UUID,
    val createdAt: Instant
)
