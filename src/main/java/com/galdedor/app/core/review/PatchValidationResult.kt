/*
 * Holds validation errors; the result is valid exactly when there are none.
 */
package com.galdedor.app.core.review

data class PatchValidationResult(
    val errors: List<PatchValidationError>,
) {
    val isValid: Boolean get() = errors.isEmpty()
}
