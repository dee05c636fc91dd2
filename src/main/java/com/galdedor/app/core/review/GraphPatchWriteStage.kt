/*
 * Names the stages of a graph patch write, passed to GraphPatchWritePort.onStageCompleted.
 */
package com.galdedor.app.core.review

internal enum class GraphPatchWriteStage {
    BASE_REVISION_RECHECK,
    TARGET_REVISION_RECHECK,
    REVISION_WRITES,
    HEAD_UPDATES,
    REVIEW_DECISION_WRITE,
    GRAPH_REVISION_WRITE,
    GRAPH_CHANGE_WRITES,
}
