/*
 * Holds the id and type that the grid layout sorts nodes by.
 */
package com.galdedor.app.feature.graph

import com.galdedor.app.core.model.GraphNodeType
import java.util.UUID

data class LayoutNode(
    val id: UUID,
    val type: GraphNodeType,
)
