/*
 * Lists the three states an anchor can be in: resolved, orphaned or ambiguous.
 */
package com.galdedor.app.core.model

enum class AnchorStatus {
    RESOLVED,
    ORPHANED,
    AMBIGUOUS,
}
