/*
 * Drives the review of the latest reviewable draft patch by loading its operations from the review
 * tables into screen state and letting the user accept, edit or reject them. Each action runs in
 * viewModelScope. Apart from an empty accept or an invalid edit, each action ends by calling
 * refresh with a result code, so the state is rebuilt from the database. Accepting rebuilds a full
 * DraftGraphPatch from stored rows with loadPatch. It then collects graph revisions, node types,
 * fragment ids and reserved ids into a ValidationContext and passes a ReviewDecision to
 * ReviewRepository. Accept takes its patch id from the last loaded state, so it depends on a
 * completed refresh.
 */
package com.galdedor.app.feature.mirror

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.model.ApplyPatchResult
import com.galdedor.app.core.model.DraftGraphPatch
import com.galdedor.app.core.model.DraftOperation
import com.galdedor.app.core.model.GraphEdgeType
import com.galdedor.app.core.model.GraphNodeType
import com.galdedor.app.core.model.ReviewAction
import com.galdedor.app.core.model.ReviewDecision
import com.galdedor.app.core.review.ReviewRepository
import com.galdedor.app.core.review.ValidationContext
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import com.galdedor.app.core.model.DraftOperationType

/**
 * The now function supplies the decision timestamp and newId supplies the decision id; they
 * default to the system clock and random UUIDs.
 */
