/*
 * Enumerates the kinds of edge between graph nodes; with kotlinx.serialization, each constant is
 * written and read as its lower-camel SerialName rather than its Kotlin name.
 */
package com.galdedor.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GraphEdgeType {
    @SerialName("contains")
    Contains,

    @SerialName("supports")
    Supports,

    @SerialName("contradicts")
    Contradicts,

    @SerialName("demonstrates")
    Demonstrates,

    @SerialName("influences")
    Influences,

    @SerialName("relatesTo")
    RelatesTo,

    @SerialName("pursues")
    Pursues,

    @SerialName("explores")
    Explores,

    @SerialName("tests")
    Tests
}
