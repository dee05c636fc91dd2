/*
 * Carries the validation code for a failed closure; message is fixed.
 */
package com.galdedor.app.core.review

internal class DependencyClosureException(
    val code: PatchValidationErrorCode,
) : IllegalArgumentException("Draft operation dependency closure is invalid")
