/*
 * Holds a year, a title and a passage as three read-only strings, visible only within this file.
 */
package com.galdedor.app.feature.graph

private data class ExampleGraphNode(
    val year: String,
    val title: String,
    val passage: String,
)