class MirrorReviewViewModel(
    private val database: BecomingDatabase,
    private val now: () -> Instant = { Instant.now() },
    private val newId: () -> UUID = { UUID.randomUUID() },
) : ViewModel() {

    // Only this class writes the state, and the UI reads it through the read-only view below.
    private val mutableState = MutableStateFlow(MirrorReviewUiState())
    val state: StateFlow<MirrorReviewUiState> = mutableState.asStateFlow()

    init {
        refresh()
    }

    // The default argument carries the previous result code forward, so a plain refresh keeps the
    // last message on screen.
    fun refresh(resultCode: String? = mutableState.value.resultCode) {
        viewModelScope.launch {
            val nextState = try {
                val reviewDao = database.reviewDao()
                val patch = reviewDao.getLatestReviewablePatch()
                // Counts dependency rows per operation id. For example, rows A→B, A→C and B→C give
                // A=2 and B=1, while C is absent and is shown as 0 below. With no patch, orEmpty
                // gives an empty map.
                val dependencyCounts = patch?.let { reviewDao.getPatchDependencies(it.patchId) }
                    .orEmpty()
                    .groupingBy { it.draftOperationId }
                    .eachCount()
                // The record type falls back from node type to edge type and then to the literal
                // unknown.
                val operations = patch
                    ?.let { reviewDao.getPatchOperations(it.patchId) }
                    .orEmpty()
                    .map { operation ->
                        MirrorOperationItem(
                            id = operation.draftOperationId,
                            operationType = operation.operationType,
                            recordType = operation.nodeType ?: operation.edgeType ?: "unknown",
                            confidence = operation.confidence,
                            rationale = operation.rationale,
                            dependencyCount = dependencyCounts[operation.draftOperationId] ?: 0,
                            proposedFieldsJson = operation.proposedFieldsJson
                        )
                    }
                // With no patch, this gives a loaded state with no patchId and no operations, so a
                // later accept ends with MIRROR_APPLY_FAILED.
                MirrorReviewUiState(
                    loading = false,
                    patchId = patch?.patchId,
                    operations = operations,
                    resultCode = resultCode
                )
            } catch (_: Exception) {
                // Any load failure drops the patch, the operations and the result code, leaving
                // only the error code.
                MirrorReviewUiState(loading = false, errorCode = "MIRROR_LOAD_FAILED")
            }
            mutableState.value = nextState
        }
    }

    // Applies the selected operations of the current patch as one user-confirmed decision, then
    // refreshes with a code that describes the outcome.
    fun accept(operationIds: Set<String>) {
        // An empty selection returns at once, with no refresh and no state change.
        if (operationIds.isEmpty()) return
        viewModelScope.launch {
            val result = try {
                // If no patch was loaded, this throws, and the catch below reports
                // MIRROR_APPLY_FAILED.
                val patchId = mutableState.value.patchId ?: error("Patch unavailable")
                val patch = loadPatch(patchId)
                // Selected ids arrive as strings, so each operation's UUID is converted with
                // toString before it is matched.
                val operations = patch.operations
                    .filter { it.draftOperationId.toString() in operationIds }
                val allPersisted = database.reviewDao().getPatchOperations(patchId)
                    .filter { it.draftOperationId in operationIds }
                // If any selected row has the status edited, the whole decision becomes EDIT
                // instead of ACCEPT.
                val editedOperations = allPersisted
                    .filter { it.status == "edited" }
                val graphEntities = database.graphDao().getAcceptedGraph()
                val graphRevision = database.graphDao().currentGraphRevision()
                // Every accepted entity is keyed by its UUID, and a malformed entityId throws
                // here.
                val revisions = graphEntities.associate {
                    UUID.fromString(it.entityId) to it.revision
                }
                // requireNotNull throws on a stored node type with no matching enum, which ends in
                // MIRROR_APPLY_FAILED.
                val nodeTypes = graphEntities.associate {
                    UUID.fromString(it.entityId) to requireNotNull(nodeType(it.nodeType))
                }
                val fragmentIds = database.evidenceDao().getAllFragmentIds()
                    .map(UUID::fromString)
                    .toSet()
                // Evidence ids are gathered from every operation in the patch, not only from the
                // selected ones.
                val evidenceIds = patch.operations
                    .flatMap { it.supportingEvidenceIds + it.contradictingEvidenceIds }
                    .toSet()
                val hashes = patch.sourceSnapshotHashes
                val reservedIds = database.reviewDao().getReservedDraftIds(patchId)
                    .map(UUID::fromString)
                    .toSet()
                // The arguments are positional, so their order must follow the ValidationContext
                // constructor.
                val context = ValidationContext(
                    graphRevision,
                    revisions,
                    nodeTypes,
                    fragmentIds,
                    evidenceIds,
                    hashes,
                    reservedIds,
                    GraphNodeType.entries.toSet(),
                    GraphEdgeType.entries.toSet()
                )
                // The arguments are positional: a new decision id, the patch id, the selected
                // operation ids, the action, the base revision, a null, the expected revision per
                // target entity, the edited field names, another null and the timestamp. A
                // selected operation that has a target but no target revision makes requireNotNull
                // throw.
                val decision = ReviewDecision(
                    newId(),
                    patch.patchId,
                    operations.map { it.draftOperationId },
                    if (editedOperations.isEmpty()) ReviewAction.ACCEPT else ReviewAction.EDIT,
                    patch.baseGraphRevision,
                    null,
                    operations.mapNotNull { op ->
                        op.targetEntityId?.let { id -> id to requireNotNull(op.targetEntityRevision) }
                    }.toMap(),
                    editedOperations.flatMap { operation ->
                        Json.parseToJsonElement(operation.proposedFieldsJson).jsonObject.keys
                    }.toSet(),
                    null,
                    now()
                )
                // Any throwable from here or from the steps above becomes Rejected with
                // MIRROR_APPLY_FAILED.
                ReviewRepository(database).applyUserConfirmed(patch, decision, context)
            } catch (_: Throwable) {
                ApplyPatchResult.Rejected("MIRROR_APPLY_FAILED")
            }
            // The outcome is mapped to a result code. For example, Applied at revision 7 gives
            // APPLIED_REVISION_7, and a conflict at revision 9 gives REVISION_CONFLICT_9.
            refresh(
                when (result) {
                    is ApplyPatchResult.Applied -> "APPLIED_REVISION_${result.graphRevision}"
                    is ApplyPatchResult.Rejected -> result.safeErrorCode
                    is ApplyPatchResult.RevisionConflict -> "REVISION_CONFLICT_${result.currentRevision}"
                }
            )
        }
    }

    // Replaces the proposed fields of one operation after checking that the text is a non-empty
    // JSON object.
    fun edit(operationId: String, proposedFieldsJson: String) {
        viewModelScope.launch {
            val valid = runCatching {
                // jsonObject throws on arrays and primitives, and parsing throws on bad syntax, so
                // both are reported as invalid.
                val fields = Json.parseToJsonElement(proposedFieldsJson).jsonObject
                // An empty object such as {} is also rejected.
                require(fields.isNotEmpty())
                fields
            }.isSuccess
            if (!valid) {
                // Invalid input only sets the result code: the loaded operations stay, and the
                // write and the refresh are skipped.
                mutableState.value = mutableState.value.copy(resultCode = "EDIT_FIELDS_INVALID")
                return@launch
            }
            val updated = database.reviewDao().updateOperationFields(operationId, proposedFieldsJson)
            // The DAO result is read as a row count. Exactly 1 means saved, and any other value,
            // such as 0 for an unknown id, reports the target as missing.
            refresh(if (updated == 1) "EDIT_SAVED" else "EDIT_TARGET_MISSING")
        }
    }

    // Marks one operation as rejected and refreshes with a code for success or failure.
    fun reject(operationId: String) {
        viewModelScope.launch {
            val result = runCatching {
                // The status update runs inside a Room transaction, and runCatching turns any
                // failure into REJECT_FAILED.
                database.withTransaction { database.reviewDao().updateOperationStatus(operationId, "rejected") }
            }
            refresh(if (result.isSuccess) "REJECTED" else "REJECT_FAILED")
        }
    }

    // Rebuilds the domain patch from stored rows by grouping dependencies and evidence links by
    // operation id. It throws if the patch row is missing, if an id is not a UUID, if an operation
    // type is unknown or if stored JSON does not parse.
    private suspend fun loadPatch(patchId: String): DraftGraphPatch {
        val dao = database.reviewDao()
        val patch = dao.getPatch(patchId) ?: error("Patch unavailable")
        val dependenciesByOperation = dao.getPatchDependencies(patchId).groupBy { it.draftOperationId }
        val evidenceByOperation = dao.getPatchEvidenceLinks(patchId).groupBy { it.draftOperationId }
        // Node and edge types with no matching wire name become null, while an unknown operation
        // type throws.
        val operations = dao.getPatchOperations(patchId).map { operation ->
            val links = evidenceByOperation[operation.draftOperationId].orEmpty()
            // Evidence links are split by role, and links with any role other than supporting or
            // contradicting are dropped.
            DraftOperation(
                draftOperationId = UUID.fromString(operation.draftOperationId),
                type = requireNotNull(operationType(operation.operationType)),
                draftEntityId = operation.draftEntityId?.let(UUID::fromString),
                nodeType = operation.nodeType?.let { nodeType(it) },
                edgeType = operation.edgeType?.let { edgeType(it) },
                targetEntityId = operation.targetEntityId?.let(UUID::fromString),
                targetEntityRevision = operation.targetEntityRevision,
                proposedFields = Json.parseToJsonElement(operation.proposedFieldsJson).jsonObject,
                supportingEvidenceIds = links
                    .filter { it.role == "supporting" }
                    .map { UUID.fromString(it.evidenceId) }
                    .toSet(),
                contradictingEvidenceIds = links
                    .filter { it.role == "contradicting" }
                    .map { UUID.fromString(it.evidenceId) }
                    .toSet(),
                dependsOnDraftOperationIds = dependenciesByOperation[operation.draftOperationId]
                    .orEmpty()
                    .map { UUID.fromString(it.dependsOnDraftOperationId) }
                    .toSet(),
                confidence = operation.confidence,
                rationale = operation.rationale,
                generatorContractVersion = operation.generatorContractVersion
            )
        }
        // Snapshot hashes are stored as a JSON string array, and duplicates collapse in the set.
        return DraftGraphPatch(
            patchId = UUID.fromString(patch.patchId),
            schemaVersion = patch.schemaVersion,
            operationId = UUID.fromString(patch.requestOperationId),
            baseGraphRevision = patch.baseGraphRevision,
            sourceSnapshotHashes = Json.decodeFromString<List<String>>(patch.sourceSnapshotHashesJson).toSet(),
            operations = operations
        )
    }
}

/**
 * Each lookup compares the stored string with every entry's wire name and returns null when none
 * match. For example, a constant named AbcDef matches the string abcDef.
 */
private fun operationType(value: String): DraftOperationType? =
  DraftOperationType.entries.firstOrNull { it.wireName() == value }

private fun nodeType(value: String): GraphNodeType? =
  GraphNodeType.entries.firstOrNull { it.wireName() == value }

private fun edgeType(value: String): GraphEdgeType? =
  GraphEdgeType.entries.firstOrNull { it.wireName() == value }

// Enum name with its first letter lowercased, as used on the wire.
private fun Enum<*>.wireName(): String = name.replaceFirstChar { it.lowercaseChar() }
