/*
 * Defines the rounded-corner shape scale that BecomingTheme passes to MaterialTheme; each constant
 * is a dp radius, and extraSmall uses a fixed 4 dp.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Small and medium both use 12, so these two shape roles draw identical corners.
 */
private const val SmallRadius = 12
private const val MediumRadius = 12
private const val LargeRadius = 16
private const val ExtraLargeRadius = 20

/** Rounded corner radii for the Material shape scale. */
val BecomingShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(SmallRadius.dp),
    medium = RoundedCornerShape(MediumRadius.dp),
    large = RoundedCornerShape(LargeRadius.dp),
    extraLarge = RoundedCornerShape(ExtraLargeRadius.dp),
)
