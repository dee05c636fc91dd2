/*
 * Shows the app's five top-level screens in one navigation graph and picks a bottom bar or a side
 * rail based on the available width. BecomingApp creates the nav controller, works out the
 * selected destination from the current back stack entry, and forwards an outside destination
 * request once the graph exists. All screen state and event callbacks come in as parameters and
 * pass unchanged through BecomingNavHost to the screens. One navigator drives both the bar or rail
 * and Home's shortcut to Mirror.
 */
package com.galdedor.app

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galdedor.app.core.designsystem.BecomingSurface
import com.galdedor.app.core.designsystem.ScreenState
import com.galdedor.app.feature.archive.ArchiveScreen
import com.galdedor.app.feature.archive.ArchiveUiState
import com.galdedor.app.feature.graph.LifeGraphScreen
import com.galdedor.app.feature.graph.LifeGraphUiState
import com.galdedor.app.feature.home.HomeReviewUiState
import com.galdedor.app.feature.home.HomeScreen
import com.galdedor.app.feature.mirror.MirrorReviewUiState
import com.galdedor.app.feature.mirror.MirrorScreen
import com.galdedor.app.feature.threads.ThreadsScreen
import com.galdedor.app.feature.threads.ThreadsUiState
import com.galdedor.app.navigation.BecomingDestination
import com.galdedor.app.navigation.BecomingNavigationBar
import com.galdedor.app.navigation.BecomingNavigationRail
import com.galdedor.app.navigation.BecomingNavigator
import com.galdedor.app.navigation.NavigationPresentation
import com.galdedor.app.navigation.navigationPresentation
import java.util.UUID

/**
 * Every parameter has a default, so calling BecomingApp() with no arguments renders Home with
 * ScreenState.Empty, each feature state built from false, and callbacks that ignore their input.
 * forcedWidthDp, when set, replaces the measured width in the layout choice.
 */
@Composable
fun BecomingApp(
    modifier: Modifier = Modifier,
    screenState: ScreenState = ScreenState.Empty,
    requestedDestination: BecomingDestination? = null,
    forcedWidthDp: Int? = null,
    homeState: HomeReviewUiState = HomeReviewUiState(false),
    threadsState: ThreadsUiState = ThreadsUiState(false),
    mirrorState: MirrorReviewUiState = MirrorReviewUiState(false),
    graphState: LifeGraphUiState = LifeGraphUiState(false),
    archiveState: ArchiveUiState = ArchiveUiState(false),
    onGraphNodeSelected: (UUID) -> Unit = {},
    onGraphZoom: (Float) -> Unit = {},
    onGraphPan: (Float, Float) -> Unit = { _, _ -> },
    onThreadAddComment: (String, String) -> Unit = { _, _ -> },
    onMirrorAccept: (Set<String>) -> Unit = {},
    onMirrorEdit: (String, String) -> Unit = { _, _ -> },
    onMirrorReject: (String) -> Unit = {},
    onSaveManualNote: (String) -> Unit = {},
) {
    // The controller is remembered, so the back stack survives recomposition and the switch
    // between bar and rail. The navigator below is rebuilt on each recomposition but always wraps
    // this same controller.
    val navHost = rememberNavController()
    val navigator = BecomingNavigator(navHost)
    // Reading the entry as state makes this composable recompose on every navigation, which
    // refreshes selected and the effect key below.
    val currentEntry by navHost.currentBackStackEntryAsState()
    // When fromRoute gives null, the highlighted item falls back to Home, which is also the
    // graph's start destination.
    val selected = BecomingDestination.fromRoute(currentEntry?.destination?.route) ?: BecomingDestination.Home

    // Keyed on requestedDestination, so this runs only when the request changes. Asking for the
    // same destination twice in a row does nothing, and a request for the screen already shown is
    // skipped rather than navigated to again. It waits for the NavHost below to set its graph,
    // which a first entry on the back stack shows.
    LaunchedEffect(requestedDestination, currentEntry != null) {
        requestedDestination?.takeIf { currentEntry != null }?.let { destination ->
            if (selected != destination) navigator.navigate(destination)
        }
    }

    BoxWithConstraints(modifier.fillMaxSize()) {
        // maxWidth is in dp, and toInt truncates, so 599.7dp is treated as 599.
        val widthDp = forcedWidthDp ?: maxWidth.value.toInt()
        // The width thresholds live in navigationPresentation; each result has its own branch with
        // a different arrangement.
        when (navigationPresentation(widthDp)) {
            NavigationPresentation.BottomBar -> Column(Modifier.fillMaxSize()) {
                // weight(1f) gives the screen all the height the bar does not use.
                BecomingSurface(Modifier.weight(1f)) {
                    // This call and the one in the Rail branch take identical arguments, so a
                    // change to one must be made to the other.
                    BecomingNavHost(
                        navHost,
                        screenState,
                        homeState,
                        threadsState,
                        mirrorState,
                        graphState,
                        archiveState,
                        onGraphNodeSelected,
                        onGraphZoom,
                        onGraphPan,
                        onThreadAddComment,
                        onMirrorAccept,
                        onMirrorEdit,
                        onMirrorReject,
                        onSaveManualNote,
                        onOpenReview = { navigator.navigate(BecomingDestination.Mirror) },
                    )
                }
                // Declared after the surface, so the bar sits below the screen content. Tapping an
                // item calls the same navigator the requested-destination effect uses.
                BecomingNavigationBar(selected, navigator::navigate)
            }
            NavigationPresentation.Rail -> Row(Modifier.fillMaxSize()) {
                // Declared before the surface, so the rail sits at the start edge, and the screen
                // takes the remaining width.
                BecomingNavigationRail(selected, navigator::navigate)
                BecomingSurface(Modifier.weight(1f)) {
                    BecomingNavHost(
                        navHost,
                        screenState,
                        homeState,
                        threadsState,
                        mirrorState,
                        graphState,
                        archiveState,
                        onGraphNodeSelected,
                        onGraphZoom,
                        onGraphPan,
                        onThreadAddComment,
                        onMirrorAccept,
                        onMirrorEdit,
                        onMirrorReject,
                        onSaveManualNote,
                        onOpenReview = { navigator.navigate(BecomingDestination.Mirror) },
                    )
                }
            }
        }
    }
}

