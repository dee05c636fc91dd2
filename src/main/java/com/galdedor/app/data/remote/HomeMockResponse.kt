/*
 * Holds the decoded home payload fields, each null when its source value is absent.
 */
package com.galdedor.app.data.remote

data class HomeMockResponse(
    val schemaVersion: String? = null,
    val dataBoundary: String? = null,
    val headline: String? = null,
    val proposalCount: Int? = null,
    val spaces: List<String>? = null,
)
