/*
 * Immutable record tying one thread to one anchor, with its creation time and open flag.
 */
package com.galdedor.app.core.model

import java.util.UUID

data class AnnotationThread(
    val threadId: UUID,
    val anchorId: UUID,
    val createdAtEpochMillis: Long,
    val isOpen: Boolean,
)
