package com.galdedor.app.feature.mirror

import com.galdedor.app.core.model.DraftOperationType
import com.galdedor.app.core.model.GraphEdgeType
import com.galdedor.app.core.model.GraphNodeType

/**
 * Returns null when no entry matches; matching is exact and case-sensitive, so an entry named
 * FooBar matches only "fooBar".
 */
private fun operationType(value: String): DraftOperationType? =
  DraftOperationType.entries.firstOrNull { it.wireName() == value }

private fun nodeType(value: String): GraphNodeType? =
  GraphNodeType.entries.firstOrNull { it.wireName() == value }

private fun edgeType(value: String): GraphEdgeType? =
  GraphEdgeType.entries.firstOrNull { it.wireName() == value }

// Enum name with its first letter lowercased, as used on the wire.
private fun Enum<*>.wireName(): String = name.replaceFirstChar { it.lowercaseChar() }
