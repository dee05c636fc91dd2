/*
 * Plain JVM tests of DraftRequestRepository.submitConfirmed. The repository checks each candidate
 * and provider disclosure through PreSendDisclosureBuilder and only then calls the client. The
 * tests check three outcomes: a received patch; an IOException mapped to Retryable, which keeps
 * the disclosure; and any other failure or refused candidate mapped to Rejected with a code. A
 * fake client records every request it answers, which proves what did or did not reach it.
 */
package com.galdedor.app.core.ai

import com.galdedor.app.core.model.DraftGraphPatch
import java.io.IOException
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DraftRequestRepositoryTest {
    private val patch = DraftGraphPatch(UUID.randomUUID(), "draft-graph-patch/v1", UUID.randomUUID(), 3, emptySet(), emptyList())
    private val provider = ProviderDisclosure("本地测试模型", "不保留", "不用于训练")
    /**
     * The snapshot hash has the full "sha256:" plus 64 lowercase hex form; one refusal case below
     * breaks it by shortening it.
     */
    private val excerpt = SelectedEvidenceExcerpt(UUID.randomUUID(), "今天练了琴", "manualNote", LocalDate.of(2024, 5, 1), "sha256:" + "a".repeat(64))
    /**
     * The candidate selects exactly the excerpt's id, so its only excerpt is allowed to be sent.
     */
    private val candidate = AiDraftRequestCandidate(UUID.randomUUID(), 3, AiOperationPurpose.EXTRACTION, setOf(excerpt.evidenceId), listOf(excerpt))

    /** Answers with [answer] (a patch, or its exception); keeps every request it answered. */
    private class FakeClient(private val answer: () -> DraftGraphPatch) : AiDraftClient {
        val requests = mutableListOf<AiDraftRequest>()
        // answer() runs before the request is recorded, so a client that throws leaves requests
        // unchanged.
        override suspend fun requestDraft(request: AiDraftRequest): DraftGraphPatch = answer().also { requests += request }
    }

    /**
     * Builds a new repository for each call, so no state carries over from one submit to the next.
     */
    private fun submit(client: AiDraftClient, candidate: AiDraftRequestCandidate = this.candidate, provider: ProviderDisclosure = this.provider) =
        runBlocking { DraftRequestRepository(client, PreSendDisclosureBuilder(), provider).submitConfirmed(candidate) }

    @Test
    fun sendsOnlyTheConfirmedExcerptsAndReceivesThePatch() {
        val client = FakeClient { patch }
        assertEquals(DraftRequestResult.Received(patch), submit(client))
        // The request holds only the operation id, graph revision, purpose and excerpts; the
        // candidate's selected-id set is not sent.
        assertEquals(listOf(AiDraftRequest(candidate.requestOperationId, 3, AiOperationPurpose.EXTRACTION, listOf(excerpt))), client.requests)
    }

    @Test
    fun anOfflineProviderIsRetryableAndAnyOtherFailureRejected() {
        // The cast fails the test if an IOException produced any result other than Retryable.
        val offline = submit(FakeClient { throw IOException("offline") }) as DraftRequestResult.Retryable
        assertEquals("AI_PROVIDER_OFFLINE", offline.safeErrorCode)
        assertEquals(provider, offline.disclosure.provider)
        // The kept disclosure can rebuild a request with the same operation id, so a retry keeps
        // its identity.
        assertEquals(candidate.requestOperationId, offline.disclosure.toRequest().requestOperationId)
        // error() throws IllegalStateException, which is not an IOException, so it is rejected
        // with the generic code instead of being retryable.
        assertEquals(DraftRequestResult.Rejected("AI_DRAFT_REQUEST_FAILED"), submit(FakeClient { error("boom") }))
    }

    @Test
    fun aCandidateTheDisclosureRefusesNeverReachesTheClient() {
        val client = FakeClient { patch }
        val other = excerpt.copy(evidenceId = UUID.randomUUID())
        // Each candidate breaks exactly one rule: an excerpt not in the selected ids, extra
        // metadata, a truncated hash, and a 30,000-character text.
        mapOf(
            candidate.copy(selectedEvidenceIds = setOf(other.evidenceId)) to "AI_REQUEST_UNSELECTED_CONTENT",
            candidate.copy(supplementalMetadata = mapOf("device" to "phone")) to "AI_REQUEST_METADATA_PROHIBITED",
            candidate.copy(excerpts = listOf(excerpt.copy(sourceSnapshotHash = "sha256:abc"))) to "AI_REQUEST_EXCERPT_INVALID",
            candidate.copy(excerpts = listOf(excerpt.copy(text = "长".repeat(30_000)))) to "AI_REQUEST_LIMIT_EXCEEDED",
        ).forEach { (refused, code) -> assertEquals(DraftRequestResult.Rejected(code), submit(client, refused)) }
        // A blank training disclosure makes the provider disclosure incomplete, even though the
        // candidate itself is valid.
        assertEquals(DraftRequestResult.Rejected("AI_PROVIDER_DISCLOSURE_INCOMPLETE"), submit(client, provider = provider.copy(trainingDisclosure = " ")))
        // This client always answers, so any call would have been recorded; an empty list shows
        // that every refusal happened before the client.
        assertTrue(client.requests.isEmpty())
    }
}
