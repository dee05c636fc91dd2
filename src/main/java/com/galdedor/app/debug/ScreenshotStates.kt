/*
 * Builds fixed, already-loaded UI states for the home, threads, mirror, graph and archive screens
 * from a scenario name, so screenshots show the same data on every run. forScenario creates each
 * screen state in turn and bundles the five into one ScreenshotStates. Only some parts read the
 * scenario: "orphan" and "offline" change the thread, "stale" adds a mirror error and
 * "unavailable" replaces the archive list with an error. Any other string, unknown ones included,
 * gives the baseline content, and every state has loading set to false.
 */
package com.galdedor.app.debug

import com.galdedor.app.core.model.GraphNodeType
import com.galdedor.app.feature.archive.ArchiveChangeItem
import com.galdedor.app.feature.archive.ArchiveUiState
import com.galdedor.app.feature.graph.LifeGraphNodeItem
import com.galdedor.app.feature.graph.LifeGraphUiState
import com.galdedor.app.feature.home.HomeEvidenceItem
import com.galdedor.app.feature.home.HomeReviewUiState
import com.galdedor.app.feature.mirror.MirrorOperationItem
import com.galdedor.app.feature.mirror.MirrorReviewUiState
import com.galdedor.app.feature.threads.EvidenceThreadItem
import com.galdedor.app.feature.threads.ThreadsUiState
import java.util.UUID

/**
 * Holds one state per screen; the constructor takes them in the order home, threads, mirror,
 * graph, archive, and forScenario passes them positionally in that order.
 */
internal data class ScreenshotStates(
    val home: HomeReviewUiState,
    val threads: ThreadsUiState,
    val mirror: MirrorReviewUiState,
    val graph: LifeGraphUiState,
    val archive: ArchiveUiState
) {
    companion object {
        /**
         * Fixed UUIDs keep the graph node ids, and therefore selectedId, identical across runs;
         * only NODE_TWO is used outside the node list.
         */
        private val NODE_ONE = UUID.fromString("10000000-0000-4000-8000-000000000001")
        private val NODE_TWO = UUID.fromString("10000000-0000-4000-8000-000000000002")
        private val NODE_THREE = UUID.fromString("10000000-0000-4000-8000-000000000003")

        /**
         * Scenario matching uses exact, case-sensitive string equality, so an unrecognised name
         * falls through to the baseline branches instead of failing.
         */
        fun forScenario(scenario: String): ScreenshotStates {
            // Listed newest first by source revision, 3 then 1.
            val evidenceItems = listOf(
                HomeEvidenceItem(
                    id = "evidence-1",
                    text = "连续三周主动安排了深度练习。",
                    sourceRevision = 3L
                ),
                HomeEvidenceItem(
                    id = "evidence-2",
                    text = "一次临时变化后，仍然回到了原定方向。",
                    sourceRevision = 1L
                )
            )
            // Home content does not depend on the scenario.
            val home = HomeReviewUiState(
                loading = false,
                recentEvidence = evidenceItems
            )

            // Only "orphan" marks the thread anchor as orphaned; "offline" keeps it resolved and
            // differs only in its comments.
            val annotationStatus = when (scenario) {
                "orphan" -> "orphaned"
                else -> "resolved"
            }
            // Each branch yields the comment list for the single thread: two entries for offline
            // and for the baseline, one for orphan.
            val annotationComments = when (scenario) {
                "offline" -> listOf(
                    "本地批注已保存。",
                    "AI 草稿等待联网后重试，不影响继续记录。"
                )
                "orphan" -> listOf("原文发生变化，这条批注不会自动附到其他文字。")
                else -> listOf(
                    "我更在意持续做出选择，而不是一次结果。",
                    "AI 草稿：这可能是一条正在形成的能力线索。"
                )
            }
            // One thread whose status and comments follow the scenario; the AI-draft flag stays
            // true in every scenario.
            val threads = ThreadsUiState(
                loading = false,
                threads = listOf(
                    EvidenceThreadItem(
                        id = "thread-1",
                        anchorStatus = annotationStatus,
                        comments = annotationComments,
                        hasAiDraft = true
                    )
                )
            )

            val patchId = "patch-1"
            // One pending operation with confidence 0.78 and one dependency; errorCode is set only
            // for "stale", so every other scenario shows the patch without an error.
            val mirror = MirrorReviewUiState(
                loading = false,
                patchId = patchId,
                operations = listOf(
                    MirrorOperationItem(
                        id = "operation-1",
                        operationType = "createNodeDraft",
                        recordType = "capability",
                        confidence = 0.78,
                        rationale = "两条已选择证据都指向持续练习；反例是中断后恢复速度仍不稳定。",
                        dependencyCount = 1,
                        proposedFieldsJson = """{"title":"持续选择与练习","summary":"仍需你的判断"}"""
                    )
                ),
                errorCode = if (scenario == "stale") "REVISION_CONFLICT_4" else null
            )

            // NODE_TWO is selected. NODE_ONE and NODE_THREE share revision 1, so ordering by
            // revision alone ties them.
            val graph = LifeGraphUiState(
                loading = false,
                nodes = listOf(
                    LifeGraphNodeItem(
                        id = NODE_ONE,
                        type = GraphNodeType.Experience,
                        title = "一次中断后的恢复",
                        summary = "本地已接受修订",
                        revision = 1L
                    ),
                    LifeGraphNodeItem(
                        id = NODE_TWO,
                        type = GraphNodeType.Capability,
                        title = "持续选择与练习",
                        summary = "来自用户编辑后的确认",
                        revision = 2L
                    ),
                    LifeGraphNodeItem(
                        id = NODE_THREE,
                        type = GraphNodeType.Goal,
                        title = "保留可调整的方向",
                        summary = "仍可继续修订",
                        revision = 1L
                    )
                ),
                selectedId = NODE_TWO
            )

            // For "unavailable" the state sets only loading and errorCode, so changes keeps its
            // default empty list.
            val archive = if (scenario == "unavailable") {
                ArchiveUiState(
                    loading = false,
                    errorCode = "REVISION_DETAIL_UNAVAILABLE"
                )
            } else {
                // Changes are listed newest first by graphRevision, 2 then 1. change-1 has
                // revisionBefore null and revisionAfter 1, the earliest entry here; change-2 moves
                // a capability record from 1 to 2, matching NODE_TWO's revision.
                ArchiveUiState(
                    loading = false,
                    changes = listOf(
                        ArchiveChangeItem(
                            id = "change-2",
                            graphRevision = 2,
                            operationType = "proposeNodeRevision",
                            recordType = "capability",
                            changedFieldsJson = """["summary","title"]""",
                            revisionBefore = 1,
                            revisionAfter = 2,
                            createdAtEpochMillis = 2L
                        ),
                        ArchiveChangeItem(
                            id = "change-1",
                            graphRevision = 1,
                            operationType = "createNodeDraft",
                            recordType = "experience",
                            changedFieldsJson = """["summary","title"]""",
                            revisionBefore = null,
                            revisionAfter = 1,
                            createdAtEpochMillis = 1L
                        )
                    )
                )
            }

            // Arguments follow the constructor order; every parameter has a different type, so
            // swapping two would not compile.
            return ScreenshotStates(home, threads, mirror, graph, archive)
        }
    }
}
