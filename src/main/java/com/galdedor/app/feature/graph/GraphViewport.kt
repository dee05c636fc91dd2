/*
 * Immutable pan and zoom state for the graph; each change returns a copy with scale clamped to
 * 0.75–2.5 and each offset to ±1.
 */
package com.galdedor.app.feature.graph

data class GraphViewport(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
) {
    /**
     * Factors multiply, so repeated zooms compound before the clamp.
     */
    fun zoomBy(factor: Float): GraphViewport =
        copy(
            scale = (scale * factor).coerceIn(MIN_SCALE, MAX_SCALE),
        )

    fun panBy(deltaX: Float, deltaY: Float): GraphViewport =
        copy(
            offsetX = (offsetX + deltaX).coerceIn(-MAX_OFFSET, MAX_OFFSET),
            offsetY = (offsetY + deltaY).coerceIn(-MAX_OFFSET, MAX_OFFSET),
        )

    private companion object {
        const val MIN_SCALE = 0.75f
        const val MAX_SCALE = 2.5f
        const val MAX_OFFSET = 1f
    }
}
