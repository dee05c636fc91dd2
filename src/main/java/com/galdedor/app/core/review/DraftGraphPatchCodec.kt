/*
 * Decodes a JSON draft graph patch and enforces a strict contract on it, turning every rejection
 * into a GraphPatchContractException that carries an error code. decode works in a fixed order: a
 * byte-size limit, a raw structural preflight, typed decoding with a strict Json configuration,
 * then validate. validate checks patch-level fields and ID uniqueness, then each operation's
 * bounds, its field shape for the operation type and its proposed fields, and finally rejects
 * dependency cycles. The object holds no mutable state, and every failure goes through fail, which
 * never returns.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.model.DraftGraphPatch
import com.galdedor.app.core.model.DraftOperation
import com.galdedor.app.core.model.DraftOperationType
import com.galdedor.app.core.model.GraphNodeType
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID
import kotlin.math.absoluteValue

object DraftGraphPatchCodec {
    /**
     * The limit counts UTF-8 bytes, not characters: 512 * 1024 = 524288 bytes.
     */
    const val MAX_INPUT_BYTES = 512 * 1024
    private const val MAX_OPERATIONS = 64
    private const val MAX_RATIONALE_CHARS = 1_000
    /**
     * Passed to StrictJsonPreflight as the deepest nesting the raw text may reach.
     */
    private const val MAX_JSON_DEPTH = 64
    /**
     * Matches only lowercase hex, "sha256:" followed by exactly 64 characters of [0-9a-f]; an
     * uppercase digest or a missing prefix fails.
     */
    private val sha256 = Regex("^sha256:[0-9a-f]{64}$")

    /**
     * Every relaxation is off: unknown keys and unquoted or malformed literals fail decoding, and
     * nulls or unknown enum values are not coerced into defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = false
        isLenient = false
        coerceInputValues = false
        explicitNulls = true
    }

    fun decode(input: String): DraftGraphPatch {
        // Measures encoded bytes because one character can take several UTF-8 bytes; 200000
        // three-byte characters make 600000 bytes and are rejected.
        if (input.toByteArray(Charsets.UTF_8).size > MAX_INPUT_BYTES) {
            fail(GraphPatchContractErrorCode.InputTooLarge, "Graph patch exceeds the input limit")
        }
        try {
            // Checks the raw JSON structure, bounded by nesting depth, before typed decoding.
            StrictJsonPreflight(input, MAX_JSON_DEPTH).validate()
        } catch (_: StrictJsonException) {
            // The preflight's own message is dropped, so every structural problem reports the same
            // code and text.
            fail(GraphPatchContractErrorCode.DecodeInvalid, "Graph patch JSON structure is invalid")
        }
        val patch = try {
            json.decodeFromString<DraftGraphPatch>(input)
        } catch (_: SerializationException) {
            throw GraphPatchContractException(
                GraphPatchContractErrorCode.DecodeInvalid,
                "Graph patch JSON does not match the canonical envelope"
            )
        } catch (_: IllegalArgumentException) {
            throw GraphPatchContractException(
                GraphPatchContractErrorCode.DecodeInvalid,
                "Graph patch JSON contains an invalid scalar value"
            )
        }
        // Typed decoding only guarantees the shape, so the contract rules run on the decoded
        // object before it is returned.
        validate(patch)
        return patch
    }

    private fun validate(patch: DraftGraphPatch) {
        // Exact string comparison: any other version string, including a differently cased one, is
        // unsupported.
        if (patch.schemaVersion != "draft-graph-patch/v1") {
            fail(
                GraphPatchContractErrorCode.SchemaVersionUnsupported,
                "Unsupported graph patch version"
            )
        }
        if (patch.baseGraphRevision < 0) {
            fail(
                GraphPatchContractErrorCode.InvalidBaseRevision,
                "Base graph revision cannot be negative"
            )
        }
        // An empty list fails, as does any entry the regex rejects.
        if (patch.sourceSnapshotHashes.isEmpty() ||
            patch.sourceSnapshotHashes.any { !sha256.matches(it) }
        ) {
            fail(
                GraphPatchContractErrorCode.InvalidSnapshotHash,
                "Every source snapshot must be a SHA-256 hash"
            )
        }
        if (patch.operations.isEmpty()) {
            fail(GraphPatchContractErrorCode.EmptyPatch, "A graph patch must contain an operation")
        }
        if (patch.operations.size > MAX_OPERATIONS) {
            fail(
                GraphPatchContractErrorCode.TooManyOperations,
                "A graph patch contains too many operations"
            )
        }

        // Comparing set size with list size finds duplicates: IDs [a, b, a] give a set of 2
        // against a list of 3.
        val operationIds = patch.operations.map(DraftOperation::draftOperationId)
        if (operationIds.toSet().size != operationIds.size) {
            fail(GraphPatchContractErrorCode.DuplicateId, "Draft operation IDs must be unique")
        }
        // Null draft entity IDs, as on archive operations, are skipped, so several of them never
        // count as duplicates.
        val draftEntityIds = patch.operations.mapNotNull(DraftOperation::draftEntityId)
        if (draftEntityIds.toSet().size != draftEntityIds.size) {
            fail(
                GraphPatchContractErrorCode.DuplicateId,
                "Draft entity IDs must be unique inside a patch"
            )
        }

        // validateDependencyGraph runs last and relies on every dependency having been found in
        // this set by validateOperation.
        val ids = operationIds.toSet()
        patch.operations.forEach { operation -> validateOperation(operation, ids) }
        validateDependencyGraph(patch.operations)
    }

    private fun validateOperation(
        operation: DraftOperation,
        operationIds: Set<UUID>
    ) {
        // Infinite values exceed Double.MAX_VALUE, and NaN fails the range test because every
        // comparison with NaN is false, so only finite values from 0.0 to 1.0 pass.
        if (operation.confidence.absoluteValue > Double.MAX_VALUE ||
            operation.confidence !in 0.0..1.0
        ) {
            fail(GraphPatchContractErrorCode.InvalidConfidence, "Confidence must be between zero and one")
        }
        // Length counts UTF-16 chars, so 1000 passes and 1001 fails; whitespace-only text counts
        // as blank.
        if (operation.rationale.isBlank() || operation.rationale.length > MAX_RATIONALE_CHARS) {
            fail(
                GraphPatchContractErrorCode.EmptyRationale,
                "Rationale must be non-empty and bounded"
            )
        }
        if (operation.generatorContractVersion.isBlank() ||
            operation.generatorContractVersion.length > 100
        ) {
            fail(
                GraphPatchContractErrorCode.InvalidGeneratorContractVersion,
                "Generator contract version must be non-empty and bounded"
            )
        }
        if (operation.supportingEvidenceIds.isEmpty()) {
            fail(
                GraphPatchContractErrorCode.MissingSupportingEvidence,
                "AI operations require supporting evidence"
            )
        }
        // Fails when any single ID appears in both evidence lists.
        if (operation.supportingEvidenceIds.any(operation.contradictingEvidenceIds::contains)) {
            fail(
                GraphPatchContractErrorCode.InvalidOperationShape,
                "Evidence cannot both support and contradict"
            )
        }
        // Each dependency must name another operation in this same patch; cycles through several
        // operations are left to validateDependencyGraph.
        if (operation.dependsOnDraftOperationIds.any { it !in operationIds || it == operation.draftOperationId }) {
            fail(
                GraphPatchContractErrorCode.MissingDependency,
                "Operation dependency is missing or self-referential"
            )
        }
        // A null revision passes here; whether one must be present is decided by requireShape.
        if (operation.targetEntityRevision?.let { it < 0L } == true) {
            fail(GraphPatchContractErrorCode.StaleTargetRevision, "Target entity revision cannot be negative")
        }

        // Each type fixes which optional fields must be present, e.g. ProposeArchive needs a node
        // type and a target but no draft entity ID, while CreateEdgeDraft needs an edge type and
        // neither a node type nor a target.
        when (operation.type) {
            DraftOperationType.CreateNodeDraft ->
                requireShape(operation, draftId = true, node = true, edge = false, target = false)
            DraftOperationType.CreateEdgeDraft ->
                requireShape(operation, draftId = true, node = false, edge = true, target = false)
            DraftOperationType.ProposeNodeRevision,
            DraftOperationType.ProposeMerge ->
                requireShape(operation, draftId = true, node = true, edge = false, target = true)
            DraftOperationType.ProposeArchive ->
                requireShape(operation, draftId = false, node = true, edge = false, target = true)
        }
        // Runs after the shape check, so validateProposedFields can pick its field set from
        // edgeType and nodeType knowing they agree with the type.
        validateProposedFields(operation)
    }

    private fun requireShape(
        operation: DraftOperation,
        draftId: Boolean,
        node: Boolean,
        edge: Boolean,
        target: Boolean
    ) {
        // Each flag demands presence when true and absence when false; target covers both
        // targetEntityId and targetEntityRevision, so having one without the other fails.
        if ((operation.draftEntityId != null) != draftId ||
            (operation.nodeType != null) != node ||
            (operation.edgeType != null) != edge ||
            (operation.targetEntityId != null) != target ||
            (operation.targetEntityRevision != null) != target
        ) {
            fail(GraphPatchContractErrorCode.InvalidOperationShape, "Operation fields do not match its type")
        }
    }

    private fun validateProposedFields(operation: DraftOperation) {
        // Branch order matters: an edge type wins first, then the merge and archive sets, which
        // apply whatever nodeType holds; node creation and revision fall through to fieldsFor.
        val allowed = when {
            operation.edgeType != null ->
                setOf("fromEntityId", "toEntityId", "label", "exampleBoundary")
            operation.type == DraftOperationType.ProposeMerge ->
                setOf("sourceEntityRevisions", "title", "summary", "statement", "label", "exampleBoundary")
            operation.type == DraftOperationType.ProposeArchive ->
                setOf("archiveReason", "exampleBoundary")
            else -> fieldsFor(operation.nodeType)
        }
        // An empty map fails, as does any key outside the allowed set; required keys are checked
        // further below.
        if (operation.proposedFields.isEmpty() || operation.proposedFields.keys.any { it !in allowed }) {
            fail(
                GraphPatchContractErrorCode.InvalidProposedFields,
                "Proposed fields do not match the entity type"
            )
        }
        // The only accepted boundary is the JSON string "example_not_personal"; a number, null or
        // object fails.
        val boundary = operation.proposedFields["exampleBoundary"]
        if (boundary != null &&
            (boundary !is JsonPrimitive || !boundary.isString ||
                boundary.content != "example_not_personal")
        ) {
            fail(GraphPatchContractErrorCode.InvalidProposedFields, "Example boundary is invalid")
        }
        // Archive returns early, so none of the node-type text rules apply to it.
        if (operation.type == DraftOperationType.ProposeArchive) {
            requireText(operation, "archiveReason")
            return
        }
        if (operation.type == DraftOperationType.ProposeMerge) {
            val sources = operation.proposedFields["sourceEntityRevisions"]
            // Needs an array of at least two objects; a single source is not a merge.
            if (sources !is JsonArray ||
                sources.size < 2 ||
                sources.any { it !is JsonObject }
            ) {
                fail(
                    GraphPatchContractErrorCode.InvalidProposedFields,
                    "A merge requires at least two source entity revisions"
                )
            }
            // Each source object must hold exactly entityId and revision, and yields an (entityId,
            // revision) pair.
            val mergeSources = sources.map { source ->
                val sourceObject = source as JsonObject
                if (sourceObject.keys != setOf("entityId", "revision")) {
                    fail(
                        GraphPatchContractErrorCode.InvalidProposedFields,
                        "Merge source fields are invalid"
                    )
                }
                val entityId = sourceObject["entityId"].primitiveText()
                // The revision is read from the primitive's content, so both 5 and "5" parse as 5;
                // a fraction, null or object gives null and fails.
                val revision = (sourceObject["revision"] as? JsonPrimitive)
                    ?.content
                    ?.toLongOrNull()
                if (!entityId.isCanonicalUuid() || revision == null || revision < 0L) {
                    fail(
                        GraphPatchContractErrorCode.InvalidProposedFields,
                        "Merge source revision is invalid"
                    )
                }
                entityId to revision
            }
            // Pairs compare by value, so the same entity at two different revisions passes, while
            // an exact repeat fails.
            if (mergeSources.toSet().size != mergeSources.size) {
                fail(
                    GraphPatchContractErrorCode.DuplicateId,
                    "Merge source revisions must be unique"
                )
            }
            // These fields are optional for a merge, but any that appear must be non-blank
            // strings.
            listOf("title", "summary", "statement", "label").forEach {
                operation.optionalText(it)
            }
            return
        }
        // Edge drafts need both endpoints as canonical UUID strings; the label may be left out.
        if (operation.edgeType != null) {
            requireUuid(operation, "fromEntityId")
            requireUuid(operation, "toEntityId")
            operation.optionalText("label")
            return
        }
        // For node creation and revision, nodeType selects the required text fields; any other
        // keys were already limited by fieldsFor.
        when (operation.nodeType) {
            // Every path reaching here has passed a requireShape call that demands a node type, so
            // this branch covers the nullable type.
            null -> fail(GraphPatchContractErrorCode.InvalidOperationShape, "Node type is required")
            GraphNodeType.LifeMemory -> requireText(operation, "title", "summary", "occurredOn")
            GraphNodeType.Experience -> {
                requireText(operation, "title", "summary", "startedOn")
                operation.optionalText("endedOn")
            }
            GraphNodeType.Capability -> {
                requireText(operation, "label", "statement")
                // Strength is optional; when present, its primitive content must parse as a finite
                // number from 0.0 to 1.0, so both 0.7 and "0.7" pass.
                operation.proposedFields["strength"]?.let {
                    val strength = (it as? JsonPrimitive)?.content?.toDoubleOrNull()
                    if (strength == null || strength.absoluteValue > Double.MAX_VALUE ||
                        strength !in 0.0..1.0
                    ) {
                        fail(
                            GraphPatchContractErrorCode.InvalidProposedFields,
                            "Capability strength is invalid"
                        )
                    }
                }
            }
            GraphNodeType.Value -> requireText(operation, "label", "statement")
            GraphNodeType.IdentityHypothesis -> {
                requireText(operation, "statement", "validFrom")
                operation.optionalText("validUntil")
            }
            GraphNodeType.Relationship -> requireText(operation, "label", "summary")
            GraphNodeType.Goal -> requireText(operation, "title", "summary")
            GraphNodeType.FateThread -> {
                requireText(operation, "title", "whyNow", "uncertainty")
                operation.optionalText("experiment")
            }
            GraphNodeType.ActionExperiment -> requireText(operation, "title", "summary")
        }
    }

    /**
     * Allowed keys for node creation and revision; each set contains all the fields
     * validateProposedFields requires for that type, plus exampleBoundary.
     */
    private fun fieldsFor(type: GraphNodeType?): Set<String> = when (type) {
        GraphNodeType.LifeMemory ->
            setOf("title", "summary", "occurredOn", "exampleBoundary")
        GraphNodeType.Experience ->
            setOf("title", "summary", "startedOn", "endedOn", "exampleBoundary")
        GraphNodeType.Capability ->
            setOf("label", "statement", "strength", "exampleBoundary")
        GraphNodeType.Value ->
            setOf("label", "statement", "exampleBoundary")
        GraphNodeType.IdentityHypothesis ->
            setOf("statement", "validFrom", "validUntil", "exampleBoundary")
        GraphNodeType.Relationship ->
            setOf("label", "summary", "exampleBoundary")
        GraphNodeType.Goal ->
            setOf("title", "summary", "exampleBoundary")
        GraphNodeType.FateThread ->
            setOf("title", "whyNow", "uncertainty", "experiment", "exampleBoundary")
        GraphNodeType.ActionExperiment ->
            setOf("title", "summary", "exampleBoundary")
        // A missing node type allows no keys, so any proposed field then fails the allowed-key
        // check.
        null -> emptySet()
    }

    private fun requireText(operation: DraftOperation, vararg names: String) {
        // Every named field must be a non-blank JSON string; a number, null or missing key fails.
        if (!names.all {
                val value = operation.proposedFields[it]
                value is JsonPrimitive && value.isString && value.content.isNotBlank()
            }
        ) {
            fail(
                GraphPatchContractErrorCode.InvalidProposedFields,
                "A required proposed text field is missing"
            )
        }
    }

    private fun DraftOperation.optionalText(name: String) {
        // Absence is allowed, but a key present with null, a number or blank text fails.
        if (name !in proposedFields) return
        val value = proposedFields[name].primitiveText()
        if (value == null || value.isBlank()) {
            fail(GraphPatchContractErrorCode.InvalidProposedFields, "An optional text field is invalid")
        }
    }

    private fun requireUuid(operation: DraftOperation, name: String) {
        // A missing field gives null text, which isCanonicalUuid rejects.
        if (!operation.proposedFields[name].primitiveText().isCanonicalUuid()) {
            fail(GraphPatchContractErrorCode.InvalidProposedFields, "A proposed UUID field is invalid")
        }
    }

    /**
     * JsonNull is itself a JsonPrimitive in kotlinx.serialization, hence its explicit exclusion;
     * only quoted values count, so 5 yields null while "5" yields "5".
     */
    private fun JsonElement?.primitiveText(): String? =
        (this as? JsonPrimitive)?.takeIf { it !is JsonNull && it.isString }?.content

    private fun String?.isCanonicalUuid(): Boolean {
        val raw = this ?: return false
        return try {
            // UUID.fromString accepts short groups such as "1-2-3-4-5"; comparing its canonical
            // toString with the input rejects those, while ignoreCase still admits uppercase hex.
            UUID.fromString(raw).toString().equals(raw, ignoreCase = true)
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    private fun validateDependencyGraph(operations: List<DraftOperation>) {
        // Keys are unique because duplicate operation IDs were rejected earlier, so associate
        // drops no entry.
        val outgoing = operations.associate { it.draftOperationId to it.dependsOnDraftOperationIds }
        val visiting = mutableSetOf<UUID>()
        val done = mutableSetOf<UUID>()
        // Depth-first search: an ID met again while still in visiting lies on the current path, so
        // the graph has a cycle; e.g. A depending on B and B on A gives visit(A), visit(B),
        // visit(A) and fails.
        fun visit(id: UUID) {
            if (id in done) return
            if (!visiting.add(id)) {
                fail(GraphPatchContractErrorCode.DependencyCycle, "Draft operation dependencies contain a cycle")
            }
            // getValue cannot miss because validateOperation already confirmed each dependency is
            // a key; recursion depth is at most the operation count, which is capped at 64.
            outgoing.getValue(id).forEach(::visit)
            visiting.remove(id)
            // Marking an ID done means shared dependencies are walked once, keeping the search
            // linear in operations plus dependency links.
            done += id
        }
        outgoing.keys.forEach(::visit)
    }

    /**
     * Returning Nothing lets the compiler treat code after a call as unreachable, which enables
     * smart casts such as sources to JsonArray after the merge source check.
     */
    private fun fail(code: GraphPatchContractErrorCode, message: String): Nothing =
        throw GraphPatchContractException(code, message)
}
