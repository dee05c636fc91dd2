/*
 * Lists the two kinds of comment author: the user or the AI.
 */
package com.galdedor.app.core.model

enum class CommentAuthor {
    USER,
    AI,
}
