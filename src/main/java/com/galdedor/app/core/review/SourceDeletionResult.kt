/*
 * Result of deleting one source, listing affected entity and draft-patch ids.
 */
package com.galdedor.app.core.review

import java.util.UUID

data class SourceDeletionResult(
    val sourceId: UUID,
    val unsupportedEntityIds: Set<UUID>,
    val removedDraftPatchIds: Set<UUID>,
    val rawFileRemoved: Boolean,
)
