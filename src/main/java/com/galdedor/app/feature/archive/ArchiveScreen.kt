/*
 * Renders a searchable list of local graph revision records with Jetpack Compose. ArchiveScreen
 * picks the ScreenState that SedimentState shows from the ArchiveUiState flags. It then filters
 * uiState.changes by the text in a search field and lays out a LazyColumn holding a section
 * header, the field, and either an empty notice or one ArchiveChangeCard per match. Each card
 * keeps its own expanded flag and shows the changed fields when tapped. The query is held only in
 * remembered composition state, so it starts blank again whenever the screen re-enters
 * composition.
 */
package com.galdedor.app.feature.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.galdedor.app.core.designsystem.BecomingThemeTokens
import com.galdedor.app.core.designsystem.ProvenanceChip
import com.galdedor.app.core.designsystem.ScreenState
import com.galdedor.app.core.designsystem.SectionRule
import com.galdedor.app.core.designsystem.SedimentState

@Composable
fun ArchiveScreen(
    modifier: Modifier = Modifier,
    state: ScreenState = ScreenState.Empty,
    uiState: ArchiveUiState = ArchiveUiState(loading = false),
) {
    var query by remember { mutableStateOf("") }
    val colors = BecomingThemeTokens.colors
    // Loading takes priority over an error code, and the passed-in state is used only when neither
    // is set; for example, loading=true with an errorCode set still shows Loading.
    val renderedState = when {
        uiState.loading -> ScreenState.Loading
        uiState.errorCode != null -> ScreenState.Error(message = "修订档案暂时无法读取。", retryLabel = "重试")
        else -> state
    }
    // A blank query keeps every item. Otherwise an item matches if any of the four fields contains
    // the query, ignoring case, so typing "12" matches graphRevision 120 or any changedFieldsJson
    // text containing 12. The filter runs again on every recomposition.
    val filtered = uiState.changes.filter { item ->
        query.isBlank() ||
            listOf(item.operationType, item.recordType, item.changedFieldsJson, item.graphRevision.toString())
                .any { value -> value.contains(query, ignoreCase = true) }
    }
    SedimentState(state = renderedState) {
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            item { SectionRule(label = "本地修订档案") }
            item {
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .background(colors.raisedCanvas)
                        .testTag("archive-search")
                        .semantics { contentDescription = "筛选本地修订档案" },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = colors.primaryText),
                    cursorBrush = SolidColor(colors.trace),
                    decorationBox = { innerTextField ->
                        Box(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), contentAlignment = Alignment.TopStart) {
                            // The placeholder appears only while the query is blank, and it sits
                            // in the same Box beneath the inner text field.
                            if (query.isBlank()) Text("按类型、字段或修订号筛选", color = colors.tertiaryText)
                            innerTextField()
                        }
                    },
                )
            }
            if (filtered.isEmpty()) {
                item {
                    // The header separates the case of having no changes at all from the case of
                    // having changes that the query excludes.
                    SectionRule(label = if (uiState.changes.isEmpty()) "还没有图谱修订" else "没有匹配的修订")
                    Text("这里不会复制原文、AI 理由或供应商响应。", color = colors.secondaryText)
                }
            } else {
                items(filtered.size) { index ->
                    ArchiveChangeCard(filtered[index])
                }
            }
        }
    }
}

@Composable
private fun ArchiveChangeCard(change: ArchiveChangeItem) {
    // Keying on change.id resets the expanded flag when this slot shows a different change, for
    // example after the filter shifts items up.
    var expanded by remember(change.id) { mutableStateOf(false) }
    val colors = BecomingThemeTokens.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .border(1.dp, colors.hairline, RoundedCornerShape(12.dp))
            .clickable(role = Role.Button) { expanded = !expanded }
            .testTag("archive-change-${change.id}")
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ProvenanceChip(text = "图谱修订 ${change.graphRevision}")
        Text("${change.operationType} · ${change.recordType}", color = colors.primaryText, style = MaterialTheme.typography.titleMedium)
        // A null revisionBefore shows the added marker and a null revisionAfter shows the removed
        // marker, so a newly created record reads as that marker followed by its new revision.
        Text("修订 ${change.revisionBefore ?: "新增"} → ${change.revisionAfter ?: "移除"}", color = colors.secondaryText)
        // The changed-fields JSON is shown as raw text, and only after a tap has set expanded.
        if (expanded) {
            Text("变更字段：${change.changedFieldsJson}", color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
