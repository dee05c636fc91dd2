/*
 * Archive screen state; defaults describe a loading screen with no changes or error.
 */
package com.galdedor.app.feature.archive

data class ArchiveUiState(
    val loading: Boolean = true,
    val changes: List<ArchiveChangeItem> = emptyList(),
    val errorCode: String? = null
)
