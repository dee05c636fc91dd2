package com.galdedor.app.navigation

/**
 * How the destination list is laid out, chosen from window width.
 */
enum class NavigationPresentation {
    BottomBar,
    Rail,
}
