@file:JvmName("NavigationPresentationKt")

package com.galdedor.app.navigation

/**
 * Widths up to 599 dp give the bottom bar, 600 and wider the rail.
 */
fun navigationPresentation(widthDp: Int): NavigationPresentation = when {
    widthDp < 600 -> NavigationPresentation.BottomBar
    else -> NavigationPresentation.Rail
}

private const val NavigationRailBreakpointDp = 600
