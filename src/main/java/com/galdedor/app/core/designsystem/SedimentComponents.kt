/*
 * Small Compose building blocks that share one look: every composable reads its palette from
 * BecomingThemeTokens.colors and its type styles from MaterialTheme, and most of them put an
 * uppercase labelSmall line over hairline rules or borders. SedimentState picks what a screen
 * shows from a ScreenState, and its error view is built from SectionRule and QuietButton.
 * ExampleFrame always places IllustrativeBadge above its content, so anything put inside a frame
 * gets the same label text. Each composable is stateless: callers pass in visibility, selection
 * and click handlers.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Shared by IllustrativeBadge as its visible text, so the badge and every ExampleFrame show the
 * same label.
 */
const val ILLUSTRATIVE_LABEL = "示例 · 非你的数据"

@Composable
fun SurfaceOpener(
    kicker: String,
    title: String,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
) {
    // The colors are read once per composition and captured by the children below; they don't
    // change until the composable recomposes.
    val colors = BecomingThemeTokens.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = kicker.uppercase(),
            color = colors.provenance,
            style = MaterialTheme.typography.labelSmall,
        )
        // The 560dp width cap here and on the supporting text keeps long lines short on wide
        // screens, while short text still wraps to its own width.
        Text(
            text = title,
            color = colors.primaryText,
            style = MaterialTheme.typography.displaySmall,
            modifier = Modifier.widthIn(max = 560.dp),
        )
        supportingText?.let {
            Text(
                text = it,
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.widthIn(max = 560.dp),
            )
        }
        // The 12dp top padding adds to the column's 12dp spacing, so the rule sits 24dp below the
        // last text; background comes after padding, so only the 1dp line is painted.
        Spacer(
            Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(colors.hairline),
        )
    }
}

@Composable
fun SectionRule(
    label: String,
    modifier: Modifier = Modifier,
) {
    val colors = BecomingThemeTokens.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label.uppercase(),
            color = colors.tertiaryText,
            style = MaterialTheme.typography.labelSmall,
        )
        // With weight(1f) the rule takes all the width the label leaves, so a longer label gives a
        // shorter line.
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(colors.hairline),
        )
    }
}

@Composable
fun IllustrativeBadge(modifier: Modifier = Modifier) {
    val colors = BecomingThemeTokens.colors
    Text(
        text = ILLUSTRATIVE_LABEL,
        color = colors.provenance,
        style = MaterialTheme.typography.labelSmall,
        modifier = modifier
            .border(1.dp, colors.provenance, RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .semantics {
                // This description replaces the visible text for accessibility services, so it has
                // to be edited by hand if ILLUSTRATIVE_LABEL changes.
                contentDescription = "示例 · 非你的数据。以下内容仅用于展示界面。"
            },
    )
}

@Composable
fun ExampleFrame(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = BecomingThemeTokens.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind {
                // The border is drawn behind the content at the full size of the column, before
                // the 16dp inner padding is applied. The dash intervals are raw pixels, not dp:
                // 8px on and 8px off, so the dashes look finer on denser screens.
                drawRoundRect(
                    color = colors.strongHairline,
                    cornerRadius = CornerRadius(12.dp.toPx(), 12.dp.toPx()),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f)),
                    ),
                )
            }
            .semantics {
                contentDescription = "示例 · 非你的数据。示例区域"
            }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The badge comes before the caller's content, so it is always the first child in the
        // frame.
        IllustrativeBadge()
        content()
    }
}

@Composable
fun TraceCard(
    date: String,
    excerpt: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    detail: String? = null,
) {
    val colors = BecomingThemeTokens.colors
    // With no onClick the card has no click handling and no button role, so it is shown as plain
    // text rather than as a control.
    val clickableModifier = if (onClick == null) Modifier else {
        Modifier.clickable(role = Role.Button, onClick = onClick)
    }
    // Selection changes only the stroke, 2dp in the trace color or 1dp hairline. Border only draws
    // and adds no layout space, so the text doesn't move when selection toggles.
    val borderWidth = if (selected) 2.dp else 1.dp
    val borderColor = if (selected) colors.trace else colors.hairline
    // Order matters: clickable sits outside the padding, so all 18dp of padding can be tapped.
    // heightIn applies before the padding, so the 72dp minimum covers the whole card, padding
    // included.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.raisedCanvas, RoundedCornerShape(12.dp))
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(12.dp),
            )
            .then(clickableModifier)
            .heightIn(min = 72.dp)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = date.uppercase(),
            color = colors.provenance,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = excerpt,
            color = colors.primaryText,
            style = MaterialTheme.typography.bodyLarge,
        )
        detail?.let {
            Text(
                text = it,
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
fun QuietButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
) {
    val colors = BecomingThemeTokens.colors
    // The 48dp minimum height sets the tap target. The contentDescription repeats the label, so
    // the decorative line after the text adds nothing to what is read aloud.
    Row(
        modifier = modifier
            .then(if (testTag == null) Modifier else Modifier.testTag(testTag))
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label }
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.trace,
            style = MaterialTheme.typography.labelLarge,
        )
        // A 10dp gap, then a 28dp by 1dp line in the same trace color as the label.
        Spacer(Modifier.width(10.dp))
        Box(
            Modifier
                .width(28.dp)
                .height(1.dp)
                .background(colors.trace),
        )
    }
}

@Composable
fun ProvenanceChip(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = BecomingThemeTokens.colors
    // Kept to one line and cut with an ellipsis, so long provenance text can't make the chip
    // taller.
    Text(
        text = text.uppercase(),
        color = colors.provenance,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .border(1.dp, colors.provenance, RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

@Composable
fun HeldQuestion(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = BecomingThemeTokens.colors
    // IntrinsicSize.Min makes the row exactly as tall as its tallest child, the text column.
    // Without it the bar's fillMaxHeight would take the full height on offer instead of matching
    // the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(colors.trace),
        )
        Column(
            modifier = Modifier.padding(start = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "暂存的问题",
                color = colors.tertiaryText,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = text,
                color = colors.primaryText,
                style = MaterialTheme.typography.titleLarge.copy(fontStyle = FontStyle.Italic),
                modifier = Modifier.widthIn(max = 560.dp),
            )
        }
    }
}

@Composable
fun SedimentState(
    state: ScreenState,
    onRetry: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val colors = BecomingThemeTokens.colors
    // Empty and Loading are plain objects and Error is a class that carries its text. Only Empty
    // shows the caller's content; the other two replace it.
    when (state) {
        ScreenState.Empty -> content()
        // Loading shows a 28dp spinner with its own spoken description and a fixed message,
        // centered with 48dp padding.
        ScreenState.Loading -> Box(
            Modifier
                .fillMaxWidth()
                .padding(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .semantics { contentDescription = "正在加载" },
                    color = colors.trace,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "正在让这一层慢慢显现。",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        is ScreenState.Error -> Box(
            Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SectionRule(label = "暂时中断")
                Text(
                    text = state.message,
                    color = colors.primaryText,
                    style = MaterialTheme.typography.bodyLarge,
                )
                QuietButton(
                    label = state.retryLabel,
                    onClick = onRetry,
                )
            }
        }
    }
}

@Composable
fun LocalNotice(
    visible: Boolean,
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = BecomingThemeTokens.colors
    // Fades in and out when visible changes. Once the fade-out ends the notice is removed from the
    // layout, so it takes no space while hidden.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = colors.sunkenCanvas,
        ) {
            Text(
                text = text,
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(14.dp),
            )
        }
    }
}
