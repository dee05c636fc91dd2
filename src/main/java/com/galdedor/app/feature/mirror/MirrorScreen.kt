/*
 * Shows AI-proposed draft operations for review, letting the user select, edit or reject each one
 * before any of them is applied. MirrorScreen works out which state to display, keeps the set of
 * selected operation ids itself, and gives each card callbacks that attach the operation id before
 * calling onAccept, onEdit or onReject. Each MirrorOperationCard keeps its own editing flag and
 * edit text, both keyed by operation id. userFacingLabel turns the result code from the ui state
 * into the chip text shown above the list.
 */
package com.galdedor.app.feature.mirror

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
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
fun MirrorScreen(
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Empty,
    uiState: MirrorReviewUiState = MirrorReviewUiState(false),
    onAccept: (Set<String>) -> Unit = {},
    onEdit: (String, String) -> Unit = { _, _ -> },
    onReject: (String) -> Unit = {},
) {
    // Selection resets whenever a different patch is shown.
    var selected by remember(uiState.patchId) { mutableStateOf<Set<String>>(emptySet()) }
    val colors = BecomingThemeTokens.colors
    // Loading wins over errorCode, and errorCode wins over the caller's state, so loading=true
    // with an error code set still renders Loading; the state parameter is used only when neither
    // applies.
    val renderedState = when {
        uiState.loading -> ScreenState.Loading
        uiState.errorCode != null -> ScreenState.Error("待审草稿暂时无法读取。", "重试")
        else -> state
    }
    SedimentState(state = renderedState) {
        LazyColumn(
            modifier = modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(20.dp, 28.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = "AI 草稿 · 尚未写入人生图谱",
                        color = colors.primaryText,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        text = "逐项查看来源和置信度。确认后才会生成新的图谱修订。",
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // The chip is added only when resultCode is non-null.
            uiState.resultCode?.let { code ->
                item {
                    ProvenanceChip(
                        text = userFacingLabel(code),
                        modifier = Modifier.testTag("mirror-result-code"),
                    )
                }
            }
            // With no operations, the empty message replaces both the cards and the accept button,
            // so nothing can be accepted.
            if (uiState.operations.isEmpty()) {
                item {
                    SectionRule("没有待审草稿")
                    Text(
                        text = "新的 AI 建议会在这里逐项展示，不会自动进入人生图谱。",
                        color = colors.secondaryText,
                    )
                }
            } else {
                // Operations are looked up by index; each card's callbacks close over that
                // operation's id, so the parent callbacks always receive the id and never the
                // index.
                items(uiState.operations.size) { index ->
                    val operation = uiState.operations[index]
                    MirrorOperationCard(
                        operation = operation,
                        selected = selected.contains(operation.id),
                        onSelected = { checked -> selected = if (checked) selected + operation.id else selected - operation.id },
                        onEdit = { fields -> onEdit(operation.id, fields) },
                        onReject = { onReject(operation.id) },
                    )
                }
                item {
                    QuietButton(
                        label = "确认应用 ${selected.size} 项",
                        onClick = { if (selected.isNotEmpty()) onAccept(selected) },
                        testTag = "mirror-accept-selection",
                    )
                }
            }
        }
    }
}

@Composable
private fun MirrorOperationCard(
    operation: MirrorOperationItem,
    selected: Boolean,
    onSelected: (Boolean) -> Unit,
    onEdit: (String) -> Unit,
    onReject: () -> Unit,
) {
    val colors = BecomingThemeTokens.colors
    // Keying both remembers on operation.id resets the editing flag and buffer when a card shows a
    // different operation; for the same id, the buffer is not reloaded if proposedFieldsJson
    // changes.
    var editing by remember(operation.id) { mutableStateOf(false) }
    var editJson by remember(operation.id) { mutableStateOf(operation.proposedFieldsJson) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) colors.trace else colors.hairline,
                shape = RoundedCornerShape(12.dp),
            )
            .testTag("mirror-operation-${operation.id}")
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The whole header column is the checkbox target, at least 48dp tall, and its description
        // reads out the record type and confidence in place of the child texts.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .toggleable(value = selected, role = Role.Checkbox, onValueChange = onSelected)
                .testTag("mirror-select-${operation.id}")
                .semantics {
                    // toInt truncates rather than rounds, so a confidence of 0.876 becomes 87.6
                    // and is shown as 87%; the same formula below keeps both readouts in
                    // agreement.
                    contentDescription =
                        "草稿 ${operation.recordType}，置信度 ${(operation.confidence * 100).toInt()}%，尚未写入图谱。"
                },
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ProvenanceChip(text = "草稿 · 未写入图谱")
            Text(
                text = if (selected) "已选择" else "未选择",
                color = colors.secondaryText,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(operation.recordType, color = colors.primaryText, style = MaterialTheme.typography.titleLarge)
        Text(operation.rationale, color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
        Text(
            text = "置信度 ${(operation.confidence * 100).toInt()}% · 依赖 ${operation.dependencyCount} 项",
            color = colors.tertiaryText,
            style = MaterialTheme.typography.labelMedium,
        )
        // Save passes the raw buffer text with no parsing at this point, then closes the editor;
        // the outcome comes back only through resultCode.
        if (editing) {
            BasicTextField(
                value = editJson,
                onValueChange = { editJson = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 96.dp)
                    .border(1.dp, colors.hairline, RoundedCornerShape(8.dp))
                    .padding(12.dp)
                    .testTag("mirror-edit-input-${operation.id}"),
                textStyle = MaterialTheme.typography.bodySmall.copy(color = colors.primaryText),
            )
            QuietButton(
                label = "保存修改",
                onClick = {
                    onEdit(editJson)
                    editing = false
                },
                testTag = "mirror-edit-save-${operation.id}",
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            QuietButton(
                label = "编辑",
                onClick = { editing = !editing },
                testTag = "mirror-edit-${operation.id}",
            )
            QuietButton(label = "拒绝", onClick = onReject, testTag = "mirror-reject-${operation.id}")
        }
    }
}

/**
 * Prefix checks handle codes that carry a suffix, and exact matches handle fixed codes; any other
 * value falls through to the generic label, so an unknown code still shows something.
 */
private fun userFacingLabel(code: String): String = when {
    // substringAfterLast keeps only the text after the last underscore, so "APPLIED_REVISION_42"
    // is shown with revision 42.
    code.startsWith("APPLIED_REVISION_") -> "已应用 · 新修订 ${code.substringAfterLast('_')}"
    code.startsWith("REVISION_CONFLICT_") -> "图谱已经变化 · 请重新检查草稿"
    code == "EDIT_SAVED" -> "修改已保存 · 等待确认"
    code == "EDIT_FIELDS_INVALID" -> "修改格式无效 · 尚未保存"
    code == "REJECTED" -> "已拒绝 · 未写入图谱"
    else -> "操作未完成 · 请重新检查"
}
