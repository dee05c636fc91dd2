/*
 * Shows a graph of accepted nodes. A loading flag shows a loading state, an error code shows an
 * error state, and otherwise the caller's state is shown. It then draws the nodes on a canvas
 * joined by lines, lays tappable targets over them, adds zoom and pan buttons, and lists the nodes
 * with their provenance. The screen never changes its own selection, zoom or pan: it reads
 * selectedId and viewport from uiState and only reports taps through the callbacks. The canvas
 * drawing and the touch-target overlay each apply the same scale-and-pan formula, so the two must
 * be changed together.
 */
package com.galdedor.app.feature.graph

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.galdedor.app.core.designsystem.BecomingThemeTokens
import com.galdedor.app.core.designsystem.ProvenanceChip
import com.galdedor.app.core.designsystem.QuietButton
import com.galdedor.app.core.designsystem.ScreenState
import com.galdedor.app.core.designsystem.SectionRule
import com.galdedor.app.core.designsystem.SedimentState
import java.util.UUID

/**
 * The state argument is shown only when uiState is neither loading nor carrying an error code, so
 * calling this with all defaults renders ScreenState.Empty.
 */
@Composable
fun LifeGraphScreen(
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Empty,
    uiState: LifeGraphUiState = LifeGraphUiState(loading = false),
    onNodeSelected: (UUID) -> Unit = {},
    onZoom: (Float) -> Unit = {},
    onPan: (Float, Float) -> Unit = { _, _ -> },
) {
    val tokens = BecomingThemeTokens.colors
    // Loading is checked first, so a uiState that is loading and also has an errorCode still
    // renders Loading rather than the error.
    val rendered = when {
        uiState.loading -> ScreenState.Loading
        uiState.errorCode != null -> ScreenState.Error("人生图谱暂时无法读取。", "重试")
        else -> state
    }
    // A new layout is built and run on every recomposition. Its positions are keyed by node id and
    // read as fractions of the canvas, since the transforms below map 0.5 to the centre.
    val layout = DeterministicGraphLayout()
    // Only id and type reach the layout, so a node's title, summary or revision never affects
    // where it is placed.
    val positions = layout.position(uiState.nodes.map { LayoutNode(it.id, it.type) })
    SedimentState(rendered) {
        LazyColumn(
            modifier = modifier.fillMaxSize().testTag("graph-scroll"),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            item {
                SectionRule("人生图谱")
            }
            // With no nodes, only the empty message is shown; the canvas, zoom and pan controls
            // and node list are skipped.
            if (uiState.nodes.isEmpty()) {
                item {
                    SectionRule("图谱还是空的")
                    Text(
                        "确认一项有证据支持的草稿后，第一条修订会出现在这里。",
                        color = tokens.secondaryText,
                    )
                }
            } else {
                item {
                    BoxWithConstraints(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(260.dp)
                            .testTag("graph-canvas")
                            .semantics {
                                contentDescription = "已接受人生图谱，共 ${uiState.nodes.size} 个节点"
                            },
                    ) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            // Scale around the centre, then shift by the pan offset.
                            val nodePositions = uiState.nodes.map { node ->
                                val position = requireNotNull(positions[node.id])
                                // The position is scaled about 0.5, shifted by the pan offset,
                                // then multiplied by the canvas size in pixels. For example, x
                                // 0.75 with scale 2 and offsetX 0.1 gives (0.25*2 + 0.5 + 0.1) =
                                // 1.1, so on a 400px-wide canvas the node lands at 440px, past the
                                // right edge.
                                Offset(
                                    x = (
                                        (position.x - 0.5f) * uiState.viewport.scale +
                                            0.5f +
                                            uiState.viewport.offsetX
                                        ) * size.width,
                                    y = (
                                        (position.y - 0.5f) * uiState.viewport.scale +
                                            0.5f +
                                            uiState.viewport.offsetY
                                        ) * size.height,
                                )
                            }
                            // Lines join consecutive nodes in list order, not from any edge data:
                            // n nodes draw n-1 lines, and a single node draws none.
                            nodePositions.zipWithNext().forEach { (start, end) ->
                                drawLine(tokens.hairline, start, end, strokeWidth = 1.dp.toPx())
                            }
                            // nodePositions was mapped from uiState.nodes in the same order, so
                            // index picks the matching node for the selection colour check.
                            nodePositions.forEachIndexed { index, offset ->
                                drawCircle(
                                    color = if (uiState.nodes[index].id == uiState.selectedId) {
                                        tokens.trace
                                    } else {
                                        tokens.secondaryText
                                    },
                                    radius = 7.dp.toPx(),
                                    center = offset,
                                )
                            }
                        }
                        // Each 48dp touch target is centred where the canvas draws the node, after
                        // the same scale and pan, by pulling it back 24dp, half its size.
                        // requireNotNull throws if the layout returned no position for a node id.
                        uiState.nodes.forEachIndexed { index, node ->
                            val position = requireNotNull(positions[node.id])
                            // This uses maxWidth and maxHeight in dp where the canvas uses pixels,
                            // but the fraction is the same, so both land on one spot. With
                            // maxWidth 360dp and a fraction of 0.5, x is 180dp - 24dp = 156dp, so
                            // the box spans 156 to 204dp.
                            Box(
                                modifier = Modifier
                                    .offset(
                                        x = maxWidth * (
                                            (position.x - 0.5f) * uiState.viewport.scale + 0.5f + uiState.viewport.offsetX
                                            ) - 24.dp,
                                        y = maxHeight * (
                                            (position.y - 0.5f) * uiState.viewport.scale + 0.5f + uiState.viewport.offsetY
                                            ) - 24.dp,
                                    )
                                    .size(48.dp)
                                    .selectable(
                                        selected = node.id == uiState.selectedId,
                                        onClick = { onNodeSelected(node.id) },
                                        role = Role.RadioButton,
                                    )
                                    .testTag("graph-canvas-node-$index")
                                    .semantics {
                                        // Screen readers hear the node's title, the name of its
                                        // type and its revision for each touch target.
                                        contentDescription =
                                            "${node.title}，${node.type.name}，修订 ${node.revision}"
                                    },
                            )
                        }
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        // The zoom factors are reciprocals (0.8 * 1.25 = 1), so one zoom out then
                        // one zoom in returns to the same scale if the caller multiplies the scale
                        // by them.
                        QuietButton("缩小", { onZoom(0.8f) }, testTag = "graph-zoom-out")
                        QuietButton("放大", { onZoom(1.25f) }, testTag = "graph-zoom-in")
                    }
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
                        // A pan step of 0.1 is added to the fraction before it is multiplied by
                        // the canvas size, so each press moves the nodes by one tenth of the
                        // canvas width or height.
                        QuietButton("左移", { onPan(-0.1f, 0f) }, testTag = "graph-pan-left")
                        QuietButton("回上", { onPan(0f, -0.1f) }, testTag = "graph-pan-up")
                        QuietButton("右移", { onPan(0.1f, 0f) }, testTag = "graph-pan-right")
                    }
                }
                item {
                    SectionRule("节点")
                }
                // List items use the same index as the canvas targets, so graph-node-i and
                // graph-canvas-node-i tag the same node.
                items(uiState.nodes.size) { index ->
                    val node = uiState.nodes[index]
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, if (node.id == uiState.selectedId) tokens.trace else tokens.hairline)
                            .selectable(
                                selected = node.id == uiState.selectedId,
                                onClick = { onNodeSelected(node.id) },
                                role = Role.RadioButton,
                            )
                            .testTag("graph-node-$index")
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Only the exact status "unsupported" shows the evidence-removed message.
                        // Any other value, including an unexpected one, shows the accepted label
                        // with the revision.
                        ProvenanceChip(
                            text = if (node.provenanceStatus == "unsupported") {
                                "证据已移除 · 等待你保留或删除"
                            } else {
                                "已接受 · 修订 ${node.revision}"
                            },
                        )
                        Text(node.title, color = tokens.primaryText, style = MaterialTheme.typography.titleMedium)
                        Text(node.summary, color = tokens.secondaryText, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
