package com.galdedor.app.core.review

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID

/**
 * Throws if the field is absent, is not a JSON primitive or is not a UUID.
 */
internal fun Map<String, JsonElement>.uuid(name: String): UUID =
    UUID.fromString((this[name] as JsonPrimitive).content)

/**
 * Example: CreateEdgeDraft becomes "createEdgeDraft".
 */
internal fun Enum<*>.wireName(): String = name.replaceFirstChar(Char::lowercaseChar)

/**
 * Sorted so equal collections encode identically whatever their order. Duplicates are kept.
 */
internal fun stringSetJson(values: Collection<String>): String =
    Json.encodeToString(values.sorted())

internal fun uuidSetJson(values: Collection<UUID>): String =
    stringSetJson(values.map(UUID::toString))

/**
 * Keys are ordered by their string form for stable output.
 */
internal fun targetRevisionJson(values: Map<UUID, Long>): String =
    Json.encodeToString(values.entries.sortedBy { it.key.toString() }.associate { it.key.toString() to it.value })
