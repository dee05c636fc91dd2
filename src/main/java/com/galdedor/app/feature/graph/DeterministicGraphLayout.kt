/*
 * Places graph nodes on a near-square grid inside the unit square, so the same nodes give the same
 * positions.
 */
package com.galdedor.app.feature.graph

import java.util.UUID
import kotlin.math.ceil
import kotlin.math.sqrt

class DeterministicGraphLayout {
    fun position(
        nodes: List<LayoutNode>,
    ): Map<UUID, NormalizedGraphPosition> {
        // Sorting by type order, then id text, makes the result independent of the input order.
        val ordered = nodes.sortedWith(
            compareBy<LayoutNode> { it.type.ordinal }
                .thenBy { it.id.toString() },
        )
        if (ordered.isEmpty()) return emptyMap()
        // Nodes fill a near-square grid row by row, spaced evenly inside the unit square.
        val columns = ceil(sqrt(ordered.size.toDouble())).toInt().coerceAtLeast(1)
        val rows = ceil(ordered.size / columns.toDouble()).toInt().coerceAtLeast(1)
        return ordered.mapIndexed { index, node ->
            val column = index % columns
            val row = index / columns
            // Example: 5 nodes give 3 columns and 2 rows, and the fourth lands at column 0, row 1,
            // so x = 1/4 and y = 2/3.
            node.id to NormalizedGraphPosition(
                x = (column + 1) / (columns + 1f),
                y = (row + 1) / (rows + 1f),
            )
        }.toMap()
    }
}
