/*
 * Chooses the navigation layout by window width: a width of 599 gives BottomBar, and a width of
 * 600 or more gives Rail.
 */
package com.galdedor.app.navigation

enum class NavigationPresentation {
    BottomBar,
    Rail,
}

fun navigationPresentation(widthDp: Int): NavigationPresentation = when {
    widthDp < NavigationRailBreakpointDp -> NavigationPresentation.BottomBar
    else -> NavigationPresentation.Rail
}

private const val NavigationRailBreakpointDp = 600
