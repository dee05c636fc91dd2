/*
 * Carries one recent evidence fragment's id, text and source revision for display.
 */
package com.galdedor.app.feature.home

data class HomeEvidenceItem(
    val id: String,
    val text: String,
    val sourceRevision: Long,
)
