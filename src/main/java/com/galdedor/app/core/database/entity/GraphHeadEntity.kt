/*
 * Pairs an entity id with a single revision number.
 */
package com.galdedor.app.core.database.entity

data class GraphHeadEntity(
    val entityId: String,
    val revision: Long,
)
