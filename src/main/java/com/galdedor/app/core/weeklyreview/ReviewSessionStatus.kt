/*
 * Lifecycle states of a review session, stored lowercased via wireName.
 */
package com.galdedor.app.core.weeklyreview

enum class ReviewSessionStatus { DRAFT, SAVED, COMPLETE }
