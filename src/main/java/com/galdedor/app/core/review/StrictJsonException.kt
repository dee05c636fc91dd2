/*
 * Signals any rejection by StrictJsonPreflight and carries no message or cause.
 */
package com.galdedor.app.core.review

internal class StrictJsonException : IllegalArgumentException()
