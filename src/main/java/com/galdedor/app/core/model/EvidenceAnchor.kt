/*
 * Holds an evidence anchor, pinning a normalized quote to offsets and surrounding context within a
 * fragment of one source document revision, plus a status.
 */
package com.galdedor.app.core.model

import java.util.UUID

data class EvidenceAnchor(
    val anchorId: UUID,
    val sourceDocumentId: UUID,
    val sourceRevision: Long,
    val fragmentId: UUID,
    val normalizedQuote: String,
    val normalizedQuoteSha256: String,
    val startOffset: Int,
    val endOffset: Int,
    val prefixContext: String,
    val suffixContext: String,
    val anchorRevision: Int,
    val status: AnchorStatus,
)
