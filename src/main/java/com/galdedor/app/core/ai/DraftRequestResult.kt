/*
 * Outcomes of a draft request: a received graph patch, a retryable failure that keeps its
 * disclosure next to an error code, or a rejection with only a code.
 */
package com.galdedor.app.core.ai

import com.galdedor.app.core.model.DraftGraphPatch

sealed interface DraftRequestResult {
    data class Received(val patch: DraftGraphPatch) : DraftRequestResult

    data class Retryable(
        val disclosure: PreSendDisclosure,
        val safeErrorCode: String,
    ) : DraftRequestResult

    data class Rejected(val safeErrorCode: String) : DraftRequestResult
}
