/*
 * Holds one graph node's type, title, summary and revision, with provenance status defaulting to
 * "accepted".
 */
package com.galdedor.app.feature.graph

import com.galdedor.app.core.model.GraphNodeType
import java.util.UUID

data class LifeGraphNodeItem(
    val id: UUID,
    val type: GraphNodeType,
    val title: String,
    val summary: String,
    val revision: Long,
    val provenanceStatus: String = "accepted",
)
