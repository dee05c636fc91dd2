/*
 * Turns each emission of graph rows from the database into display items and publishes them as one
 * StateFlow of screen state. Collection starts in init on the view model scope, so rows arrive
 * with no call from the UI. Each emission rebuilds the node list and keeps the viewport. select,
 * zoom and pan each copy the current state with one field changed.
 */
package com.galdedor.app.feature.graph

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.model.GraphNodeType
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

class LifeGraphViewModel(
    private val database: BecomingDatabase,
) : ViewModel() {

    private val mutableState = MutableStateFlow(LifeGraphUiState())
    val state: StateFlow<LifeGraphUiState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            database.graphDao().observeAcceptedGraph().collect { rows ->
                val nodes = rows.mapNotNull { node ->
                    val type = GraphNodeType.entries.getOrNullByWireName(node.nodeType)
                        ?: return@mapNotNull null
                    // Unparseable field JSON is treated as having no fields.
                    val fields = runCatching { Json.parseToJsonElement(node.fieldsJson).jsonObject }
                        .getOrDefault(emptyMap())
                    // First string field found wins; title falls back to the type name, summary to the title.
                    val title = listOf("title", "label", "statement")
                        .firstNotNullOfOrNull { key -> (fields[key] as? JsonPrimitive)?.contentOrNull }
                        ?: type.name
                    val summary = listOf("summary", "statement", "whyNow")
                        .firstNotNullOfOrNull { key -> (fields[key] as? JsonPrimitive)?.contentOrNull }
                        ?: title
                    LifeGraphNodeItem(
                        UUID.fromString(node.entityId),
                        type,
                        title,
                        summary,
                        node.revision,
                        node.provenanceStatus,
                    )
                }
                // A selection is kept only while its node is still present; otherwise the first
                // node is picked. For nodes [A, B] with a vanished selection, A becomes selected,
                // and an empty list gives null.
                val currentSelected = mutableState.value.selectedId
                val resolvedSelection = currentSelected?.takeIf { id -> nodes.any { it.id == id } }
                    ?: nodes.firstOrNull()?.id
                // A fresh state rather than a copy resets errorCode to null on every emission,
                // while the viewport is carried over.
                mutableState.value = LifeGraphUiState(
                    loading = false,
                    nodes = nodes,
                    selectedId = resolvedSelection,
                    viewport = mutableState.value.viewport,
                )
            }
        }
    }

    fun select(id: UUID) {
        // The id is not checked against nodes; if it is absent, the next emission replaces it with
        // the first node.
        mutableState.value = mutableState.value.copy(selectedId = id)
    }

    fun zoom(factor: Float) {
        mutableState.value = mutableState.value.copy(viewport = mutableState.value.viewport.zoomBy(factor))
    }

    fun pan(x: Float, y: Float) {
        mutableState.value = mutableState.value.copy(viewport = mutableState.value.viewport.panBy(x, y))
    }
}

/**
 * Matches an entry whose name with its first letter lowercased equals the stored string, so an
 * entry named Goal matches "goal" but not "Goal". With no match the row is dropped.
 */
private fun Iterable<GraphNodeType>.getOrNullByWireName(value: String): GraphNodeType? =
    firstOrNull { it.name.replaceFirstChar(Char::lowercaseChar) == value }
