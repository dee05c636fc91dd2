/*
 * Wraps a NavHostController so callers switch top-level destinations by enum rather than by route
 * string, and it reads the current destination from the controller.
 */
package com.galdedor.app.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class BecomingNavigator(
    private val navController: NavHostController,
) {
    /**
     * A null or unknown route falls back to Home.
     */
    val currentDestination: BecomingDestination
        get() = BecomingDestination.fromRoute(navController.currentDestination?.route) ?: BecomingDestination.Home

    fun navigate(destination: BecomingDestination) {
        navController.navigate(destination.route) {
            launchSingleTop = true
            restoreState = true
            // Along with launchSingleTop and restoreState, this keeps one copy of each destination
            // and restores its saved stack when it is revisited.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
        }
    }

    fun backToHome() {
        if (currentDestination != BecomingDestination.Home) {
            val poppedToHome = navController.popBackStack(
                route = BecomingDestination.Home.route,
                inclusive = false,
            )
            // A false result means Home was not on the back stack.
            if (!poppedToHome) {
                navigate(BecomingDestination.Home)
            }
        }
    }
}
