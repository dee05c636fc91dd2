/*
 * Renders the home screen as a scrolling list of a header, a manual-note entry point, a count of
 * pending reviews, recent local evidence and a closing provenance chip. All data comes in through
 * HomeReviewUiState and the state parameter. The screen itself holds only the note dialog's
 * visibility and draft text. User actions leave through onOpenReview and onSaveManualNote, and the
 * result of a save comes back later as a status string in uiState.noteStatus.
 */
package com.galdedor.app.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.galdedor.app.core.designsystem.BecomingThemeTokens
import com.galdedor.app.core.designsystem.ProvenanceChip
import com.galdedor.app.core.designsystem.QuietButton
import com.galdedor.app.core.designsystem.ScreenState
import com.galdedor.app.core.designsystem.SectionRule
import com.galdedor.app.core.designsystem.SedimentState
import com.galdedor.app.core.designsystem.TraceCard
import com.galdedor.app.core.weeklyreview.WeeklyReviewBuilder

@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Empty,
    uiState: HomeReviewUiState = HomeReviewUiState(loading = false),
    onOpenReview: () -> Unit = {},
    onSaveManualNote: (String) -> Unit = {},
) {
    val colors = BecomingThemeTokens.colors
    // rememberSaveable keeps the open dialog and the unsent draft across configuration changes, so
    // rotating the device does not lose typed text.
    var noteDialogVisible by rememberSaveable { mutableStateOf(false) }
    var noteText by rememberSaveable { mutableStateOf("") }
    // Precedence is loading first, then error, then the caller's state: with loading = true and an
    // errorCode set, the result is still ScreenState.Loading. Any non-null errorCode maps to the
    // same error message, whatever its value.
    val renderedState = if (uiState.loading) ScreenState.Loading else uiState.errorCode?.let { ScreenState.Error("本地内容暂时无法读取。", "重试") } ?: state
    SedimentState(renderedState) {
        if (noteDialogVisible) {
            // While a save is in progress, dismissing by back press or an outside tap is ignored;
            // the cancel button still closes the dialog because its handler does not check
            // isSavingNote.
            AlertDialog(
                onDismissRequest = { if (!uiState.isSavingNote) noteDialogVisible = false },
                title = { Text("把一段真实记录留在这里") },
                text = {
                    OutlinedTextField(
                        value = noteText,
                        // Edits that would push the note past 32 KB of UTF-8 are ignored.
                        onValueChange = { if (it.toByteArray(Charsets.UTF_8).size <= WeeklyReviewBuilder.MAX_MANUAL_TEXT_BYTES) noteText = it },
                        label = { Text("刚才发生了什么") },
                        modifier = Modifier.testTag("manual-note-input"),
                        minLines = 5,
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            onSaveManualNote(noteText)
                            noteText = ""
                            noteDialogVisible = false
                        },
                        enabled = noteText.isNotBlank() && !uiState.isSavingNote,
                        modifier = Modifier.testTag("manual-note-save"),
                    ) { Text("保存到本机") }
                },
                dismissButton = { TextButton(onClick = { noteDialogVisible = false }) { Text("取消") } },
            )
        }
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(26.dp),
        ) {
            item {
                Column(Modifier.semantics { heading() }, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Becoming", color = colors.trace, style = MaterialTheme.typography.labelMedium)
                    Text("当下", style = MaterialTheme.typography.displayMedium)
                }
            }
            item {
                Text(
                    "文件与坐标不会自动上传；你确认后，设备会写入图谱提案。",
                    style = MaterialTheme.typography.bodyLarge,
                    color = colors.secondaryText,
                )
            }
            item {
                SectionRule("从真实记录开始")
                QuietButton("留下一段此刻", { noteDialogVisible = true }, testTag = "home-add-note")
                // Only the four listed status strings show a message. A null status or any other
                // string adds nothing below the button.
                uiState.noteStatus?.let { status ->
                    when (status) {
                        "saved" -> Text("已保存在本机 · 尚未发送", color = colors.provenance)
                        "duplicate" -> Text("这段记录已经在本机了。", color = colors.secondaryText)
                        "invalid" -> Text("记录不能为空，且不能超过 32 KB。", color = colors.secondaryText)
                        "failed" -> Text("保存失败，原文没有被部分写入。", color = colors.secondaryText)
                        else -> {}
                    }
                }
            }
            item {
                SectionRule("待你决定")
                // A count of zero shows a plain notice. Any other value shows the count in a chip
                // and the button that calls onOpenReview.
                if (uiState.pendingReviewCount == 0) {
                    Text("没有等待确认的 AI 草稿。", color = colors.secondaryText, style = MaterialTheme.typography.bodyLarge)
                } else {
                    ProvenanceChip("${uiState.pendingReviewCount} 项待审 · 尚未写入图谱")
                    QuietButton("进入映照并逐项确认", onOpenReview, testTag = "home-open-review")
                }
            }
            item {
                SectionRule("最近的本地证据")
            }
            // An empty list produces a single placeholder item. Otherwise there is one TraceCard
            // per evidence entry, each tagged with its id for UI tests.
            if (uiState.recentEvidence.isEmpty()) {
                item {
                    Text(
                        "还没有本地证据。你添加的文字会先留在设备中，只有明确选择后才会进入发送前确认。",
                        modifier = Modifier.testTag("home-empty-evidence"),
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            } else {
                // Items are keyed by position only, so Compose ties item state to the index rather
                // than to evidence.id when the list changes.
                items(uiState.recentEvidence.size) { index ->
                    val evidence = uiState.recentEvidence[index]
                    TraceCard(
                        date = "本地来源 · 修订 ${evidence.sourceRevision}",
                        excerpt = evidence.text,
                        modifier = Modifier.testTag("home-evidence-${evidence.id}"),
                    )
                }
            }
            // This chip is always the last item, whatever the loading or evidence state inside the
            // list.
            item {
                ProvenanceChip("设备本地 · 未连接 · 尚未发送", modifier = Modifier.testTag("home-local-provenance"))
            }
        }
    }
}
