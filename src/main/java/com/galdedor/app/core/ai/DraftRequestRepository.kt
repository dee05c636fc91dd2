/*
 * Runs a confirmed candidate through the disclosure builder and then the client. Each outcome maps
 * to a result: a builder rejection, a received patch, an offline retry or a generic failure.
 */
package com.galdedor.app.core.ai

import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Entry point for one confirmed draft request. Cancellation is rethrown
 * rather than turned into a result.
 */
class DraftRequestRepository(
    private val client: AiDraftClient,
    private val disclosureBuilder: PreSendDisclosureBuilder,
    private val provider: ProviderDisclosure
) {
    suspend fun submitConfirmed(candidate: AiDraftRequestCandidate): DraftRequestResult {
        val prepared = disclosureBuilder.prepare(candidate, provider)
        if (prepared is PreSendDisclosureResult.Rejected) {
            return DraftRequestResult.Rejected(prepared.safeErrorCode)
        }
        // Any prepare result that is not Rejected is treated as Ready here.
        val disclosure = (prepared as PreSendDisclosureResult.Ready).disclosure
        return try {
            DraftRequestResult.Received(client.requestDraft(disclosure.toRequest()))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: IOException) {
            // Keeps the built disclosure so a retry can resend it without preparing again.
            DraftRequestResult.Retryable(disclosure, "AI_PROVIDER_OFFLINE")
        } catch (_: Exception) {
            DraftRequestResult.Rejected("AI_DRAFT_REQUEST_FAILED")
        }
    }
}
