/*
 * Creates text anchors that pin a quote inside a source fragment, and finds them again when the
 * fragment changes. createAnchor checks the offsets, caps the quote at 512 code points, normalizes
 * it, and stores its SHA-256 along with up to 64 code points of normalized context on each side.
 * resolve first checks the stored hash against the quote. It then keeps the old offsets if the
 * revision, fragment and normalized slice all still match. Otherwise it searches the normalized
 * candidate for exactly one occurrence and maps that back to raw offsets through the per-char
 * ranges built by normalizeMapped.
 */
package com.galdedor.app.core.evidence

import com.galdedor.app.core.model.AnchorStatus
import com.galdedor.app.core.model.EvidenceAnchor
import java.security.MessageDigest
import java.text.Normalizer
import java.util.UUID

class EvidenceAnchorResolver {
    fun createAnchor(
        anchorId: UUID,
        sourceDocumentId: UUID,
        sourceRevision: Long,
        fragmentId: UUID,
        text: String,
        startOffset: Int,
        endOffset: Int,
    ): EvidenceAnchor {
        // Offsets count UTF-16 chars. An empty range such as 3..3 passes this check, but it then
        // fails the blank-quote check below.
        require(startOffset in 0..text.length && startOffset <= endOffset && endOffset <= text.length) {
            "anchor_offsets_invalid"
        }
        // Long selections are cut rather than rejected. For example, 600 code points from start
        // are cut to 512, and the stored endOffset becomes this bounded end instead of the
        // caller's endOffset.
        val boundedEnd = text.offsetByCodePoints(
            startOffset,
            minOf(MAX_QUOTE_CODE_POINTS, text.codePointCount(startOffset, endOffset)),
        )
        val normalizedQuote = normalize(text.substring(startOffset, boundedEnd))
        require(normalizedQuote.isNotBlank()) { "anchor_quote_empty" }
        return EvidenceAnchor(
            anchorId = anchorId,
            sourceDocumentId = sourceDocumentId,
            sourceRevision = sourceRevision,
            fragmentId = fragmentId,
            normalizedQuote = normalizedQuote,
            normalizedQuoteSha256 = sha256(normalizedQuote),
            startOffset = startOffset,
            endOffset = boundedEnd,
            prefixContext = boundedPrefix(text, startOffset),
            suffixContext = boundedSuffix(text, boundedEnd),
            anchorRevision = 1,
            status = AnchorStatus.RESOLVED,
        )
    }

    fun resolve(anchor: EvidenceAnchor, candidateSourceRevision: Long, candidateFragmentId: UUID, candidateText: String): EvidenceAnchor {
        // If the stored quote and hash disagree, the anchor is orphaned without any search.
        if (sha256(anchor.normalizedQuote) != anchor.normalizedQuoteSha256) {
            return revisedStatus(anchor, AnchorStatus.ORPHANED)
        }

        // The range checks keep substring from throwing on a shorter candidate. On success, the
        // offsets, context and anchorRevision stay unchanged.
        val fastStillValid =
            candidateSourceRevision == anchor.sourceRevision &&
                candidateFragmentId == anchor.fragmentId &&
                anchor.startOffset in 0..candidateText.length &&
                anchor.endOffset in anchor.startOffset..candidateText.length &&
                normalize(candidateText.substring(anchor.startOffset, anchor.endOffset)) == anchor.normalizedQuote
        if (fastStillValid) return anchor.copy(status = AnchorStatus.RESOLVED)

        val mapped = normalizeMapped(candidateText)
        val matches = mutableListOf<Int>()
        var cursor = 0
        // Stop as soon as a second occurrence shows the quote is ambiguous.
        while (cursor <= mapped.value.length - anchor.normalizedQuote.length) {
            val match = mapped.value.indexOf(anchor.normalizedQuote, cursor)
            if (match < 0) break
            matches += match
            if (matches.size > 1) break
            cursor = match + 1
        }
        // No hit gives ORPHANED and two hits give AMBIGUOUS. In both cases the old offsets are
        // kept and anchorRevision goes up by one.
        if (matches.size != 1) {
            val status = if (matches.isEmpty()) AnchorStatus.ORPHANED else AnchorStatus.AMBIGUOUS
            return revisedStatus(anchor, status)
        }

        val normalizedStart = matches.single()
        val normalizedEndExclusive = normalizedStart + anchor.normalizedQuote.length
        // The raw start comes from the first matched char, and the exclusive raw end comes from
        // the last matched char's range. For example, normalized "a b" over raw "a \t b" ends
        // where the raw "b" ends, and the collapsed run between them is covered.
        val rawStart = mapped.rawStarts[normalizedStart]
        val rawEndExclusive = mapped.rawEnds[normalizedEndExclusive - 1]
        // A relocated anchor takes the candidate's revision and fragment, and its context is
        // rebuilt around the new raw span.
        return anchor.copy(
            sourceRevision = candidateSourceRevision,
            fragmentId = candidateFragmentId,
            startOffset = rawStart,
            endOffset = rawEndExclusive,
            prefixContext = boundedPrefix(candidateText, rawStart),
            suffixContext = boundedSuffix(candidateText, rawEndExclusive),
            anchorRevision = anchor.anchorRevision + 1,
            status = AnchorStatus.RESOLVED,
        )
    }

