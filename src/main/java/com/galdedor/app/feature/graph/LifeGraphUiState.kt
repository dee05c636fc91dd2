/*
 * Holds one immutable snapshot of the graph screen: loading flag, nodes, selection, viewport and
 * error code.
 */
package com.galdedor.app.feature.graph

import java.util.UUID

data class LifeGraphUiState(
    val loading: Boolean = true,
    val nodes: List<LifeGraphNodeItem> = emptyList(),
    val selectedId: UUID? = null,
    val viewport: GraphViewport = GraphViewport(),
    val errorCode: String? = null,
)
