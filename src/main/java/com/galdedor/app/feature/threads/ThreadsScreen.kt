/*
 * Renders a scrollable list of local evidence comment threads, where each card can expand to show
 * its comments and an input for a new one. ThreadsScreen chooses what to display first: the
 * loading and error fields of uiState take precedence over the state passed in, and SedimentState
 * draws the thread list for the chosen state. Each ThreadCard keeps its own expanded flag and
 * draft text, tied to its thread id. A saved draft goes to onAddComment along with that id, and
 * storing it is left to the caller.
 */
package com.galdedor.app.feature.threads

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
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

@Composable
fun ThreadsScreen(
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Empty,
    uiState: ThreadsUiState = ThreadsUiState(false),
    onAddComment: (threadId: String, text: String) -> Unit = { _, _ -> },
) {
    val colors = BecomingThemeTokens.colors
    // Order matters here: loading wins over an error code, and the caller's state is used only
    // when both are clear. For example, loading=true with errorCode set still shows Loading.
    val rendered = when {
        uiState.loading -> ScreenState.Loading
        uiState.errorCode != null -> ScreenState.Error("本地批注暂时无法读取。", "重试")
        else -> state
    }
    SedimentState(rendered) {
        LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 28.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
            item { Text("Threads 只批注已经存在的依据，这里只有本设备里的评论。", color = colors.secondaryText) }
            // An empty thread list produces one placeholder item with a hint instead of any cards.
            if (uiState.threads.isEmpty()) {
                item {
                    SectionRule("还没有批注线索")
                    Text("选中本地证据中的文字后，可以创建一条只留在设备中的评论。", color = colors.secondaryText)
                }
            } else {
                items(uiState.threads.size) { index ->
                    ThreadCard(uiState.threads[index], onAddComment)
                }
            }
        }
    }
}

@Composable
private fun ThreadCard(item: EvidenceThreadItem, onAddComment: (String, String) -> Unit) {
    // Keying remember on item.id resets expansion and the draft when this slot shows a different
    // thread, so half-typed text does not carry over to another thread.
    var expanded by remember(item.id) { mutableStateOf(item.initiallyExpanded) }
    var draft by remember(item.id) { mutableStateOf("") }
    val colors = BecomingThemeTokens.colors
    // Matching ignores case, so "RESOLVED" maps like "resolved". Any unrecognised or empty status
    // falls through to the last label.
    val status = when (item.anchorStatus.lowercase()) {
        "resolved" -> "已定位到原文"; "orphaned" -> "原文已变化，等待处理"; "ambiguous" -> "存在多个匹配位置"; else -> "来源暂不可用"
    }
    // A click anywhere on the card toggles expansion. The contentDescription joins the status with
    // the comment count, so screen readers announce both together.
    Column(modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp).border(1.dp, colors.hairline, RoundedCornerShape(12.dp))
        .clickable(role = Role.Button) { expanded = !expanded }.testTag("thread-${item.id}")
        .semantics { contentDescription = "$status。${item.comments.size} 条评论。" }.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProvenanceChip(status)
        if (item.hasAiDraft) ProvenanceChip("AI 草稿 · 尚未发布")
        Text("${item.comments.size} 条评论", color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
        if (expanded) {
            item.comments.forEach { Text(it, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium) }
            // The decorationBox shows the placeholder text only while the draft is blank, and
            // always draws the inner field after it.
            BasicTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).border(1.dp, colors.hairline)
                .testTag("thread-comment-input-${item.id}").padding(12.dp), textStyle = MaterialTheme.typography.bodyMedium.copy(color = colors.primaryText),
                decorationBox = { inner -> if (draft.isBlank()) Text("写下一条本地评论", color = colors.tertiaryText); inner() })
            // Blank or whitespace-only drafts are ignored. Otherwise the untrimmed text is passed
            // on and the draft is then cleared to empty.
            QuietButton("保存到本地", onClick = { if (draft.isNotBlank()) { onAddComment(item.id, draft); draft = "" } }, testTag = "thread-comment-save-${item.id}")
        }
    }
}
