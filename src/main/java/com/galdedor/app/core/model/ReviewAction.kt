/*
 * Lists review actions; unlike the graph enums, it carries no serialization annotations.
 */
package com.galdedor.app.core.model

enum class ReviewAction {
    ACCEPT,
    EDIT,
    REJECT,
    PAUSE,
    RESTORE,
    ARCHIVE,
    DELETE
}
