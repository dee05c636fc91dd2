/*
 * Builds each screen's ViewModel from one shared database and private source store, choosing the
 * class by an exact match on the requested type. Any class not listed throws
 * IllegalStateException, so a new screen needs its own branch here.
 */
package com.galdedor.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.evidence.ManualEvidenceRepository
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.feature.archive.ArchiveViewModel
import com.galdedor.app.feature.graph.LifeGraphViewModel
import com.galdedor.app.feature.home.HomeReviewViewModel
import com.galdedor.app.feature.mirror.MirrorReviewViewModel
import com.galdedor.app.feature.threads.ThreadsViewModel

internal class BecomingViewModelFactory(
    private val database: BecomingDatabase,
    private val sourceStore: PrivateSourceStore
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // Only the home review model also uses the source store, and each create call gives it a
        // new evidence repository.
        modelClass == HomeReviewViewModel::class.java -> HomeReviewViewModel(
            database,
            ManualEvidenceRepository(database, sourceStore)
        ) as T
        modelClass == ThreadsViewModel::class.java -> ThreadsViewModel(database) as T
        modelClass == MirrorReviewViewModel::class.java -> MirrorReviewViewModel(database) as T
        modelClass == LifeGraphViewModel::class.java -> LifeGraphViewModel(database) as T
        modelClass == ArchiveViewModel::class.java -> ArchiveViewModel(database) as T
        else -> error("Unsupported Becoming ViewModel")
    }
}
