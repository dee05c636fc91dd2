/*
 * Closure output: dependency-first operation ids, plus those added beyond the selection.
 */
package com.galdedor.app.core.review

import java.util.UUID

internal data class DependencyClosureResult(
    val orderedOperationIds: List<UUID>,
    val requiredAdditionIds: Set<UUID>,
)
