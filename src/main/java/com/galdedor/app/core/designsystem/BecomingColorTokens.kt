/*
 * Defines two fixed palettes, one light and one dark. Each fills every role of
 * BecomingSemanticColors with an ARGB colour literal.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.ui.graphics.Color

object BecomingColorTokens {
    /**
     * In this palette, canvas sits between a lighter raisedCanvas and a darker sunkenCanvas. The
     * text roles step from near-black primaryText to lighter tertiaryText.
     */
    val Light =
        BecomingSemanticColors(
            primaryText = Color(0xFF1A1712),
            secondaryText = Color(0xFF4E4740),
            tertiaryText = Color(0xFF7C736A),
            canvas = Color(0xFFF4EFE6),
            raisedCanvas = Color(0xFFFBF8F2),
            sunkenCanvas = Color(0xFFEBE4D8),
            hairline = Color(0xFFDAD1C2),
            strongHairline = Color(0xFFC3B8A5),
            trace = Color(0xFF9C5A32),
            traceWash = Color(0x149C5A32),
            provenance = Color(0xFF4A6357),
            error = Color(0xFF9F3A2F),
        )

    /**
     * traceWash reuses the RGB of trace with a small alpha. Here it is 0x1F of 0xFF, about 12%
     * opacity, against 0x14 (about 8%) in Light.
     */
    val Dark =
        BecomingSemanticColors(
            primaryText = Color(0xFFEDE7DB),
            secondaryText = Color(0xFFB3ABA0),
            tertiaryText = Color(0xFF7E776E),
            canvas = Color(0xFF111112),
            raisedCanvas = Color(0xFF191A1C),
            sunkenCanvas = Color(0xFF0B0B0C),
            hairline = Color(0xFF2A2B2E),
            strongHairline = Color(0xFF3D3E42),
            trace = Color(0xFFD08B5A),
            traceWash = Color(0x1FD08B5A),
            provenance = Color(0xFF7FA091),
            error = Color(0xFFFFB4AB),
        )
}
