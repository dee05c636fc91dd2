/*
 * Lists the kinds of work an AI draft request can serve.
 */
package com.galdedor.app.core.ai

enum class AiOperationPurpose {
    EXTRACTION,
    REFLECTION,
    FATE_THREADS,
    CONVERSATION
}
