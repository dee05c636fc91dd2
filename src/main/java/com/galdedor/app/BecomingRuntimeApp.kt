/*
 * Builds the root of the Compose tree and connects its screens to their view models. Five view
 * models come from one factory over the database and source store. Their state flows are collected
 * into Compose state and passed down to BecomingApp, and user events come back up as method
 * references. A Mirror result also reloads Home and Archive.
 */
package com.galdedor.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.feature.archive.ArchiveViewModel
import com.galdedor.app.feature.graph.LifeGraphViewModel
import com.galdedor.app.feature.home.HomeReviewViewModel
import com.galdedor.app.feature.mirror.MirrorReviewViewModel
import com.galdedor.app.feature.threads.ThreadsViewModel

@Composable
fun BecomingRuntimeApp(
  database: BecomingDatabase,
  sourceStore: PrivateSourceStore
) {
  // A new factory is built on each recomposition, but viewModel() calls it only when its owner
  // holds no instance of that class yet, so the view models outlive recomposition.
  val factory = BecomingViewModelFactory(database, sourceStore)
  val homeViewModel: HomeReviewViewModel = viewModel(factory = factory)
  val threadsViewModel: ThreadsViewModel = viewModel(factory = factory)
  val mirrorViewModel: MirrorReviewViewModel = viewModel(factory = factory)
  val graphViewModel: LifeGraphViewModel = viewModel(factory = factory)
  val archiveViewModel: ArchiveViewModel = viewModel(factory = factory)

  // Each flow is collected only while the lifecycle is at least STARTED, and the last value stays
  // readable in between.
  val homeState by homeViewModel.state.collectAsStateWithLifecycle()
  val threadsState by threadsViewModel.state.collectAsStateWithLifecycle()
  val mirrorState by mirrorViewModel.state.collectAsStateWithLifecycle()
  val graphState by graphViewModel.state.collectAsStateWithLifecycle()
  val archiveState by archiveViewModel.state.collectAsStateWithLifecycle()

  // Mirror's accept, edit and reject each end by publishing a result code; Home's pending count
  // and the Archive's list are read again then, so they show what the review wrote.
  LaunchedEffect(mirrorState) {
    // The effect restarts whenever any field of the Mirror state changes, so Home and Archive also
    // refresh again if another field changes while a result code is still set.
    if (mirrorState.resultCode != null) {
      homeViewModel.refresh()
      archiveViewModel.refresh()
    }
  }

  BecomingApp(
    modifier = Modifier.testTag("becoming-root"),
    homeState = homeState,
    threadsState = threadsState,
    mirrorState = mirrorState,
    graphState = graphState,
    archiveState = archiveState,
    onGraphNodeSelected = graphViewModel::select,
    onGraphZoom = graphViewModel::zoom,
    onGraphPan = graphViewModel::pan,
    onThreadAddComment = threadsViewModel::addUserComment,
    onMirrorAccept = mirrorViewModel::accept,
    onMirrorEdit = mirrorViewModel::edit,
    onMirrorReject = mirrorViewModel::reject,
    onSaveManualNote = homeViewModel::saveManualNote
  )
}
