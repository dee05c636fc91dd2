/*
 * Immutable home screen snapshot whose defaults describe the loading state shown before the first
 * refresh finishes.
 */
package com.galdedor.app.feature.home

data class HomeReviewUiState(
    val loading: Boolean = true,
    val pendingReviewCount: Int = 0,
    val recentEvidence: List<HomeEvidenceItem> = emptyList(),
    val errorCode: String? = null,
    val isSavingNote: Boolean = false,
    val noteStatus: String? = null,
)
