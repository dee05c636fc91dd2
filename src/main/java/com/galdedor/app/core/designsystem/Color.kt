package com.galdedor.app.core.designsystem

import androidx.compose.ui.graphics.Color
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/** The minimum WCAG AA contrast ratio for normal text. */
const val WCAG_AA_NORMAL_TEXT_RATIO = 4.5

/** Computes the WCAG contrast ratio for two colors. */
fun contrastRatio(foreground: Color, background: Color): Double {
    // Compute linear-RGB relative luminance using the WCAG sRGB channel coefficients.
    fun relativeLuminance(color: Color): Double {
        // WCAG sRGB linearization: channels at or below 0.03928 scale linearly, and brighter ones
        // follow the 2.4 power curve.
        fun linear(channel: Float): Double =
            if (channel <= 0.03928f) channel / 12.92
            else ((channel + 0.055) / 1.055).pow(2.4)

        return 0.2126 * linear(color.red) +
            0.7152 * linear(color.green) +
            0.0722 * linear(color.blue)
    }

    // Ordering by luminance makes the result independent of argument order and never below 1.
    // Black on white gives (1.0 + 0.05) / (0.0 + 0.05) = 21.
    val lighter = max(relativeLuminance(foreground), relativeLuminance(background))
    val darker = min(relativeLuminance(foreground), relativeLuminance(background))
    return (lighter + 0.05) / (darker + 0.05)
}
