/*
 * Holds the threads screen state; by default it is loading, with no threads and no error.
 */
package com.galdedor.app.feature.threads

data class ThreadsUiState(
    val loading: Boolean = true,
    val threads: List<EvidenceThreadItem> = emptyList(),
    val errorCode: String? = null,
)
