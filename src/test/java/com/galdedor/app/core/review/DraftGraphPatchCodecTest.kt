/*
 * Plain JVM tests of DraftGraphPatchCodec.decode, using patch JSON built from strings. With their
 * defaults, op() and patch() produce a valid patch of two createNodeDraft operations in which b
 * depends on a. Each refusal case changes one part of that JSON and expects the matching
 * GraphPatchContractErrorCode in a GraphPatchContractException.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.model.DraftOperationType
import com.galdedor.app.core.model.GraphNodeType
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class DraftGraphPatchCodecTest {
    /**
     * Fixed ids let the expected values be written out; a and b each serve as operation ids and
     * also as entity ids.
     */
    private val a = "00000000-0000-4000-8000-00000000000a"
    private val b = "00000000-0000-4000-8000-00000000000b"
    private val evidence = "00000000-0000-4000-8000-00000000000e"
    private val hash = "sha256:" + "0".repeat(64)

    /**
     * dependsOn is pasted into the JSON array as it is, so callers pass ids already quoted; target
     * is raw JSON, "null" unless overridden.
     */
    private fun op(id: String, entity: String, dependsOn: String = "", target: String = "null") =
        """{"draftOperationId":"$id","type":"createNodeDraft","draftEntityId":"$entity","nodeType":"capability",""" +
            """"edgeType":null,"targetEntityId":$target,"targetEntityRevision":null,""" +
            """"proposedFields":{"label":"持续练习","statement":"每天写一点"},"supportingEvidenceIds":["$evidence"],""" +
            """"contradictingEvidenceIds":[],"dependsOnDraftOperationIds":[$dependsOn],"confidence":0.8,""" +
            """"rationale":"来自本地证据","generatorContractVersion":"test-generator/1"}"""

    private fun patch(
        version: String = "draft-graph-patch/v1",
        snapshot: String = hash,
        operations: String = op(a, b) + "," + op(b, a, "\"$a\""),
    ) = """{"patchId":"$a","schemaVersion":"$version","operationId":"$b","baseGraphRevision":0,""" +
        """"sourceSnapshotHashes":["$snapshot"],"operations":[$operations]}"""

    @Test
    fun decodesACanonicalPatch() {
        val patch = DraftGraphPatchCodec.decode(patch())
        assertEquals(UUID.fromString(a), patch.patchId)
        assertEquals(setOf(hash), patch.sourceSnapshotHashes)
        // Operations keep the order they have in the JSON.
        assertEquals(listOf(UUID.fromString(a), UUID.fromString(b)), patch.operations.map { it.draftOperationId })
        val second = patch.operations[1]
        assertEquals(DraftOperationType.CreateNodeDraft, second.type)
        assertEquals(GraphNodeType.Capability, second.nodeType)
        assertEquals(setOf(UUID.fromString(a)), second.dependsOnDraftOperationIds)
        assertEquals(setOf(UUID.fromString(evidence)), second.supportingEvidenceIds)
    }

    @Test
    fun refusesEachBrokenRuleWithItsCode() {
        // The revision member is used as a fixed point for replace, to add a duplicate key or an
        // unknown key right after it.
        val revision = "\"baseGraphRevision\":0"
        mapOf(
            "{\"patchId\":" to GraphPatchContractErrorCode.DecodeInvalid,
            patch().replace(revision, "$revision,$revision") to GraphPatchContractErrorCode.DecodeInvalid,
            patch().replace(revision, "$revision,\"note\":1") to GraphPatchContractErrorCode.DecodeInvalid,
            patch(version = "draft-graph-patch/v2") to GraphPatchContractErrorCode.SchemaVersionUnsupported,
            patch(snapshot = "sha256:ABC") to GraphPatchContractErrorCode.InvalidSnapshotHash,
            patch(operations = op(a, b, target = "\"$evidence\"")) to GraphPatchContractErrorCode.InvalidOperationShape,
            patch(operations = op(a, b, "\"$b\"") + "," + op(b, a, "\"$a\"")) to GraphPatchContractErrorCode.DependencyCycle,
        ).forEach { (json, code) ->
            try {
                DraftGraphPatchCodec.decode(json)
                // fail throws AssertionError, which the catch below does not match, so a patch
                // that decodes fails the test.
                fail("decoded $json")
            } catch (error: GraphPatchContractException) {
                // The JSON is the assertion message, so a failure shows which case returned the
                // wrong code.
                assertEquals(json, code, error.code)
            }
        }
    }
}
