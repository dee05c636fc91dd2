/*
 * Stores and reads draft patches with their operations, dependencies and evidence links, plus
 * review decisions and review sessions with their linked evidence and patches, in a SQLite
 * database reached through Room. Each method hands its work to performSuspending. Writes get a
 * writable connection inside a transaction, and reads get a read-only connection without one.
 * Whole-row writes go through insert and update adapters built once in init; each adapter pairs a
 * fixed SQL text with a bind routine whose placeholder numbers follow its column list. Reads
 * prepare a statement, bind arguments, step through rows and close the statement in a finally
 * block. Session period bounds pass through one shared InstantConverters instance. The status
 * literals 'pending', 'in_review' and 'edited' link the update methods to the queries that filter
 * on them.
 */
package com.galdedor.app.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.galdedor.app.core.database.InstantConverters
import com.galdedor.app.core.database.entity.DraftEvidenceLinkEntity
import com.galdedor.app.core.database.entity.DraftOperationDependencyEntity
import com.galdedor.app.core.database.entity.DraftOperationEntity
import com.galdedor.app.core.database.entity.DraftPatchEntity
import com.galdedor.app.core.database.entity.ReviewDecisionEntity
import com.galdedor.app.core.database.entity.ReviewSessionEntity
import com.galdedor.app.core.database.entity.ReviewSessionEvidenceEntity
import com.galdedor.app.core.database.entity.ReviewSessionPatchEntity

import java.time.Instant

import kotlin.reflect.KClass

