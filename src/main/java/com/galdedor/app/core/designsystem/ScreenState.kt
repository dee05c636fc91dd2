package com.galdedor.app.core.designsystem

/** The canonical non-content states a screen can be in. */
sealed interface ScreenState {
    /** The data is still being fetched or generated. */
    data object Loading : ScreenState

    /** The data loaded successfully but contains no items. */
    data object Empty : ScreenState

    /** The data could not be loaded and the user may retry. */
    data class Error(val message: String, val retryLabel: String) : ScreenState
}
