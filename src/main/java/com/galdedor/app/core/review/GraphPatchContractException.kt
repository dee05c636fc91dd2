package com.galdedor.app.core.review

/** Thrown when a patch cannot cross the canonical contract boundary. */
class GraphPatchContractException(
    val code: GraphPatchContractErrorCode,
    message: String,
) : IllegalArgumentException(message)