/**
 * Maps each destination route to its screen, passing the shared screenState plus that screen's own
 * state and callbacks.
 */
@Composable
private fun BecomingNavHost(
    navHost: NavHostController,
    screenState: ScreenState,
    homeState: HomeReviewUiState,
    threadsState: ThreadsUiState,
    mirrorState: MirrorReviewUiState,
    graphState: LifeGraphUiState,
    archiveState: ArchiveUiState,
    onGraphNodeSelected: (UUID) -> Unit,
    onGraphZoom: (Float) -> Unit,
    onGraphPan: (Float, Float) -> Unit,
    onThreadAddComment: (String, String) -> Unit,
    onMirrorAccept: (Set<String>) -> Unit,
    onMirrorEdit: (String, String) -> Unit,
    onMirrorReject: (String) -> Unit,
    onSaveManualNote: (String) -> Unit,
    onOpenReview: () -> Unit,
) {
    // Home is the start route, so the first back stack entry is Home. That entry is what the
    // requested-destination effect waits for.
    NavHost(navHost, BecomingDestination.Home.route, Modifier.fillMaxSize()) {
        composable(BecomingDestination.Home.route) {
            // Each screen gets a distinct test tag, so UI tests can tell which destination is
            // showing. onOpenReview is Home's path to Mirror.
            HomeScreen(Modifier.testTag("screen-home"), screenState, homeState, onOpenReview, onSaveManualNote)
        }
        composable(BecomingDestination.LifeGraph.route) {
            // Node selection, zoom and pan are only reported up. The screen changes only when the
            // caller passes a new graphState.
            LifeGraphScreen(Modifier.testTag("screen-life-graph"), screenState, graphState, onGraphNodeSelected, onGraphZoom, onGraphPan)
        }
        composable(BecomingDestination.Threads.route) {
            ThreadsScreen(Modifier.testTag("screen-threads"), screenState, threadsState, onThreadAddComment)
        }
        composable(BecomingDestination.Mirror.route) {
            MirrorScreen(Modifier.testTag("screen-mirror"), screenState, mirrorState, onMirrorAccept, onMirrorEdit, onMirrorReject)
        }
        composable(BecomingDestination.Archive.route) {
            // Archive receives no callbacks, so from here it can only display archiveState.
            ArchiveScreen(Modifier.testTag("screen-archive"), screenState, archiveState)
        }
    }
}
