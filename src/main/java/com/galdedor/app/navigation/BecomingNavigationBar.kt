/*
 * Renders a bottom navigation bar with one tab for each BecomingDestination entry, and each tab
 * draws its own line-art glyph on a Canvas. BecomingNavigationBar walks the entries in order,
 * compares each one to selectedDestination and passes DepthNavigationItem a remembered click
 * lambda. The item stacks the glyph, the label and an underline. DepthIcon picks a private
 * DrawScope helper by destination and passes it a color and a stroke width derived from selection.
 * Selection is not stored here: the highlight moves only when the caller passes a new
 * selectedDestination after onDestinationSelected fires.
 */
package com.galdedor.app.navigation

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.galdedor.app.core.designsystem.BecomingThemeTokens

@Composable
fun BecomingNavigationBar(
    selectedDestination: BecomingDestination,
    onDestinationSelected: (BecomingDestination) -> Unit,
    modifier: Modifier = Modifier
) {
    // The background uses colors.canvas, while the label, glyph and underline use trace when
    // selected and secondaryText otherwise.
    val colors = BecomingThemeTokens.colors

    // The background comes before navigationBarsPadding, so it fills the system-bar inset while
    // the tabs sit above it. The minimum height of 72dp then applies inside that inset.
    // selectableGroup groups the child tabs for accessibility.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(color = colors.canvas)
            .navigationBarsPadding()
            .heightIn(min = 72.dp)
            .testTag("navigation-bottom-bar")
            .selectableGroup(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Tab order follows the declaration order of the entries, and weight(1f) gives every tab
        // an equal share of the width.
        BecomingDestination.entries.forEach { destination ->
            val selected = selectedDestination == destination
            // Keyed on both the callback and the destination, this keeps the same lambda instance
            // across recompositions until either of them changes.
            val selectDestination = remember(onDestinationSelected, destination) {
                { onDestinationSelected(destination) }
            }
            DepthNavigationItem(
                destination = destination,
                selected = selected,
                onClick = selectDestination,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * A selectable tab for one destination: its glyph, its label and a trace line under the selected one.
 */
@Composable
fun DepthNavigationItem(
    destination: BecomingDestination,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = BecomingThemeTokens.colors
    // Content description remembered per destination.
    val semantics = remember<SemanticsPropertyReceiver.() -> Unit>(destination) {
        { contentDescription = destination.contentDescription }
    }
    // selectable comes before padding, so the touch target includes the 2dp and 7dp padding. The
    // content description comes from the destination, and mergeDescendants is false.
    Column(
        modifier = modifier
            .heightIn(min = 64.dp)
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .testTag("nav-${destination.route}")
            .semantics(mergeDescendants = false, properties = semantics)
            .padding(horizontal = 2.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DepthIcon(
            destination = destination,
            selected = selected,
            modifier = Modifier.size(25.dp)
        )
        Text(
            text = destination.label,
            color = if (selected) colors.trace else colors.secondaryText,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
        // The bar stays in the layout even when it is 0dp wide, so each column keeps the same
        // height and spacing whether or not it is selected, and the labels do not jump when the
        // selection changes.
        Box(
            modifier = Modifier
                .size(width = if (selected) 12.dp else 0.dp, height = 2.dp)
                .background(colors.trace)
        )
    }
}

/**
 * One depth-navigation glyph drawn on a Canvas; the drawing lambda is remembered per destination,
 * selection and colors.
 */
@Composable
fun DepthIcon(
    destination: BecomingDestination,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = BecomingThemeTokens.colors
    // The draw lambda is rebuilt only when selection, colors or destination change. toPx runs at
    // draw time against the canvas density, so a selected glyph gets a 2dp stroke and an
    // unselected one gets 1.5dp.
    val draw = remember<DrawScope.() -> Unit>(selected, colors, destination) {
        {
            val color = if (selected) colors.trace else colors.secondaryText
            val stroke = if (selected) 2.0.dp.toPx() else 1.5.dp.toPx()
            when (destination) {
                BecomingDestination.Home -> drawHorizonIcon(color, stroke)
                BecomingDestination.LifeGraph -> drawGraphIcon(color, stroke)
                BecomingDestination.Threads -> drawThreadsIcon(color, stroke)
                BecomingDestination.Mirror -> drawMirrorIcon(color, stroke)
                BecomingDestination.Archive -> drawArchiveIcon(color, stroke)
            }
        }
    }
    Canvas(modifier = modifier, onDraw = draw)
}

/**
 * The horizon line runs across 15–85% of the width at 58% height. The arc spans 205° to 335°,
 * centered on 270°, which is the top, so it draws the upper part of a circle centered at (0.5w,
 * 0.46h). Its ends sit near 0.38h, above the line.
 */
private fun DrawScope.drawHorizonIcon(color: Color, stroke: Float) {
    drawLine(
        color = color,
        start = Offset(size.width * 0.15f, size.height * 0.58f),
        end = Offset(size.width * 0.85f, size.height * 0.58f),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    drawArc(
        color = color,
        startAngle = 205f,
        sweepAngle = 130f,
        useCenter = false,
        topLeft = Offset(size.width * 0.31f, size.height * 0.27f),
        size = Size(size.width * 0.38f, size.height * 0.38f),
        style = Stroke(width = stroke, cap = StrokeCap.Round)
    )
}

/**
 * The three lines use the default butt cap. The rings are stroked rather than filled and are drawn
 * after the lines, so the line ends show inside each ring of radius 0.08w.
 */
private fun DrawScope.drawGraphIcon(color: Color, stroke: Float) {
    val a = Offset(size.width * 0.25f, size.height * 0.28f)
    val b = Offset(size.width * 0.72f, size.height * 0.22f)
    val c = Offset(size.width * 0.48f, size.height * 0.76f)
    drawLine(color, a, b, stroke)
    drawLine(color, b, c, stroke)
    drawLine(color, c, a, stroke)
    listOf(a, b, c).forEach {
        drawCircle(
            color = color,
            radius = size.width * 0.08f,
            center = it,
            style = Stroke(width = stroke)
        )
    }
}

/**
 * Each curve starts and ends at the same height y. Its control points pull 18% above on the left
 * and 18% below on the right, which makes an S shape. For y = 0.70, the controls sit at 0.52h and
 * 0.88h.
 */
private fun DrawScope.drawThreadsIcon(color: Color, stroke: Float) {
    listOf(0.30f, 0.50f, 0.70f).forEachIndexed { index, y ->
        val path = Path().apply {
            moveTo(size.width * 0.12f, size.height * y)
            cubicTo(
                size.width * 0.35f,
                size.height * (y - 0.18f),
                size.width * 0.65f,
                size.height * (y + 0.18f),
                size.width * 0.88f,
                size.height * y
            )
        }
        drawPath(
            path = path,
            color = color,
            style = Stroke(
                width = stroke,
                cap = StrokeCap.Round
            )
        )
        // Only the middle curve, at 50% height, gets a filled dot at its center. That point is on
        // the curve because the S shape is symmetric there.
        if (index == 1) {
            drawCircle(
                color = color,
                radius = size.width * 0.06f,
                center = Offset(size.width * 0.5f, size.height * y)
            )
        }
    }
}

/**
 * The oval spans 16–84% of the width and 30–72% of the height, with a short stand line at 78%
 * height.
 */
private fun DrawScope.drawMirrorIcon(color: Color, stroke: Float) {
    drawOval(
        color = color,
        topLeft = Offset(size.width * 0.16f, size.height * 0.30f),
        size = Size(size.width * 0.68f, size.height * 0.42f),
        style = Stroke(width = stroke)
    )
    drawLine(
        color = color,
        start = Offset(size.width * 0.34f, size.height * 0.78f),
        end = Offset(size.width * 0.66f, size.height * 0.78f),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
}

private fun DrawScope.drawArchiveIcon(color: Color, stroke: Float) {
    // Tops fall at 0.20h, 0.44h and 0.68h, and each box is 0.18h tall. That leaves 0.06h gaps, and
    // the last box ends at 0.86h.
    for (index in 0..2) {
        // Both corner radii are taken from the width, so the rounding stays circular even on a
        // non-square canvas.
        drawRoundRect(
            color = color,
            topLeft = Offset(size.width * 0.19f, size.height * (index * 0.24f + 0.20f)),
            size = Size(size.width * 0.62f, size.height * 0.18f),
            cornerRadius = CornerRadius(size.width * 0.025f, size.width * 0.025f),
            style = Stroke(width = stroke)
        )
    }
}
