/*
 * Checks contrastRatio at its bounds: black on white gives 21, any colour on itself gives 1, and
 * the result is the same whichever colour comes first.
 */
package com.galdedor.app.core.designsystem

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class ContrastRatioTest {
    @Test
    fun blackOnWhiteIs21AColourOnItself1InEitherOrder() {
        val ink = Color(0xFF3366AA)
        assertEquals(21.0, contrastRatio(Color.Black, Color.White), 1e-9)
        assertEquals(21.0, contrastRatio(Color.White, Color.Black), 1e-9)
        assertEquals(1.0, contrastRatio(ink, ink), 1e-9)
        assertEquals(contrastRatio(ink, Color.White), contrastRatio(Color.White, ink), 1e-12)
    }
}
