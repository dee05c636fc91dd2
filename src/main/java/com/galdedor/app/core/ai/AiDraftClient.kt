/*
 * Suspending call that turns one draft request into a graph patch.
 */
package com.galdedor.app.core.ai

import com.galdedor.app.core.model.DraftGraphPatch

interface AiDraftClient {
    suspend fun requestDraft(request: AiDraftRequest): DraftGraphPatch
}
