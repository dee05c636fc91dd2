/*
 * Holds the twelve named colour roles as one immutable value, so a whole palette is passed around
 * and compared as a unit.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.ui.graphics.Color

data class BecomingSemanticColors(
    val primaryText: Color,
    val secondaryText: Color,
    val tertiaryText: Color,
    val canvas: Color,
    val raisedCanvas: Color,
    val sunkenCanvas: Color,
    val hairline: Color,
    val strongHairline: Color,
    val trace: Color,
    val traceWash: Color,
    val provenance: Color,
    val error: Color,
)