/**
 * Implements ReviewDao over one RoomDatabase. Every statement is prepared, used and closed within
 * a single method call, so no statement lives longer than the call that made it.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ReviewDao_Impl(
  __db: RoomDatabase,
) : ReviewDao {
  /**
   * The database whose connections every method borrows through performSuspending. It is assigned
   * in init before any adapter is built.
   */
  private val __db: RoomDatabase

  /**
   * Converts Instant to and from a Long for the two session period columns. The session insert
   * adapter, the session update adapter and both session readers share it, so a change here alters
   * stored and read values alike.
   */
  private val __instantConverters: InstantConverters = InstantConverters()

  /**
   * Holds the SQL and bind logic for whole-row patch inserts; only insertPatch uses it.
   */
  private val __insertAdapterOfDraftPatchEntity: EntityInsertAdapter<DraftPatchEntity>

  /**
   * Whole-row operation insert adapter, used only by insertOperation. Its fourteen bound values
   * include five nullable ones.
   */
  private val __insertAdapterOfDraftOperationEntity: EntityInsertAdapter<DraftOperationEntity>

  /**
   * Insert adapter for a pair of operation ids, used only by insertDependency.
   */
  private val __insertAdapterOfDraftOperationDependencyEntity:
      EntityInsertAdapter<DraftOperationDependencyEntity>

  /**
   * Insert adapter for an operation, evidence and role triple, used only by insertEvidenceLink.
   */
  private val __insertAdapterOfDraftEvidenceLinkEntity:
      EntityInsertAdapter<DraftEvidenceLinkEntity>

  /**
   * Insert adapter for decision rows. Within this class, decisions are only ever inserted, never
   * updated or deleted.
   */
  private val __insertAdapterOfReviewDecisionEntity: EntityInsertAdapter<ReviewDecisionEntity>

  /**
   * Insert adapter for new sessions. Changes to an existing session go through the update adapter
   * instead.
   */
  private val __insertAdapterOfReviewSessionEntity: EntityInsertAdapter<ReviewSessionEntity>

  /**
   * Insert adapter for session evidence links, using OR ABORT like most inserts here.
   */
  private val __insertAdapterOfReviewSessionEvidenceEntity:
      EntityInsertAdapter<ReviewSessionEvidenceEntity>

  /**
   * Insert adapter for session patch links. It is the only adapter whose SQL uses OR IGNORE.
   */
  private val __insertAdapterOfReviewSessionPatchEntity:
      EntityInsertAdapter<ReviewSessionPatchEntity>

  /**
   * Rewrites every column of the session row whose sessionId equals the entity's own sessionId.
   */
  private val __updateAdapterOfReviewSessionEntity:
      EntityDeleteOrUpdateAdapter<ReviewSessionEntity>

  /**
   * Builds all adapters once per instance. In each bind routine, the index given to a value must
   * equal the position of its column in that adapter's SQL, so adding, removing or reordering a
   * column means changing both together.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfDraftPatchEntity = object : EntityInsertAdapter<DraftPatchEntity>() {
      // With OR ABORT, a constraint conflict such as a duplicate key stops this statement with an
      // error instead of replacing the existing row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `draft_patches` (`patchId`,`requestOperationId`,`schemaVersion`,`baseGraphRevision`,`sourceSnapshotHashesJson`,`status`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?,?)"

      // All seven patch values are non-null, so each is bound directly. createdAtEpochMillis is
      // already a Long and needs no converter, unlike the session period bounds.
      protected override fun bind(statement: SQLiteStatement, entity: DraftPatchEntity) {
        statement.bindText(1, entity.patchId)
        statement.bindText(2, entity.requestOperationId)
        statement.bindText(3, entity.schemaVersion)
        statement.bindLong(4, entity.baseGraphRevision)
        statement.bindText(5, entity.sourceSnapshotHashesJson)
        statement.bindText(6, entity.status)
        statement.bindLong(7, entity.createdAtEpochMillis)
      }
    }
    this.__insertAdapterOfDraftOperationEntity = object :
        EntityInsertAdapter<DraftOperationEntity>() {
      // Fourteen placeholders, one per listed column. The bind routine below fills them in the
      // same order, 1 to 14.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `draft_operations` (`draftOperationId`,`patchId`,`ordinal`,`operationType`,`draftEntityId`,`nodeType`,`edgeType`,`targetEntityId`,`targetEntityRevision`,`proposedFieldsJson`,`confidence`,`rationale`,`generatorContractVersion`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DraftOperationEntity) {
        statement.bindText(1, entity.draftOperationId)
        statement.bindText(2, entity.patchId)
        // The Int ordinal is widened to Long because integer binding takes a Long.
        // getPatchOperations narrows it back with toInt and sorts rows by it.
        statement.bindLong(3, entity.ordinal.toLong())
        statement.bindText(4, entity.operationType)
        // Optional values 5 to 9 are copied to locals and bound as SQL NULL when absent. A missing
        // draftEntityId therefore stays NULL, and getReservedDraftIds skips it through its IS NOT
        // NULL filter.
        val _tmpDraftEntityId: String? = entity.draftEntityId
        if (_tmpDraftEntityId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDraftEntityId)
        }
        val _tmpNodeType: String? = entity.nodeType
        if (_tmpNodeType == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpNodeType)
        }
        val _tmpEdgeType: String? = entity.edgeType
        if (_tmpEdgeType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpEdgeType)
        }
        val _tmpTargetEntityId: String? = entity.targetEntityId
        if (_tmpTargetEntityId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTargetEntityId)
        }
        // The nullable Long revision is bound with bindLong when present and as NULL otherwise.
        // getPatchOperations uses isNull to restore null on the way back.
        val _tmpTargetEntityRevision: Long? = entity.targetEntityRevision
        if (_tmpTargetEntityRevision == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpTargetEntityRevision)
        }
        statement.bindText(10, entity.proposedFieldsJson)
        // confidence is written with bindDouble and read back with getDouble in
        // getPatchOperations.
        statement.bindDouble(11, entity.confidence)
        statement.bindText(12, entity.rationale)
        statement.bindText(13, entity.generatorContractVersion)
        statement.bindText(14, entity.status)
      }
    }
    this.__insertAdapterOfDraftOperationDependencyEntity = object :
        EntityInsertAdapter<DraftOperationDependencyEntity>() {
      // A dependency row only names two operation ids. getPatchDependencies finds a patch's rows
      // by joining on the first id, draftOperationId.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `draft_operation_dependencies` (`draftOperationId`,`dependsOnDraftOperationId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DraftOperationDependencyEntity) {
        statement.bindText(1, entity.draftOperationId)
        statement.bindText(2, entity.dependsOnDraftOperationId)
      }
    }
    this.__insertAdapterOfDraftEvidenceLinkEntity = object :
        EntityInsertAdapter<DraftEvidenceLinkEntity>() {
      // role is the third value of a link and the last sort key in getPatchEvidenceLinks, after
      // draftOperationId and evidenceId.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `draft_evidence_links` (`draftOperationId`,`evidenceId`,`role`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DraftEvidenceLinkEntity) {
        statement.bindText(1, entity.draftOperationId)
        statement.bindText(2, entity.evidenceId)
        statement.bindText(3, entity.role)
      }
    }
    this.__insertAdapterOfReviewDecisionEntity = object :
        EntityInsertAdapter<ReviewDecisionEntity>() {
      // Ten columns, written in the same order that getDecision passes them to the
      // ReviewDecisionEntity constructor.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `review_decisions` (`decisionId`,`patchId`,`graphRevisionBefore`,`graphRevisionAfter`,`decisionType`,`selectedOperationIdsJson`,`targetRevisionsJson`,`editedFieldNamesJson`,`userReason`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReviewDecisionEntity) {
        statement.bindText(1, entity.decisionId)
        statement.bindText(2, entity.patchId)
        statement.bindLong(3, entity.graphRevisionBefore)
        // graphRevisionAfter and userReason are the only nullable decision values. Each is bound
        // as NULL when absent, and getDecision maps NULL back to null.
        val _tmpGraphRevisionAfter: Long? = entity.graphRevisionAfter
        if (_tmpGraphRevisionAfter == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpGraphRevisionAfter)
        }
        statement.bindText(5, entity.decisionType)
        statement.bindText(6, entity.selectedOperationIdsJson)
        statement.bindText(7, entity.targetRevisionsJson)
        statement.bindText(8, entity.editedFieldNamesJson)
        val _tmpUserReason: String? = entity.userReason
        if (_tmpUserReason == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpUserReason)
        }
        statement.bindLong(10, entity.createdAtEpochMillis)
      }
    }
    this.__insertAdapterOfReviewSessionEntity = object :
        EntityInsertAdapter<ReviewSessionEntity>() {
      // Twelve columns. The two period columns hold the converted values of the entity's
      // periodStart and periodEnd Instants.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `review_sessions` (`sessionId`,`cadence`,`status`,`openedAtEpochMillis`,`closedAtEpochMillis`,`periodKey`,`timezoneId`,`periodStartEpochMillis`,`periodEndEpochMillis`,`retain`,`friction`,`focus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReviewSessionEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.cadence)
        statement.bindText(3, entity.status)
        statement.bindLong(4, entity.openedAtEpochMillis)
        // closedAtEpochMillis is nullable and bound as NULL when absent; both session readers
        // restore it as null.
        val _tmpClosedAtEpochMillis: Long? = entity.closedAtEpochMillis
        if (_tmpClosedAtEpochMillis == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpClosedAtEpochMillis)
        }
        statement.bindText(6, entity.periodKey)
        statement.bindText(7, entity.timezoneId)
        // periodStart is turned into a Long by toEpochMillis before binding. fromEpochMillis in
        // the readers is the reverse step.
        val _tmp: Long = __instantConverters.toEpochMillis(entity.periodStart)
        statement.bindLong(8, _tmp)
        val _tmp_1: Long = __instantConverters.toEpochMillis(entity.periodEnd)
        statement.bindLong(9, _tmp_1)
        statement.bindText(10, entity.retain)
        statement.bindText(11, entity.friction)
        statement.bindText(12, entity.focus)
      }
    }
    this.__insertAdapterOfReviewSessionEvidenceEntity = object :
        EntityInsertAdapter<ReviewSessionEvidenceEntity>() {
      // Unlike the session-patch insert below, this uses OR ABORT, so any constraint conflict
      // raises an error. deleteSessionEvidence removes all of a session's evidence rows in one
      // statement.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `review_session_evidence` (`sessionId`,`evidenceId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReviewSessionEvidenceEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.evidenceId)
      }
    }
    this.__insertAdapterOfReviewSessionPatchEntity = object :
        EntityInsertAdapter<ReviewSessionPatchEntity>() {
      // OR IGNORE skips a row that would break a constraint, such as a duplicate key, and raises
      // no error. If the table keys the session and patch pair, inserting the same pair again
      // leaves the table unchanged.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `review_session_patches` (`sessionId`,`patchId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReviewSessionPatchEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.patchId)
      }
    }
    this.__updateAdapterOfReviewSessionEntity = object :
        EntityDeleteOrUpdateAdapter<ReviewSessionEntity>() {
      // Every column, sessionId included, is rewritten, and the WHERE clause takes the entity's
      // sessionId again. The key is therefore set to its own value and no other row is touched.
      // When no row has that id, nothing changes and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `review_sessions` SET `sessionId` = ?,`cadence` = ?,`status` = ?,`openedAtEpochMillis` = ?,`closedAtEpochMillis` = ?,`periodKey` = ?,`timezoneId` = ?,`periodStartEpochMillis` = ?,`periodEndEpochMillis` = ?,`retain` = ?,`friction` = ?,`focus` = ? WHERE `sessionId` = ?"

      // Placeholders 1 to 12 repeat the session insert adapter's binding exactly. Keep both bind
      // routines in step when session columns change.
      protected override fun bind(statement: SQLiteStatement, entity: ReviewSessionEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.cadence)
        statement.bindText(3, entity.status)
        statement.bindLong(4, entity.openedAtEpochMillis)
        val _tmpClosedAtEpochMillis: Long? = entity.closedAtEpochMillis
        if (_tmpClosedAtEpochMillis == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpClosedAtEpochMillis)
        }
        statement.bindText(6, entity.periodKey)
        statement.bindText(7, entity.timezoneId)
        val _tmp: Long = __instantConverters.toEpochMillis(entity.periodStart)
        statement.bindLong(8, _tmp)
        val _tmp_1: Long = __instantConverters.toEpochMillis(entity.periodEnd)
        statement.bindLong(9, _tmp_1)
        statement.bindText(10, entity.retain)
        statement.bindText(11, entity.friction)
        statement.bindText(12, entity.focus)
        // Placeholder 13 is the WHERE key, the same sessionId that was bound at 1.
        statement.bindText(13, entity.sessionId)
      }
    }
  }

  /**
   * The flags (false, true) mean a writable connection inside a transaction. A conflict raised by
   * OR ABORT reaches the caller as an exception, and the transaction does not commit.
   */
  public override suspend fun insertPatch(value: DraftPatchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDraftPatchEntity.insert(_connection, value)
  }

  /**
   * Each insert method runs in its own transaction. Inserting a patch and then its operations
   * through separate calls therefore makes several transactions, not one.
   */
  public override suspend fun insertOperation(value: DraftOperationEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDraftOperationEntity.insert(_connection, value)
  }

  /**
   * The dependency pair is written as given. Nothing in this method checks that either operation
   * exists.
   */
  public override suspend fun insertDependency(value: DraftOperationDependencyEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDraftOperationDependencyEntity.insert(_connection, value)
  }

  /**
   * The link's evidenceId later drives getPatchIdsForEvidence and deleteEvidenceLinks.
   */
  public override suspend fun insertEvidenceLink(value: DraftEvidenceLinkEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDraftEvidenceLinkEntity.insert(_connection, value)
  }

  /**
   * Decisions written here are read back by getDecision and counted by countReviewDecisions.
   */
  public override suspend fun insertDecision(value: ReviewDecisionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReviewDecisionEntity.insert(_connection, value)
  }

  /**
   * Inserts a new session. If its key conflicts with an existing row, OR ABORT makes the call fail
   * rather than replace that row; updateSession is the path for changing a stored session.
   */
  public override suspend fun insertSession(value: ReviewSessionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReviewSessionEntity.insert(_connection, value)
  }

  /**
   * Adds one evidence link to a session. It is read back by getSessionEvidenceIds and
   * getSessionEvidence.
   */
  public override suspend fun insertSessionEvidence(value: ReviewSessionEvidenceEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReviewSessionEvidenceEntity.insert(_connection, value)
  }

  /**
   * Returns Unit even when OR IGNORE skips the row, so the caller cannot tell whether a new link
   * was added.
   */
  public override suspend fun insertSessionPatch(value: ReviewSessionPatchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReviewSessionPatchEntity.insert(_connection, value)
  }

  /**
   * handle returns the number of changed rows, but that number is discarded here, so a missing
   * session goes unreported.
   */
  public override suspend fun updateSession(value: ReviewSessionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfReviewSessionEntity.handle(_connection, value)
  }

  /**
   * COUNT(*) always yields exactly one row, even for an empty table. For an empty table, step() is
   * true and the 0 comes from the count itself; the else branch only covers a statement that
   * yields no row. The Long count is narrowed with toInt.
   */
  public override suspend fun countDraftOperations(): Int {
    val _sql: String = "SELECT COUNT(*) FROM draft_operations"
    // The flags (true, false) mean a read-only connection and no transaction. Two count calls in a
    // row can see different states if a write lands between them.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as countDraftOperations, over draft_patches with no status filter.
   * countPendingPatches gives the filtered count.
   */
  public override suspend fun countDraftPatches(): Int {
    val _sql: String = "SELECT COUNT(*) FROM draft_patches"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every decision row. Decisions are only inserted here, so within this class the count
   * can only grow.
   */
  public override suspend fun countReviewDecisions(): Int {
    val _sql: String = "SELECT COUNT(*) FROM review_decisions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one decision by id and returns null when no row matches.
   */
  public override suspend fun getDecision(decisionId: String): ReviewDecisionEntity? {
    val _sql: String = "SELECT * FROM review_decisions WHERE decisionId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, decisionId)
        // Because the query uses SELECT *, column positions are looked up by name.
        // getColumnIndexOrThrow throws if a name is missing, so a renamed column fails here before
        // any row is read.
        val _columnIndexOfDecisionId: Int = getColumnIndexOrThrow(_stmt, "decisionId")
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _columnIndexOfGraphRevisionBefore: Int = getColumnIndexOrThrow(_stmt,
            "graphRevisionBefore")
        val _columnIndexOfGraphRevisionAfter: Int = getColumnIndexOrThrow(_stmt,
            "graphRevisionAfter")
        val _columnIndexOfDecisionType: Int = getColumnIndexOrThrow(_stmt, "decisionType")
        val _columnIndexOfSelectedOperationIdsJson: Int = getColumnIndexOrThrow(_stmt,
            "selectedOperationIdsJson")
        val _columnIndexOfTargetRevisionsJson: Int = getColumnIndexOrThrow(_stmt,
            "targetRevisionsJson")
        val _columnIndexOfEditedFieldNamesJson: Int = getColumnIndexOrThrow(_stmt,
            "editedFieldNamesJson")
        val _columnIndexOfUserReason: Int = getColumnIndexOrThrow(_stmt, "userReason")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "createdAtEpochMillis")
        // Only one step is taken, so at most one row becomes the result.
        val _result: ReviewDecisionEntity?
        if (_stmt.step()) {
          val _tmpDecisionId: String
          // Non-null columns are read with getText or getLong without an isNull check. Only
          // graphRevisionAfter and userReason are checked for NULL first.
          _tmpDecisionId = _stmt.getText(_columnIndexOfDecisionId)
          val _tmpPatchId: String
          _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          val _tmpGraphRevisionBefore: Long
          _tmpGraphRevisionBefore = _stmt.getLong(_columnIndexOfGraphRevisionBefore)
          val _tmpGraphRevisionAfter: Long?
          if (_stmt.isNull(_columnIndexOfGraphRevisionAfter)) {
            _tmpGraphRevisionAfter = null
          } else {
            _tmpGraphRevisionAfter = _stmt.getLong(_columnIndexOfGraphRevisionAfter)
          }
          val _tmpDecisionType: String
          _tmpDecisionType = _stmt.getText(_columnIndexOfDecisionType)
          val _tmpSelectedOperationIdsJson: String
          _tmpSelectedOperationIdsJson = _stmt.getText(_columnIndexOfSelectedOperationIdsJson)
          val _tmpTargetRevisionsJson: String
          _tmpTargetRevisionsJson = _stmt.getText(_columnIndexOfTargetRevisionsJson)
          val _tmpEditedFieldNamesJson: String
          _tmpEditedFieldNamesJson = _stmt.getText(_columnIndexOfEditedFieldNamesJson)
          val _tmpUserReason: String?
          if (_stmt.isNull(_columnIndexOfUserReason)) {
            _tmpUserReason = null
          } else {
            _tmpUserReason = _stmt.getText(_columnIndexOfUserReason)
          }
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          _result = ReviewDecisionEntity(_tmpDecisionId,_tmpPatchId,_tmpGraphRevisionBefore,_tmpGraphRevisionAfter,_tmpDecisionType,_tmpSelectedOperationIdsJson,_tmpTargetRevisionsJson,_tmpEditedFieldNamesJson,_tmpUserReason,_tmpCreatedAtEpochMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null both when no patch has this id and when the row's status is NULL, so the caller
   * cannot tell the two cases apart.
   */
  public override suspend fun getPatchStatus(patchId: String): String? {
    val _sql: String = "SELECT status FROM draft_patches WHERE patchId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, patchId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a session by its periodKey. Only one step is taken, so at most one row is turned into
   * the result.
   */
  public override suspend fun getSessionByPeriodKey(periodKey: String): ReviewSessionEntity? {
    val _sql: String = "SELECT * FROM review_sessions WHERE periodKey = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, periodKey)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfCadence: Int = getColumnIndexOrThrow(_stmt, "cadence")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "openedAtEpochMillis")
        val _columnIndexOfClosedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "closedAtEpochMillis")
        val _columnIndexOfPeriodKey: Int = getColumnIndexOrThrow(_stmt, "periodKey")
        val _columnIndexOfTimezoneId: Int = getColumnIndexOrThrow(_stmt, "timezoneId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStartEpochMillis")
        // The entity's periodStart and periodEnd come from the columns named
        // periodStartEpochMillis and periodEndEpochMillis, which the insert and update adapters
        // write.
        val _columnIndexOfPeriodEnd: Int = getColumnIndexOrThrow(_stmt, "periodEndEpochMillis")
        val _columnIndexOfRetain: Int = getColumnIndexOrThrow(_stmt, "retain")
        val _columnIndexOfFriction: Int = getColumnIndexOrThrow(_stmt, "friction")
        val _columnIndexOfFocus: Int = getColumnIndexOrThrow(_stmt, "focus")
        val _result: ReviewSessionEntity?
        if (_stmt.step()) {
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpCadence: String
          _tmpCadence = _stmt.getText(_columnIndexOfCadence)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAtEpochMillis: Long
          _tmpOpenedAtEpochMillis = _stmt.getLong(_columnIndexOfOpenedAtEpochMillis)
          val _tmpClosedAtEpochMillis: Long?
          if (_stmt.isNull(_columnIndexOfClosedAtEpochMillis)) {
            _tmpClosedAtEpochMillis = null
          } else {
            _tmpClosedAtEpochMillis = _stmt.getLong(_columnIndexOfClosedAtEpochMillis)
          }
          val _tmpPeriodKey: String
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpTimezoneId: String
          _tmpTimezoneId = _stmt.getText(_columnIndexOfTimezoneId)
          // Period bounds are read as Longs and rebuilt as Instant through fromEpochMillis, the
          // counterpart of the toEpochMillis call the adapters use.
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          val _tmpPeriodStart: Instant
          _tmpPeriodStart = __instantConverters.fromEpochMillis(_tmp)
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfPeriodEnd)
          val _tmpPeriodEnd: Instant
          _tmpPeriodEnd = __instantConverters.fromEpochMillis(_tmp_1)
          val _tmpRetain: String
          _tmpRetain = _stmt.getText(_columnIndexOfRetain)
          val _tmpFriction: String
          _tmpFriction = _stmt.getText(_columnIndexOfFriction)
          val _tmpFocus: String
          _tmpFocus = _stmt.getText(_columnIndexOfFocus)
          _result = ReviewSessionEntity(_tmpSessionId,_tmpCadence,_tmpStatus,_tmpOpenedAtEpochMillis,_tmpClosedAtEpochMillis,_tmpPeriodKey,_tmpTimezoneId,_tmpPeriodStart,_tmpPeriodEnd,_tmpRetain,_tmpFriction,_tmpFocus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getSessionByPeriodKey, keyed by sessionId. The two mappings must
   * change together.
   */
  public override suspend fun getSession(sessionId: String): ReviewSessionEntity? {
    val _sql: String = "SELECT * FROM review_sessions WHERE sessionId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, sessionId)
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfCadence: Int = getColumnIndexOrThrow(_stmt, "cadence")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "openedAtEpochMillis")
        val _columnIndexOfClosedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "closedAtEpochMillis")
        val _columnIndexOfPeriodKey: Int = getColumnIndexOrThrow(_stmt, "periodKey")
        val _columnIndexOfTimezoneId: Int = getColumnIndexOrThrow(_stmt, "timezoneId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStartEpochMillis")
        val _columnIndexOfPeriodEnd: Int = getColumnIndexOrThrow(_stmt, "periodEndEpochMillis")
        val _columnIndexOfRetain: Int = getColumnIndexOrThrow(_stmt, "retain")
        val _columnIndexOfFriction: Int = getColumnIndexOrThrow(_stmt, "friction")
        val _columnIndexOfFocus: Int = getColumnIndexOrThrow(_stmt, "focus")
        val _result: ReviewSessionEntity?
        if (_stmt.step()) {
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpCadence: String
          _tmpCadence = _stmt.getText(_columnIndexOfCadence)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAtEpochMillis: Long
          _tmpOpenedAtEpochMillis = _stmt.getLong(_columnIndexOfOpenedAtEpochMillis)
          val _tmpClosedAtEpochMillis: Long?
          if (_stmt.isNull(_columnIndexOfClosedAtEpochMillis)) {
            _tmpClosedAtEpochMillis = null
          } else {
            _tmpClosedAtEpochMillis = _stmt.getLong(_columnIndexOfClosedAtEpochMillis)
          }
          val _tmpPeriodKey: String
          _tmpPeriodKey = _stmt.getText(_columnIndexOfPeriodKey)
          val _tmpTimezoneId: String
          _tmpTimezoneId = _stmt.getText(_columnIndexOfTimezoneId)
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          val _tmpPeriodStart: Instant
          _tmpPeriodStart = __instantConverters.fromEpochMillis(_tmp)
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfPeriodEnd)
          val _tmpPeriodEnd: Instant
          _tmpPeriodEnd = __instantConverters.fromEpochMillis(_tmp_1)
          val _tmpRetain: String
          _tmpRetain = _stmt.getText(_columnIndexOfRetain)
          val _tmpFriction: String
          _tmpFriction = _stmt.getText(_columnIndexOfFriction)
          val _tmpFocus: String
          _tmpFocus = _stmt.getText(_columnIndexOfFocus)
          _result = ReviewSessionEntity(_tmpSessionId,_tmpCadence,_tmpStatus,_tmpOpenedAtEpochMillis,_tmpClosedAtEpochMillis,_tmpPeriodKey,_tmpTimezoneId,_tmpPeriodStart,_tmpPeriodEnd,_tmpRetain,_tmpFriction,_tmpFocus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the session's evidence ids sorted by evidenceId, or an empty list when there are none.
   * Each row's single column is read at index 0.
   */
  public override suspend fun getSessionEvidenceIds(sessionId: String): List<String> {
    val _sql: String =
        "SELECT evidenceId FROM review_session_evidence WHERE sessionId = ? ORDER BY evidenceId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the patch ids linked to the session, sorted by patchId. Rows added through
   * insertSessionPatch appear here.
   */
  public override suspend fun getSessionPatchIds(sessionId: String): List<String> {
    val _sql: String = "SELECT patchId FROM review_session_patches WHERE sessionId = ? ORDER BY patchId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The LEFT JOIN keeps every evidence link of the session, even when no evidence_fragments row
   * has a fragmentId equal to its evidenceId; such rows come back with null text. For example,
   * links e1 and e2 where only e1 has a fragment yield (e1, its text) and then (e2, null).
   */
  public override suspend fun getSessionEvidence(sessionId: String): List<ReviewEvidenceRow> {
    val _sql: String = """
        |
        |        SELECT link.evidenceId AS evidenceId, fragment.text AS text
        |        FROM review_session_evidence AS link
        |        LEFT JOIN evidence_fragments AS fragment ON fragment.fragmentId = link.evidenceId
        |        WHERE link.sessionId = ?
        |        ORDER BY link.evidenceId
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        // The indices are fixed at 0 and 1 because the SELECT lists evidenceId and then text
        // explicitly, so no name lookup is needed.
        val _columnIndexOfEvidenceId: Int = 0
        val _columnIndexOfText: Int = 1
        val _result: MutableList<ReviewEvidenceRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReviewEvidenceRow
          val _tmpEvidenceId: String
          _tmpEvidenceId = _stmt.getText(_columnIndexOfEvidenceId)
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          _item = ReviewEvidenceRow(_tmpEvidenceId,_tmpText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects fragments of active sources whose revision was imported in the half-open window from
   * periodStartEpochMillis up to but not including periodEndEpochMillis. With start 1000 and end
   * 2000, a revision imported at 1000 is included and one at 2000 is left for the next window.
   * Adjoining windows therefore neither overlap nor drop a row.
   */
  public override suspend fun getWeeklyEvidenceCandidates(periodStartEpochMillis: Long,
      periodEndEpochMillis: Long): List<WeeklyEvidenceCandidateRow> {
    // The revision join matches both sourceId and revision number, tying each fragment to the
    // exact revision it came from. The source join drops fragments whose document's deletionState
    // is not 'active'. Rows come newest import first, then by sourceId, ordinal and fragmentId, so
    // rows with equal import times keep a stable order.
    val _sql: String = """
        |
        |        SELECT fragment.fragmentId AS fragmentId,
        |               fragment.sourceId AS sourceId,
        |               fragment.ordinal AS ordinal,
        |               fragment.text AS text,
        |               revision.importedAtEpochMillis AS importedAtEpochMillis
        |        FROM evidence_fragments AS fragment
        |        INNER JOIN source_revisions AS revision
        |          ON revision.sourceId = fragment.sourceId AND revision.revision = fragment.sourceRevision
        |        INNER JOIN source_documents AS source ON source.sourceId = fragment.sourceId
        |        WHERE source.deletionState = 'active'
        |          AND revision.importedAtEpochMillis >= ?
        |          AND revision.importedAtEpochMillis < ?
        |        ORDER BY revision.importedAtEpochMillis DESC, fragment.sourceId, fragment.ordinal, fragment.fragmentId
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The start is bound first, then the end, matching the >= and < placeholders in that
        // order.
        _stmt.bindLong(_argIndex, periodStartEpochMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, periodEndEpochMillis)
        // The fixed indices 0 to 4 follow the five aliased columns of the SELECT in the order they
        // are listed.
        val _columnIndexOfFragmentId: Int = 0
        val _columnIndexOfSourceId: Int = 1
        val _columnIndexOfOrdinal: Int = 2
        val _columnIndexOfText: Int = 3
        val _columnIndexOfImportedAtEpochMillis: Int = 4
        val _result: MutableList<WeeklyEvidenceCandidateRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: WeeklyEvidenceCandidateRow
          val _tmpFragmentId: String
          _tmpFragmentId = _stmt.getText(_columnIndexOfFragmentId)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpOrdinal: Int
          // The fragment ordinal is read as a Long and narrowed to Int for the row object.
          _tmpOrdinal = _stmt.getLong(_columnIndexOfOrdinal).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpImportedAtEpochMillis: Long
          _tmpImportedAtEpochMillis = _stmt.getLong(_columnIndexOfImportedAtEpochMillis)
          _item =
              WeeklyEvidenceCandidateRow(_tmpFragmentId,_tmpSourceId,_tmpOrdinal,_tmpText,_tmpImportedAtEpochMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every session row, whatever its status.
   */
  public override suspend fun countReviewSessions(): Int {
    val _sql: String = "SELECT COUNT(*) FROM review_sessions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts patches whose status is 'pending' or 'in_review'. getLatestReviewablePatch and
   * getReservedDraftIds use the same pair of statuses.
   */
  public override suspend fun countPendingPatches(): Int {
    val _sql: String = "SELECT COUNT(*) FROM draft_patches WHERE status IN ('pending', 'in_review')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the reviewable patch with the largest createdAtEpochMillis, or null when no patch is
   * pending or in review. LIMIT 1 keeps only that row.
   */
  public override suspend fun getLatestReviewablePatch(): DraftPatchEntity? {
    val _sql: String =
        "SELECT * FROM draft_patches WHERE status IN ('pending', 'in_review') ORDER BY createdAtEpochMillis DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Names are resolved as in getPatch, because both read SELECT * from draft_patches.
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _columnIndexOfRequestOperationId: Int = getColumnIndexOrThrow(_stmt,
            "requestOperationId")
        val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schemaVersion")
        val _columnIndexOfBaseGraphRevision: Int = getColumnIndexOrThrow(_stmt, "baseGraphRevision")
        val _columnIndexOfSourceSnapshotHashesJson: Int = getColumnIndexOrThrow(_stmt,
            "sourceSnapshotHashesJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "createdAtEpochMillis")
        val _result: DraftPatchEntity?
        if (_stmt.step()) {
          val _tmpPatchId: String
          _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          val _tmpRequestOperationId: String
          _tmpRequestOperationId = _stmt.getText(_columnIndexOfRequestOperationId)
          val _tmpSchemaVersion: String
          _tmpSchemaVersion = _stmt.getText(_columnIndexOfSchemaVersion)
          val _tmpBaseGraphRevision: Long
          _tmpBaseGraphRevision = _stmt.getLong(_columnIndexOfBaseGraphRevision)
          val _tmpSourceSnapshotHashesJson: String
          _tmpSourceSnapshotHashesJson = _stmt.getText(_columnIndexOfSourceSnapshotHashesJson)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          _result = DraftPatchEntity(_tmpPatchId,_tmpRequestOperationId,_tmpSchemaVersion,_tmpBaseGraphRevision,_tmpSourceSnapshotHashesJson,_tmpStatus,_tmpCreatedAtEpochMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the patch's operations whose status is 'pending', 'in_review' or 'edited', sorted by
   * ordinal from lowest. An operation moved to any other status through updateOperationStatus
   * drops out of this list. countReviewableOperations uses the same three statuses.
   */
  public override suspend fun getPatchOperations(patchId: String): List<DraftOperationEntity> {
    val _sql: String =
        "SELECT * FROM draft_operations WHERE patchId = ? AND status IN ('pending', 'in_review', 'edited') ORDER BY ordinal"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, patchId)
        val _columnIndexOfDraftOperationId: Int = getColumnIndexOrThrow(_stmt, "draftOperationId")
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _columnIndexOfOrdinal: Int = getColumnIndexOrThrow(_stmt, "ordinal")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfDraftEntityId: Int = getColumnIndexOrThrow(_stmt, "draftEntityId")
        val _columnIndexOfNodeType: Int = getColumnIndexOrThrow(_stmt, "nodeType")
        val _columnIndexOfEdgeType: Int = getColumnIndexOrThrow(_stmt, "edgeType")
        val _columnIndexOfTargetEntityId: Int = getColumnIndexOrThrow(_stmt, "targetEntityId")
        val _columnIndexOfTargetEntityRevision: Int = getColumnIndexOrThrow(_stmt,
            "targetEntityRevision")
        val _columnIndexOfProposedFieldsJson: Int = getColumnIndexOrThrow(_stmt,
            "proposedFieldsJson")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfRationale: Int = getColumnIndexOrThrow(_stmt, "rationale")
        val _columnIndexOfGeneratorContractVersion: Int = getColumnIndexOrThrow(_stmt,
            "generatorContractVersion")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<DraftOperationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DraftOperationEntity
          val _tmpDraftOperationId: String
          _tmpDraftOperationId = _stmt.getText(_columnIndexOfDraftOperationId)
          val _tmpPatchId: String
          _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          val _tmpOrdinal: Int
          // ordinal was stored as a Long and is narrowed back to Int here.
          _tmpOrdinal = _stmt.getLong(_columnIndexOfOrdinal).toInt()
          val _tmpOperationType: String
          _tmpOperationType = _stmt.getText(_columnIndexOfOperationType)
          // The five optional operation values are checked with isNull and become null, mirroring
          // how the insert adapter bound them.
          val _tmpDraftEntityId: String?
          if (_stmt.isNull(_columnIndexOfDraftEntityId)) {
            _tmpDraftEntityId = null
          } else {
            _tmpDraftEntityId = _stmt.getText(_columnIndexOfDraftEntityId)
          }
          val _tmpNodeType: String?
          if (_stmt.isNull(_columnIndexOfNodeType)) {
            _tmpNodeType = null
          } else {
            _tmpNodeType = _stmt.getText(_columnIndexOfNodeType)
          }
          val _tmpEdgeType: String?
          if (_stmt.isNull(_columnIndexOfEdgeType)) {
            _tmpEdgeType = null
          } else {
            _tmpEdgeType = _stmt.getText(_columnIndexOfEdgeType)
          }
          val _tmpTargetEntityId: String?
          if (_stmt.isNull(_columnIndexOfTargetEntityId)) {
            _tmpTargetEntityId = null
          } else {
            _tmpTargetEntityId = _stmt.getText(_columnIndexOfTargetEntityId)
          }
          val _tmpTargetEntityRevision: Long?
          if (_stmt.isNull(_columnIndexOfTargetEntityRevision)) {
            _tmpTargetEntityRevision = null
          } else {
            _tmpTargetEntityRevision = _stmt.getLong(_columnIndexOfTargetEntityRevision)
          }
          val _tmpProposedFieldsJson: String
          _tmpProposedFieldsJson = _stmt.getText(_columnIndexOfProposedFieldsJson)
          val _tmpConfidence: Double
          _tmpConfidence = _stmt.getDouble(_columnIndexOfConfidence)
          val _tmpRationale: String
          _tmpRationale = _stmt.getText(_columnIndexOfRationale)
          val _tmpGeneratorContractVersion: String
          _tmpGeneratorContractVersion = _stmt.getText(_columnIndexOfGeneratorContractVersion)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item =
              DraftOperationEntity(_tmpDraftOperationId,_tmpPatchId,_tmpOrdinal,_tmpOperationType,_tmpDraftEntityId,_tmpNodeType,_tmpEdgeType,_tmpTargetEntityId,_tmpTargetEntityRevision,_tmpProposedFieldsJson,_tmpConfidence,_tmpRationale,_tmpGeneratorContractVersion,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getLatestReviewablePatch, but with no status filter, so a patch in any status
   * is returned.
   */
  public override suspend fun getPatch(patchId: String): DraftPatchEntity? {
    val _sql: String = "SELECT * FROM draft_patches WHERE patchId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, patchId)
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _columnIndexOfRequestOperationId: Int = getColumnIndexOrThrow(_stmt,
            "requestOperationId")
        val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schemaVersion")
        val _columnIndexOfBaseGraphRevision: Int = getColumnIndexOrThrow(_stmt, "baseGraphRevision")
        val _columnIndexOfSourceSnapshotHashesJson: Int = getColumnIndexOrThrow(_stmt,
            "sourceSnapshotHashesJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "createdAtEpochMillis")
        val _result: DraftPatchEntity?
        if (_stmt.step()) {
          val _tmpPatchId: String
          _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          val _tmpRequestOperationId: String
          _tmpRequestOperationId = _stmt.getText(_columnIndexOfRequestOperationId)
          val _tmpSchemaVersion: String
          _tmpSchemaVersion = _stmt.getText(_columnIndexOfSchemaVersion)
          val _tmpBaseGraphRevision: Long
          _tmpBaseGraphRevision = _stmt.getLong(_columnIndexOfBaseGraphRevision)
          val _tmpSourceSnapshotHashesJson: String
          _tmpSourceSnapshotHashesJson = _stmt.getText(_columnIndexOfSourceSnapshotHashesJson)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          _result = DraftPatchEntity(_tmpPatchId,_tmpRequestOperationId,_tmpSchemaVersion,_tmpBaseGraphRevision,_tmpSourceSnapshotHashesJson,_tmpStatus,_tmpCreatedAtEpochMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects dependency rows whose dependent operation, draftOperationId, belongs to the patch. The
   * other end, dependsOnDraftOperationId, is not joined and is returned as stored. Rows are sorted
   * by both ids.
   */
  public override suspend fun getPatchDependencies(patchId: String): List<DraftOperationDependencyEntity> {
    val _sql: String = """
        |
        |        SELECT dependency.* FROM draft_operation_dependencies AS dependency
        |        INNER JOIN draft_operations AS operation
        |          ON operation.draftOperationId = dependency.draftOperationId
        |        WHERE operation.patchId = ?
        |        ORDER BY dependency.draftOperationId, dependency.dependsOnDraftOperationId
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, patchId)
        // dependency.* yields only the two dependency columns, so the name lookups find them even
        // with the join.
        val _columnIndexOfDraftOperationId: Int = getColumnIndexOrThrow(_stmt, "draftOperationId")
        val _columnIndexOfDependsOnDraftOperationId: Int = getColumnIndexOrThrow(_stmt,
            "dependsOnDraftOperationId")
        val _result: MutableList<DraftOperationDependencyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DraftOperationDependencyEntity
          val _tmpDraftOperationId: String
          _tmpDraftOperationId = _stmt.getText(_columnIndexOfDraftOperationId)
          val _tmpDependsOnDraftOperationId: String
          _tmpDependsOnDraftOperationId = _stmt.getText(_columnIndexOfDependsOnDraftOperationId)
          _item =
              DraftOperationDependencyEntity(_tmpDraftOperationId,_tmpDependsOnDraftOperationId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the evidence links of all operations in the patch, whatever the operation's status.
   * Rows are sorted by operation, evidence and then role.
   */
  public override suspend fun getPatchEvidenceLinks(patchId: String): List<DraftEvidenceLinkEntity> {
    val _sql: String = """
        |
        |        SELECT link.* FROM draft_evidence_links AS link
        |        INNER JOIN draft_operations AS operation ON operation.draftOperationId = link.draftOperationId
        |        WHERE operation.patchId = ?
        |        ORDER BY link.draftOperationId, link.evidenceId, link.role
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, patchId)
        val _columnIndexOfDraftOperationId: Int = getColumnIndexOrThrow(_stmt, "draftOperationId")
        val _columnIndexOfEvidenceId: Int = getColumnIndexOrThrow(_stmt, "evidenceId")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _result: MutableList<DraftEvidenceLinkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DraftEvidenceLinkEntity
          val _tmpDraftOperationId: String
          _tmpDraftOperationId = _stmt.getText(_columnIndexOfDraftOperationId)
          val _tmpEvidenceId: String
          _tmpEvidenceId = _stmt.getText(_columnIndexOfEvidenceId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          _item = DraftEvidenceLinkEntity(_tmpDraftOperationId,_tmpEvidenceId,_tmpRole)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the draftEntityId values of operations that belong to other patches still 'pending' or
   * 'in_review'. The excluded patch's own ids are left out, and operations without a draft entity
   * id are skipped. There is no DISTINCT, so an id used by two such operations appears twice.
   */
  public override suspend fun getReservedDraftIds(excludedPatchId: String): List<String> {
    val _sql: String = """
        |
        |        SELECT operation.draftEntityId FROM draft_operations AS operation
        |        INNER JOIN draft_patches AS patch ON patch.patchId = operation.patchId
        |        WHERE operation.patchId != ?
        |          AND operation.draftEntityId IS NOT NULL
        |          AND patch.status IN ('pending', 'in_review')
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, excludedPatchId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the same rows that getPatchOperations returns for this patch. A result of 0 means
   * nothing in the patch is left to review.
   */
  public override suspend fun countReviewableOperations(patchId: String): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM draft_operations WHERE patchId = ? AND status IN ('pending', 'in_review', 'edited')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, patchId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built at call time because the IN list's length depends on evidenceIds. DISTINCT
   * returns each patch once even when several of its operations or links match, and the result is
   * sorted by patchId.
   */
  public override suspend fun getPatchIdsForEvidence(evidenceIds: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT DISTINCT operation.patchId FROM draft_operations AS operation")
    _stringBuilder.append("\n")
    _stringBuilder.append("        INNER JOIN draft_evidence_links AS link ON link.draftOperationId = operation.draftOperationId")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE link.evidenceId IN (")
    // appendPlaceholders writes one ? per id, separated by commas, so three ids give IN (?,?,?).
    // An empty list gives IN (), which SQLite accepts and which matches no row, so the result is
    // empty.
    val _inputSize: Int = evidenceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY operation.patchId")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order starting at 1, one for each placeholder written above. The
        // two loops agree only because both walk the same list of the same size.
        for (_item: String in evidenceIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the patch's status and returns the number of rows the UPDATE changed. That is 1 for an
   * existing patchId and 0 when none matches. Status is bound first because its placeholder comes
   * first in the SQL.
   */
  public override suspend fun updatePatchStatus(patchId: String, status: String): Int {
    val _sql: String = "UPDATE draft_patches SET status = ? WHERE patchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, patchId)
        _stmt.step()
        // Read after step() on the same connection and within the same transaction, so it reports
        // the rows changed by this UPDATE.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every evidence link of the session and returns how many were removed, or 0 when it had
   * none.
   */
  public override suspend fun deleteSessionEvidence(sessionId: String): Int {
    val _sql: String = "DELETE FROM review_session_evidence WHERE sessionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, sessionId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes one operation's status. getPatchOperations and countReviewableOperations keep only
   * 'pending', 'in_review' and 'edited', so any other value takes the operation out of review.
   */
  public override suspend fun updateOperationStatus(operationId: String, status: String): Int {
    val _sql: String = "UPDATE draft_operations SET status = ? WHERE draftOperationId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, operationId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the proposed fields and sets status to 'edited' in one statement, so an edited
   * operation stays in the reviewable set. Returns 0 when the id matches nothing.
   */
  public override suspend fun updateOperationFields(operationId: String, fieldsJson: String): Int {
    val _sql: String =
        "UPDATE draft_operations SET proposedFieldsJson = ?, status = 'edited' WHERE draftOperationId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, fieldsJson)
        _argIndex = 2
        _stmt.bindText(_argIndex, operationId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the patch row by id and returns 1 or 0. The statement itself names only draft_patches.
   */
  public override suspend fun deletePatch(patchId: String): Int {
    val _sql: String = "DELETE FROM draft_patches WHERE patchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, patchId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every draft evidence link whose evidenceId is in the list and returns the number
   * removed. Placeholders are built as in getPatchIdsForEvidence. Once the links are gone,
   * getPatchIdsForEvidence no longer finds patches through those ids.
   */
  public override suspend fun deleteEvidenceLinks(evidenceIds: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM draft_evidence_links WHERE evidenceId IN (")
    val _inputSize: Int = evidenceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item: String in evidenceIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the DELETE, and getTotalChangedRows then reports its row count.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty, so the database builder has to supply no converter instance;
   * InstantConverters is created directly as a field of this class.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
