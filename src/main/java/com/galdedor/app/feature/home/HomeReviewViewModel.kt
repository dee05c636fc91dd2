/*
 * Loads home screen data from the database into a state flow and saves manual notes through the
 * evidence repository. Each refresh rebuilds the whole state, so a save marks itself busy, stores
 * the note, turns the outcome into a status, then refreshes to show it.
 */
package com.galdedor.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.evidence.ManualEvidenceRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeReviewViewModel(
    private val database: BecomingDatabase,
    private val manualEvidenceRepository: ManualEvidenceRepository,
) : ViewModel() {

    private val mutableState = MutableStateFlow(HomeReviewUiState())
    val state: StateFlow<HomeReviewUiState> = mutableState.asStateFlow()

    init {
        refresh()
    }

    /**
     * Defaults to the current note status so a plain refresh keeps the last save message; a load
     * failure drops counts and status, leaving only the error code.
     */
    fun refresh(noteStatus: String? = mutableState.value.noteStatus) {
        viewModelScope.launch {
            mutableState.value = try {
                HomeReviewUiState(
                    loading = false,
                    pendingReviewCount = database.reviewDao().countPendingPatches(),
                    recentEvidence = database.evidenceDao().getRecentFragments(5).map {
                        HomeEvidenceItem(it.fragmentId, it.text, it.sourceRevision)
                    },
                    noteStatus = noteStatus,
                )
            } catch (_: Exception) {
                HomeReviewUiState(loading = false, errorCode = "HOME_LOAD_FAILED")
            }
        }
    }

    fun saveManualNote(text: String) {
        // Rejects new saves while one is running; the flag clears only when refresh replaces the
        // whole state.
        if (mutableState.value.isSavingNote) {
            return
        }
        viewModelScope.launch {
            mutableState.value = mutableState.value.copy(isSavingNote = true, noteStatus = null)
            val status = try {
                manualEvidenceRepository.save(text)
                "saved"
            } catch (error: CancellationException) {
                throw error
            } catch (failure: Exception) {
                // Maps failure messages to statuses, e.g. manual_note_too_large becomes invalid;
                // unknown messages become failed.
                when (failure.message) {
                    "manual_note_empty" -> "invalid"
                    "manual_note_too_large" -> "invalid"
                    "manual_note_duplicate" -> "duplicate"
                    else -> "failed"
                }
            }
            refresh(status)
        }
    }
}
