/*
 * Loads evidence threads from the database into one UI state flow and lets the user add comments
 * to a thread. Each refresh reads every thread with its comments and anchor and builds one item
 * per thread. Any exception replaces the whole state with an error code. A saved comment triggers
 * a refresh, so the list then shows it.
 */
package com.galdedor.app.feature.threads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.evidence.EvidenceRepository
import com.galdedor.app.core.model.CommentAuthor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class ThreadsViewModel(
    private val database: BecomingDatabase,
) : ViewModel() {
    private val _state = MutableStateFlow(ThreadsUiState())
    val state: StateFlow<ThreadsUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            try {
                val dao = database.evidenceDao()
                val threads = dao.getThreads().map { thread ->
                    val comments = dao.getComments(thread.threadId)
                    // The anchor status falls back to "unavailable" when getAnchor returns null.
                    // hasAiDraft is true only if some comment has author type "ai" and status
                    // "draft".
                    EvidenceThreadItem(
                        id = thread.threadId,
                        anchorStatus = dao.getAnchor(thread.anchorId)?.resolutionState ?: "unavailable",
                        comments = comments.map { it.body },
                        hasAiDraft = comments.any { it.authorType == "ai" && it.aiStatus == "draft" },
                    )
                }
                // This builds a new state object, so fields not passed here take their defaults.
                _state.value = ThreadsUiState(loading = false, threads = threads)
            } catch (_: Exception) {
                _state.value = ThreadsUiState(loading = false, errorCode = "THREADS_LOAD_FAILED")
            }
        }
    }

    fun addUserComment(threadId: String, body: String) {
        // A blank body is ignored and the state is left unchanged. Any other body is saved
        // trimmed.
        if (body.isBlank()) return
        viewModelScope.launch {
            // An invalid threadId also ends in onFailure, because UUID.fromString throws inside
            // runCatching.
            runCatching {
                EvidenceRepository(database).addComment(
                    threadId = UUID.fromString(threadId),
                    author = CommentAuthor.USER,
                    body = body.trim(),
                )
            }.onSuccess { refresh() }
                .onFailure { _state.value = _state.value.copy(errorCode = "THREAD_COMMENT_SAVE_FAILED") }
        }
    }

}
