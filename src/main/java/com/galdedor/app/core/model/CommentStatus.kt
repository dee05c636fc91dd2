/*
 * Lists the four states a comment can have; this enum defines no moves between them.
 */
package com.galdedor.app.core.model

enum class CommentStatus {
    DRAFT,
    PUBLISHED,
    REJECTED,
    ORPHANED,
}
