/*
 * Declares private text styles and assigns them to Material typography roles used by
 * BecomingTheme; each style name carries its font size in sp. Only eight roles are set here, and
 * the others keep the Typography constructor defaults.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Serif display, title and body roles paired with sans-serif and monospace supporting roles.

private val Display34 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Normal,
    fontSize = 34.sp,
    lineHeight = 42.sp,
    letterSpacing = (-0.2).sp,
)

private val Title24 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Medium,
    fontSize = 24.sp,
    lineHeight = 32.sp,
)

private val Title22 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Medium,
    fontSize = 22.sp,
    lineHeight = 30.sp,
)

/**
 * Although it is used as a title, this style uses the sans-serif family at 16 sp, unlike the serif
 * Title24 and Title22.
 */
private val TitleProse = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Medium,
    fontSize = 16.sp,
    lineHeight = 24.sp,
)

/**
 * A 30 sp line height over 18 sp text gives a ratio of about 1.67, which is looser than Body15's
 * 24 over 15, or 1.6.
 */
private val Body18 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Normal,
    fontSize = 18.sp,
    lineHeight = 30.sp,
)

private val Body15 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Normal,
    fontSize = 15.sp,
    lineHeight = 24.sp,
)

private val Label14 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Medium,
    fontSize = 14.sp,
    lineHeight = 20.sp,
)

/**
 * At 11 sp this is the smallest style, and its 0.8 sp letter spacing widens the monospace caption.
 */
private val CaptionMono = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontWeight = FontWeight.Medium,
    fontSize = 11.sp,
    lineHeight = 16.sp,
    letterSpacing = 0.8.sp,
)

/**
 * headlineSmall gets Title24 and titleLarge gets Title22, so the headline and title roles differ
 * only by 2 sp in size and line height.
 */
val BecomingTypography = Typography(
    displaySmall = Display34,
    headlineSmall = Title24,
    titleLarge = Title22,
    titleMedium = TitleProse,
    bodyLarge = Body18,
    bodyMedium = Body15,
    labelLarge = Label14,
    labelSmall = CaptionMono,
)
