/*
 * Loads the graph change history from the local database and publishes it to observers as a
 * read-only state stream. Construction triggers the first load, and each refresh launches a
 * coroutine that maps every stored change into an ArchiveChangeItem, then replaces the whole
 * state, or sets an error code if loading throws.
 */
package com.galdedor.app.feature.archive

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.app.core.database.BecomingDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ArchiveViewModel(
    private val database: BecomingDatabase,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ArchiveUiState())
    val state: StateFlow<ArchiveUiState> = mutableState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // State is assigned once per load, so observers never see a partial list; refreshes
            // that overlap each assign when they finish, so the last to finish wins.
            mutableState.value = try {
                ArchiveUiState(
                    loading = false,
                    changes = database.graphDao().getGraphChanges().map { change ->
                        ArchiveChangeItem(
                            id = change.changeId,
                            graphRevision = change.graphRevision,
                            operationType = change.operationType,
                            recordType = change.recordType,
                            changedFieldsJson = change.changedFieldNamesJson,
                            revisionBefore = change.revisionBefore,
                            revisionAfter = change.revisionAfter,
                            createdAtEpochMillis = change.createdAtEpochMillis,
                        )
                    },
                )
            } catch (_: Exception) {
                ArchiveUiState(loading = false, errorCode = "ARCHIVE_LOAD_FAILED")
            }
        }
    }
}
