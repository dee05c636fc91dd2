package com.galdedor.app.feature.graph

/**
 * A node's place on the canvas as fractions of its width (x) and height (y), each in 0..1.
 */
data class NormalizedGraphPosition(
    val x: Float,
    val y: Float,
)
