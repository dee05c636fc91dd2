/*
 * Expands a selection of draft operations to every operation they transitively depend on,
 * returning ids in dependency-first order plus the ids added beyond the selection. Duplicate ids
 * and unknown selected ids are rejected up front; cycles and dangling dependencies are detected
 * during the depth-first walk, each as a DependencyClosureException carrying a code.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.model.DraftOperation
import java.util.UUID

internal object DependencyClosure {
    fun resolve(
        operations: List<DraftOperation>,
        selectedOperationIds: Set<UUID>,
    ): DependencyClosureResult {
        val byId = operations.associateBy { operation -> operation.draftOperationId }
        // associateBy keeps only the last operation per id, so a smaller map means a duplicate id.
        if (byId.size != operations.size) {
            throw DependencyClosureException(PatchValidationErrorCode.PATCH_DUPLICATE_ID)
        }
        if (selectedOperationIds.any { operationId -> operationId !in byId }) {
            throw DependencyClosureException(PatchValidationErrorCode.PATCH_DEPENDENCY_MISSING)
        }

        val patchOrder = operations.mapIndexed { index, operation ->
            operation.draftOperationId to index
        }.toMap()
        val visiting = mutableSetOf<UUID>()
        val visited = mutableSetOf<UUID>()
        val ordered = mutableListOf<UUID>()

        // Depth-first: dependencies are emitted before their dependents, in patch order.
        fun visit(operationId: UUID) {
            if (operationId in visited) {
                return
            }
            // visiting holds the current path, so meeting an id already on it means a cycle.
            if (!visiting.add(operationId)) {
                throw DependencyClosureException(PatchValidationErrorCode.PATCH_DEPENDENCY_CYCLE)
            }
            val operation = byId[operationId]
                ?: throw DependencyClosureException(PatchValidationErrorCode.PATCH_DEPENDENCY_MISSING)
            operation.dependsOnDraftOperationIds
                .sortedBy { dependencyId -> patchOrder[dependencyId] ?: Int.MAX_VALUE }
                .forEach(::visit)
            visiting.remove(operationId)
            visited.add(operationId)
            ordered.add(operationId)
        }

        // Roots start in patch order, so output order is stable for a given patch.
        operations
            .asSequence()
            .map(DraftOperation::draftOperationId)
            .filter(selectedOperationIds::contains)
            .forEach(::visit)

        return DependencyClosureResult(
            orderedOperationIds = ordered,
            requiredAdditionIds = ordered.filter { operationId ->
                operationId !in selectedOperationIds
            }.toSet(),
        )
    }
}
