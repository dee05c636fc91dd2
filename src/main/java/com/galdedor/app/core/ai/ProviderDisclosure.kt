/*
 * Holds three pieces of text disclosed about an AI provider: identity, retention and training.
 */
package com.galdedor.app.core.ai

data class ProviderDisclosure(
    val providerIdentity: String,
    val retentionDisclosure: String,
    val trainingDisclosure: String,
)
