/*
 * Applies a user-confirmed draft patch through GraphPatchApplier only after the validator accepts
 * it.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.model.ApplyPatchResult
import com.galdedor.app.core.model.DraftGraphPatch
import com.galdedor.app.core.model.ReviewDecision

class ReviewRepository(
    database: BecomingDatabase,
    private val validator: DraftGraphPatchValidator = DraftGraphPatchValidator(),
) {
    suspend fun applyUserConfirmed(
        patch: DraftGraphPatch,
        decision: ReviewDecision,
        validationContext: ValidationContext,
    ): ApplyPatchResult {
        val validation = validator.validate(patch, validationContext)
        if (!validation.isValid) {
            // Only the first error's code name is reported; the list can't be empty here because
            // isValid is false.
            return ApplyPatchResult.Rejected(validation.errors.first().code.name)
        }
        return applier.apply(patch, decision)
    }

    /**
     * Initialized at construction, before any call to applyUserConfirmed can run.
     */
    private val applier = GraphPatchApplier(database)
}
