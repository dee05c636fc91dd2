/*
 * Holds a saved manual evidence text with its fragment and content hash.
 */
package com.galdedor.app.core.evidence

import java.util.UUID

data class SavedManualEvidence(
    val sourceId: UUID,
    val fragmentId: UUID,
    val text: String,
    val contentSha256: String,
)
