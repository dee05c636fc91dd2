/*
 * Outcome of PreSendDisclosureBuilder.prepare: a ready disclosure, or a rejection carrying one
 * error code.
 */
package com.galdedor.app.core.ai

sealed interface PreSendDisclosureResult {
    data class Ready(val disclosure: PreSendDisclosure) : PreSendDisclosureResult

    data class Rejected(val safeErrorCode: String) : PreSendDisclosureResult
}