    fun normalize(value: String): String = normalizeMapped(value).value

    private fun revisedStatus(anchor: EvidenceAnchor, status: AnchorStatus): EvidenceAnchor =
        anchor.copy(anchorRevision = anchor.anchorRevision + 1, status = status)

    private fun boundedPrefix(text: String, offset: Int): String {
        val count = minOf(MAX_CONTEXT_CODE_POINTS, text.codePointCount(0, offset))
        // This steps back from the offset by up to 64 code points. At offset 0 the count is 0, so
        // the prefix is empty.
        val start = text.offsetByCodePoints(offset, -count)
        return normalize(text.substring(start, offset))
    }

    private fun boundedSuffix(text: String, offset: Int): String {
        val count = minOf(MAX_CONTEXT_CODE_POINTS, text.codePointCount(offset, text.length))
        val end = text.offsetByCodePoints(offset, count)
        return normalize(text.substring(offset, end))
    }

    // Normalizes line breaks, horizontal whitespace and combining sequences (NFC),
    // recording for every output char the raw range it came from.
    private fun normalizeMapped(raw: String): MappedText {
        val value = StringBuilder(raw.length)
        val rawStarts = mutableListOf<Int>()
        val rawEnds = mutableListOf<Int>()
        var index = 0
        while (index < raw.length) {
            val codePoint = raw.codePointAt(index)
            when {
                codePoint == '\r'.code -> {
                    // Both "\r\n" and a lone "\r" become one "\n" mapped to the whole raw break. A
                    // plain "\n" falls to the else branch and is kept as it is.
                    val end = if (index + 1 < raw.length && raw[index + 1] == '\n') index + 2 else index + 1
                    appendMapped(value, rawStarts, rawEnds, "\n", index, end)
                    index = end
                }
                // A run of tabs and space separators collapses to one space whose raw range spans
                // the entire run.
                isHorizontalWhitespace(codePoint) -> {
                    var end = index + Character.charCount(codePoint)
                    while (end < raw.length && isHorizontalWhitespace(raw.codePointAt(end))) {
                        end += Character.charCount(raw.codePointAt(end))
                    }
                    appendMapped(value, rawStarts, rawEnds, " ", index, end)
                    index = end
                }
                else -> {
                    // A base code point and its trailing combining marks are normalized as one
                    // cluster. For example, "e" followed by U+0301 becomes a single "é" mapped to
                    // both raw code points.
                    var end = index + Character.charCount(codePoint)
                    while (end < raw.length && isCombiningMark(raw.codePointAt(end))) {
                        end += Character.charCount(raw.codePointAt(end))
                    }
                    val normalized = Normalizer.normalize(raw.substring(index, end), Normalizer.Form.NFC)
                    appendMapped(value, rawStarts, rawEnds, normalized, index, end)
                    index = end
                }
            }
        }
        var start = 0
        var endExclusive = value.length
        // Trimming is applied to the value and both range lists over the same bounds, so they stay
        // aligned. Because isWhitespace is used, leading or trailing "\n" is also removed.
        while (start < endExclusive && value[start].isWhitespace()) start++
        while (endExclusive > start && value[endExclusive - 1].isWhitespace()) endExclusive--
        return MappedText(
            value = value.substring(start, endExclusive),
            rawStarts = rawStarts.subList(start, endExclusive).toIntArray(),
            rawEnds = rawEnds.subList(start, endExclusive).toIntArray(),
        )
    }

    private fun appendMapped(
        value: StringBuilder,
        rawStarts: MutableList<Int>,
        rawEnds: MutableList<Int>,
        normalized: String,
        start: Int,
        end: Int,
    ) {
        value.append(normalized)
        // Every char produced from one cluster shares that cluster's raw range. This keeps both
        // lists exactly as long as the built value.
        repeat(normalized.length) {
            rawStarts += start
            rawEnds += end
        }
    }

    private fun isHorizontalWhitespace(codePoint: Int): Boolean =
        codePoint == '\t'.code || Character.getType(codePoint).toByte() == Character.SPACE_SEPARATOR

    private fun isCombiningMark(codePoint: Int): Boolean =
        when (Character.getType(codePoint).toByte()) {
            Character.NON_SPACING_MARK,
            Character.COMBINING_SPACING_MARK,
            Character.ENCLOSING_MARK,
            -> true
            else -> false
        }

    /**
     * The digest is encoded as lowercase two-digit hex per byte, so it compares directly with
     * normalizedQuoteSha256.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }

    /**
     * rawStarts and rawEnds hold one entry per char of value, giving that char's raw start and
     * exclusive raw end.
     */
    private data class MappedText(
        val value: String,
        val rawStarts: IntArray,
        val rawEnds: IntArray,
    )

    private companion object {
        const val MAX_QUOTE_CODE_POINTS = 512
        const val MAX_CONTEXT_CODE_POINTS = 64
    }
}
