/*
 * Holds one evidence thread's display data; it starts collapsed unless initiallyExpanded is set.
 */
package com.galdedor.app.feature.threads

data class EvidenceThreadItem(
    val id: String,
    val anchorStatus: String,
    val comments: List<String>,
    val hasAiDraft: Boolean,
    val initiallyExpanded: Boolean = false,
)
