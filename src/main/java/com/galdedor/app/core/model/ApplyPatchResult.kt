/*
 * Outcome of applying a patch: applied with a graph revision, a revision conflict carrying the
 * current revision, or a rejection with an error code.
 */
package com.galdedor.app.core.model

sealed interface ApplyPatchResult {
    data class Applied(val graphRevision: Long) : ApplyPatchResult
    data class RevisionConflict(val currentRevision: Long) : ApplyPatchResult
    data class Rejected(val safeErrorCode: String) : ApplyPatchResult
}
