/*
 * Enumerates the draft operation kinds that kotlinx.serialization can encode and decode.
 */
package com.galdedor.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DraftOperationType {
    /**
     * Wire names come from SerialName, so renaming a constant keeps its encoded form.
     */
    @SerialName("createNodeDraft")
    CreateNodeDraft,

    @SerialName("createEdgeDraft")
    CreateEdgeDraft,

    @SerialName("proposeNodeRevision")
    ProposeNodeRevision,

    @SerialName("proposeMerge")
    ProposeMerge,

    @SerialName("proposeArchive")
    ProposeArchive,
}
