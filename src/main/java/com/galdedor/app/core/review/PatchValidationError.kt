/*
 * Ties a validation error code to the draft operation it concerns, or to null when there is none.
 */
package com.galdedor.app.core.review

import java.util.UUID

data class PatchValidationError(
    val code: PatchValidationErrorCode,
    val draftOperationId: UUID? = null,
)
