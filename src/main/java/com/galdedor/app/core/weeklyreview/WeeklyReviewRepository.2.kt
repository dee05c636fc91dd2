/*
 * Stores weekly review sessions through Room. openOrCreate returns the session for the week that
 * contains a reference instant, or builds a draft from the builder's selected evidence. save
 * checks and stores the answers, attachDraftPatch links a patch id, and get reads a session back.
 * Each public method runs inside database.withTransaction, so its reads and writes commit or roll
 * back together. Every method ends in load, which rebuilds a ReviewSession from the session row,
 * its evidence rows and its patch ids, parsing stored id strings with UUID.fromString.
 */
package com.galdedor.app.core.weeklyreview

import androidx.room.withTransaction
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.dao.ReviewDao
import com.galdedor.app.core.database.entity.ReviewSessionEntity
import com.galdedor.app.core.database.entity.ReviewSessionEvidenceEntity
import com.galdedor.app.core.database.entity.ReviewSessionPatchEntity
import java.time.Instant
import java.time.ZoneId
import java.util.UUID

class WeeklyReviewRepository(
    private val database: BecomingDatabase,
    private val builder: WeeklyReviewBuilder = WeeklyReviewBuilder(),
    private val newId: () -> UUID = UUID::randomUUID,
    private val now: () -> Instant = Instant::now,
) {
    private val reviewDao: ReviewDao = database.reviewDao()

    suspend fun openOrCreate(reference: Instant, zoneId: ZoneId): ReviewSession = database.withTransaction {
        val period = builder.periodContaining(reference, zoneId)
        // The return exits the transaction block early, so a second call in the same week reuses
        // the stored session instead of inserting another one for that period key.
        reviewDao.getSessionByPeriodKey(period.key)?.let { return@withTransaction load(it) }
        // Candidates are queried over the half-open range from period start up to endExclusive, in
        // epoch milliseconds, and the builder decides which ones to keep.
        val selected = builder.selectEvidence(
            reviewDao.getWeeklyEvidenceCandidates(
                period.start.toEpochMilli(),
                period.endExclusive.toEpochMilli(),
            ).map {
                WeeklyEvidenceCandidate(
                    UUID.fromString(it.fragmentId),
                    Instant.ofEpochMilli(it.importedAtEpochMillis),
                    it.sourceId,
                    it.ordinal,
                    it.text,
                )
            },
        )
        // A new session starts as DRAFT with empty answers and no patches. The linked set keeps
        // the builder's order and drops any repeated evidence id.
        val session = ReviewSession(
            newId(),
            period.key,
            period.timezoneId,
            period.start,
            period.endExclusive,
            selected.map { it.evidenceId }.toCollection(linkedSetOf()),
            "",
            "",
            "",
            ReviewSessionStatus.DRAFT,
            emptySet(),
            selected.map { ReviewEvidenceCard(it.evidenceId, it.text, true) },
        )
        reviewDao.insertSession(session.toEntity())
        // One link row is written per evidence id, which is what load and save later read back
        // through getSessionEvidence.
        session.evidenceIds.forEach {
            reviewDao.insertSessionEvidence(
                ReviewSessionEvidenceEntity(session.id.toString(), it.toString()),
            )
        }
        session
    }

    suspend fun save(
        sessionId: UUID,
        evidenceIds: Set<UUID>,
        retain: String,
        friction: String,
        focus: String,
        status: ReviewSessionStatus,
    ): ReviewSession = database.withTransaction {
        // Only evidence already linked to this session may be chosen; any other id makes require
        // throw IllegalArgumentException.
        val allowed = reviewDao.getSessionEvidence(sessionId.toString())
            .map { UUID.fromString(it.evidenceId) }.toSet()
        require(evidenceIds.all(allowed::contains)) { "Separate, jumbled, and prior evidence return as text." }
        require(evidenceIds.size <= builder.evidenceLimit) { "Select five facts or fewer." }
        val displayText = reviewDao.getSessionEvidence(sessionId.toString())
            .map { ReviewEvidenceCard(UUID.fromString(it.evidenceId), it.text, it.text != null) }
        // A link row is removed when it was not chosen or its text is null. For example, with a, b
        // and c linked and a and c chosen, only b's row is deleted.
        displayText.forEach { card ->
            if (card.evidenceId !in evidenceIds || card.text == null) {
                reviewDao.deleteSessionEvidence(sessionId.toString(), card.evidenceId.toString())
            }
        }
        // Only REFLECTED and ALIGNED need answers; DRAFT may be saved with blanks.
        val advanced = status == ReviewSessionStatus.REFLECTED ||
            status == ReviewSessionStatus.ALIGNED
        // Answers are trimmed, then cut to answerLimit characters, so a whitespace-only answer
        // becomes empty and fails the check below for an advanced status. Because the deletions
        // above run first, a failed check rolls them back with the transaction.
        val savedText = listOf(retain, friction, focus).map { it.trim().take(builder.answerLimit) }
        require(!advanced || savedText.all(String::isNotEmpty)) { "Remember, change, and focus each need a concrete answer." }
        val existing = reviewDao.getSession(sessionId.toString())
            ?: throw IllegalStateException("Review session is unavailable")
        // Status is stored by its wire name and read back through toReviewStatus in load.
        reviewDao.updateSession(
            existing.copy(
                retain = savedText[0],
                friction = savedText[1],
                focus = savedText[2],
                status = status.wireName(),
            ),
        )
        get(sessionId)
    }

    /**
     * The existence check runs before the insert, so a patch is never linked to a missing session
     * id.
     */
    suspend fun attachDraftPatch(sessionId: UUID, patchId: UUID): ReviewSession = database.withTransaction {
        reviewDao.getSession(sessionId.toString())
            ?: throw IllegalStateException("Review session is unavailable")
        reviewDao.insertSessionPatch(
            ReviewSessionPatchEntity(sessionId.toString(), patchId.toString()),
        )
        load(requireNotNull(reviewDao.getSession(sessionId.toString())))
    }

    suspend fun get(sessionId: UUID): ReviewSession = database.withTransaction {
        load(
            reviewDao.getSession(sessionId.toString())
                ?: throw IllegalStateException("Review session is unavailable"),
        )
    }

    /**
     * The third card value is true only when the evidence row has text. The card order follows the
     * order in which the DAO returns the rows.
     */
    private suspend fun load(entity: ReviewSessionEntity): ReviewSession {
        val evidence = reviewDao.getSessionEvidence(entity.sessionId).map {
            ReviewEvidenceCard(UUID.fromString(it.evidenceId), it.text, it.text != null)
        }
        return ReviewSession(
            UUID.fromString(entity.sessionId),
            entity.periodKey,
            entity.timezoneId,
            entity.periodStart,
            entity.periodEnd,
            evidence.map { it.evidenceId }.toCollection(linkedSetOf()),
            entity.retain,
            entity.friction,
            entity.focus,
            entity.status.toReviewStatus(),
            reviewDao.getSessionPatchIds(entity.sessionId)
                .map(UUID::fromString).toCollection(linkedSetOf()),
            evidence,
        )
    }
}
