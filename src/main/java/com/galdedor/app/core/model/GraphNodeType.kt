/*
 * Enumerates the kinds of graph node; kotlinx.serialization writes and reads each constant under
 * its SerialName string, so renaming a constant keeps its serialized form, while editing a
 * SerialName changes it.
 */
package com.galdedor.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GraphNodeType {
    @SerialName("lifeMemory")
    LifeMemory,

    @SerialName("experience")
    Experience,

    @SerialName("capability")
    Capability,

    @SerialName("value")
    Value,

    @SerialName("identityHypothesis")
    IdentityHypothesis,

    @SerialName("relationship")
    Relationship,

    @SerialName("goal")
    Goal,

    @SerialName("fateThread")
    FateThread,

    @SerialName("actionExperiment")
    ActionExperiment
}
