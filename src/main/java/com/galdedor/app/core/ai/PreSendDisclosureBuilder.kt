/*
 * Checks a draft request candidate and its provider disclosure in a fixed order, and returns
 * Rejected with the code of the first failed check or Ready with a PreSendDisclosure. Only after
 * every field check passes does prepare serialize the candidate to canonical JSON. It then tests
 * that JSON's UTF-8 byte length and rough token estimate against limits and carries both into the
 * disclosure.
 */
package com.galdedor.app.core.ai

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class PreSendDisclosureBuilder {
    fun prepare(
        candidate: AiDraftRequestCandidate,
        provider: ProviderDisclosure,
    ): PreSendDisclosureResult {
        if (candidate.graphRevision < 0) return rejected("AI_REQUEST_GRAPH_REVISION_INVALID")
        // Between 1 and MAX_ITEMS (20) selected ids are allowed, so an empty selection is rejected
        // rather than sent.
        if (candidate.selectedEvidenceIds.isEmpty() || candidate.selectedEvidenceIds.size > MAX_ITEMS) {
            return rejected("AI_REQUEST_SELECTION_INVALID")
        }

        val excerptIds = candidate.excerpts.map { it.evidenceId }.toSet()
        // The excerpt ids must match the selection exactly, and no id may appear twice. Two
        // excerpts with the same id would collapse into one set entry and would otherwise pass the
        // set comparison.
        if (
            excerptIds != candidate.selectedEvidenceIds ||
            candidate.excerpts.distinctBy { it.evidenceId }.size != candidate.excerpts.size
        ) return rejected("AI_REQUEST_UNSELECTED_CONTENT")
        if (candidate.supplementalMetadata.isNotEmpty()) {
            return rejected("AI_REQUEST_METADATA_PROHIBITED")
        }
        if (
            provider.providerIdentity.isBlank() ||
            provider.retentionDisclosure.isBlank() ||
            provider.trainingDisclosure.isBlank()
        ) return rejected("AI_PROVIDER_DISCLOSURE_INCOMPLETE")
        // Each excerpt needs non-blank text and source type, plus a hash of the form sha256:
        // followed by exactly 64 lowercase hex digits. Uppercase digits fail.
        if (
            candidate.excerpts.any {
                it.text.isBlank() ||
                    it.sourceType.isBlank() ||
                    !SNAPSHOT_HASH.matches(it.sourceSnapshotHash)
            }
        ) return rejected("AI_REQUEST_EXCERPT_INVALID")

        val canonicalJson = canonicalPayload(candidate)
        val payloadBytes = canonicalJson.toByteArray(Charsets.UTF_8).size
        // This rounds chars/4 up, so 10 chars gives (10+3)/4 = 3. It counts UTF-16 chars, so a
        // two-byte character such as é adds 2 to payloadBytes but only 1 here.
        val tokenEstimate = (canonicalJson.length + 3) / 4
        if (payloadBytes > MAX_PAYLOAD_BYTES || tokenEstimate > MAX_TOKEN_ESTIMATE) {
            return rejected("AI_REQUEST_LIMIT_EXCEEDED")
        }

        return PreSendDisclosureResult.Ready(
            PreSendDisclosure(
                requestOperationId = candidate.requestOperationId,
                graphRevision = candidate.graphRevision,
                purpose = candidate.purpose,
                editableSelectedExcerpts = candidate.excerpts,
                provider = provider,
                payloadBytes = payloadBytes,
                tokenEstimate = tokenEstimate,
            ),
        )
    }

    /**
     * Keys keep their insertion order, so the same candidate always yields the same string and
     * byte count.
     */
    private fun canonicalPayload(candidate: AiDraftRequestCandidate): String {
        val payload = buildJsonObject {
            put("requestOperationId", candidate.requestOperationId.toString())
            put("graphRevision", candidate.graphRevision)
            put("purpose", candidate.purpose.name.lowercase())
            putJsonArray("excerpts") {
                candidate.excerpts.forEach { excerpt ->
                    add(
                        buildJsonObject {
                            put("evidenceId", excerpt.evidenceId.toString())
                            put("text", excerpt.text)
                            put("sourceType", excerpt.sourceType)
                            // A null eventDate is left out rather than written as null, so it adds
                            // no bytes.
                            excerpt.eventDate?.let { put("eventDate", it.toString()) }
                            put("sourceSnapshotHash", excerpt.sourceSnapshotHash)
                        },
                    )
                }
            }
        }
        return Json.encodeToString(JsonObject.serializer(), payload)
    }

    private fun rejected(code: String): PreSendDisclosureResult.Rejected =
        PreSendDisclosureResult.Rejected(code)

    private companion object {
        const val MAX_ITEMS = 20
        const val MAX_PAYLOAD_BYTES = 64 * 1024
        const val MAX_TOKEN_ESTIMATE = 16 * 1024
        val SNAPSHOT_HASH = Regex("^sha256:[0-9a-f]{64}$")
    }
}
