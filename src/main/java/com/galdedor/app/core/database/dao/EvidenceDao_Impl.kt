/*
 * Stores and reads evidence records (source documents, their revisions, text fragments, anchors,
 * discussion threads and comments) in a Room database by running fixed SQL statements against six
 * tables. The constructor builds one insert adapter per entity and one update adapter for anchors;
 * each adapter pairs an INSERT OR ABORT or UPDATE OR ABORT statement with a routine that binds
 * entity fields to its positional placeholders. Every public method runs inside performSuspending:
 * writes ask for a writable connection inside a transaction, and reads ask for a read-only
 * connection without one. Reads prepare a statement, bind the key, resolve column indices by name,
 * step through rows into entity constructors, and close the statement in a finally block. Apart
 * from the database handle and the adapters, no state is kept between calls, so methods can be
 * called in any order.
 */
package com.galdedor.app.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.galdedor.app.core.database.entity.EvidenceAnchorEntity
import com.galdedor.app.core.database.entity.EvidenceCommentEntity
import com.galdedor.app.core.database.entity.EvidenceFragmentEntity
import com.galdedor.app.core.database.entity.EvidenceThreadEntity
import com.galdedor.app.core.database.entity.SourceDocumentEntity
import com.galdedor.app.core.database.entity.SourceRevisionEntity
import kotlin.reflect.KClass

/**
 * Implements EvidenceDao over the RoomDatabase passed to the constructor; every field is a val
 * assigned once in init, so the adapters and the database handle never change after construction.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "CANNOT_CHECK_FOR_ERASED", "REDUNDANT_PROJECTION", "REMOVE_REDUNDANT_CALLS_OF_CONVERSION_METHOD", "UNCHECKED_CAST_TO_EXPECT_TYPE_PARAMETER", "UNNECESSARY_SAFE_AS_CAST", "RETURN_TYPE_MISMATCH_ON_OVERRIDE")
public class EvidenceDao_Impl(
  __db: RoomDatabase,
) : EvidenceDao {
  /**
   * Database handle that every method passes to performSuspending, which supplies the connection
   * the statements run on.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter for source_documents; like the other insert adapters, it uses OR ABORT, so a
   * row that breaks a key or constraint fails with an error and leaves the table as it was,
   * instead of replacing the existing row.
   */
  private val __insertAdapterOfSourceDocumentEntity: EntityInsertAdapter<SourceDocumentEntity>

  private val __insertAdapterOfSourceRevisionEntity: EntityInsertAdapter<SourceRevisionEntity>

  /**
   * Insert adapter for evidence_fragments; its Int ordinal is stored as a SQLite integer and
   * narrowed back to Int by the readers.
   */
  private val __insertAdapterOfEvidenceFragmentEntity: EntityInsertAdapter<EvidenceFragmentEntity>

  private val __insertAdapterOfEvidenceAnchorEntity: EntityInsertAdapter<EvidenceAnchorEntity>

  /**
   * Insert adapter for evidence_threads, whose rows getThreads later reads back newest first.
   */
  private val __insertAdapterOfEvidenceThreadEntity: EntityInsertAdapter<EvidenceThreadEntity>

  /**
   * Insert adapter for evidence_comments; it holds the only nullable column that any adapter binds
   * (patchId).
   */
  private val __insertAdapterOfEvidenceCommentEntity: EntityInsertAdapter<EvidenceCommentEntity>

  /**
   * Update adapter for evidence_anchors; it rewrites every column of the row whose anchorId
   * matches the entity's own anchorId.
   */
  private val __updateAdapterOfEvidenceAnchorEntity: EntityDeleteOrUpdateAdapter<EvidenceAnchorEntity>
  /**
   * The fields are declared without initializers, so each one must be assigned here before any
   * method can use it; the adapters depend only on their own SQL and not on each other, so their
   * order does not matter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSourceDocumentEntity = object : EntityInsertAdapter<SourceDocumentEntity>() {
      // Placeholder positions follow the column list, so bind index 1 is sourceId and index 5 is
      // deletionState; adding a column means changing this string and the bind calls together.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `source_documents` (`sourceId`,`sourceType`,`privateFileName`,`createdAtEpochMillis`,`deletionState`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SourceDocumentEntity) {
        // Each bindText or bindLong index must match the placeholder position in createQuery, or
        // values land in the wrong columns without any error.
        statement.bindText(1, entity.sourceId)
        statement.bindText(2, entity.sourceType)
        statement.bindText(3, entity.privateFileName)
        statement.bindLong(4, entity.createdAtEpochMillis)
        statement.bindText(5, entity.deletionState)
      }
    }
    this.__insertAdapterOfSourceRevisionEntity = object : EntityInsertAdapter<SourceRevisionEntity>() {
      // revision and importedAtEpochMillis are Long fields and are bound directly with bindLong,
      // with no conversion.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `source_revisions` (`sourceId`,`revision`,`contentSha256`,`importedAtEpochMillis`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SourceRevisionEntity) {
        statement.bindText(1, entity.sourceId)
        statement.bindLong(2, entity.revision)
        statement.bindText(3, entity.contentSha256)
        statement.bindLong(4, entity.importedAtEpochMillis)
      }
    }
    this.__insertAdapterOfEvidenceFragmentEntity = object : EntityInsertAdapter<EvidenceFragmentEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `evidence_fragments` (`fragmentId`,`sourceId`,`sourceRevision`,`ordinal`,`text`,`contentSha256`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EvidenceFragmentEntity) {
        statement.bindText(1, entity.fragmentId)
        statement.bindText(2, entity.sourceId)
        statement.bindLong(3, entity.sourceRevision)
        // SQLiteStatement binds integers only as Long, so the Int ordinal is widened here;
        // getFragment and getRecentFragments narrow it back with toInt.
        statement.bindLong(4, entity.ordinal.toLong())
        statement.bindText(5, entity.text)
        statement.bindText(6, entity.contentSha256)
      }
    }
    this.__insertAdapterOfEvidenceAnchorEntity = object : EntityInsertAdapter<EvidenceAnchorEntity>() {
      // Thirteen columns and thirteen placeholders; the same field order is used by the update
      // adapter below, so both must change together when a column is added.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `evidence_anchors` (`anchorId`,`fragmentId`,`sourceRevision`,`quoteHash`,`prefixHash`,`suffixHash`,`startOffset`,`endOffset`,`resolutionState`,`anchorVersion`,`normalizedQuote`,`prefixContext`,`suffixContext`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EvidenceAnchorEntity) {
        statement.bindText(1, entity.anchorId)
        statement.bindText(2, entity.fragmentId)
        statement.bindLong(3, entity.sourceRevision)
        statement.bindText(4, entity.quoteHash)
        statement.bindText(5, entity.prefixHash)
        statement.bindText(6, entity.suffixHash)
        // startOffset and endOffset are Ints widened to Long; getAnchor narrows them back, so
        // values written from Int fields come back unchanged.
        statement.bindLong(7, entity.startOffset.toLong())
        statement.bindLong(8, entity.endOffset.toLong())
        statement.bindText(9, entity.resolutionState)
        // anchorVersion is also an Int stored as an integer column and read back with toInt in
        // getAnchor.
        statement.bindLong(10, entity.anchorVersion.toLong())
        statement.bindText(11, entity.normalizedQuote)
        statement.bindText(12, entity.prefixContext)
        statement.bindText(13, entity.suffixContext)
      }
    }
    this.__insertAdapterOfEvidenceThreadEntity = object : EntityInsertAdapter<EvidenceThreadEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `evidence_threads` (`threadId`,`anchorId`,`createdAtEpochMillis`,`status`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EvidenceThreadEntity) {
        statement.bindText(1, entity.threadId)
        statement.bindText(2, entity.anchorId)
        statement.bindLong(3, entity.createdAtEpochMillis)
        statement.bindText(4, entity.status)
      }
    }
    this.__insertAdapterOfEvidenceCommentEntity = object : EntityInsertAdapter<EvidenceCommentEntity>() {
      // patchId is the last column and the only one that takes a null value in any adapter of this
      // class.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `evidence_comments` (`commentId`,`threadId`,`authorType`,`body`,`aiStatus`,`createdAtEpochMillis`,`patchId`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EvidenceCommentEntity) {
        statement.bindText(1, entity.commentId)
        statement.bindText(2, entity.threadId)
        statement.bindText(3, entity.authorType)
        statement.bindText(4, entity.body)
        statement.bindText(5, entity.aiStatus)
        statement.bindLong(6, entity.createdAtEpochMillis)
        // The value is copied to a local so that the null check and the bind see the same value; a
        // null must go through bindNull because bindText takes a non-null String.
        val _tmpPatchId: String? = entity.patchId
        if (_tmpPatchId == null) {
          // Stored as SQL NULL; because the condition patchId = ? is never true for NULL,
          // deleteCommentsForPatch never removes comments stored here without a patch id.
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPatchId)
        }
      }
    }
    this.__updateAdapterOfEvidenceAnchorEntity = object : EntityDeleteOrUpdateAdapter<EvidenceAnchorEntity>() {
      // The SET list also assigns anchorId, but index 1 and index 14 are both bound to
      // entity.anchorId, so the key stays the same. For example, an entity with anchorId "a1"
      // binds "a1" twice and changes only the other columns of row "a1". If no row has that id,
      // nothing changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `evidence_anchors` SET `anchorId` = ?,`fragmentId` = ?,`sourceRevision` = ?,`quoteHash` = ?,`prefixHash` = ?,`suffixHash` = ?,`startOffset` = ?,`endOffset` = ?,`resolutionState` = ?,`anchorVersion` = ?,`normalizedQuote` = ?,`prefixContext` = ?,`suffixContext` = ? WHERE `anchorId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EvidenceAnchorEntity) {
        statement.bindText(1, entity.anchorId)
        statement.bindText(2, entity.fragmentId)
        statement.bindLong(3, entity.sourceRevision)
        statement.bindText(4, entity.quoteHash)
        statement.bindText(5, entity.prefixHash)
        statement.bindText(6, entity.suffixHash)
        statement.bindLong(7, entity.startOffset.toLong())
        statement.bindLong(8, entity.endOffset.toLong())
        statement.bindText(9, entity.resolutionState)
        statement.bindLong(10, entity.anchorVersion.toLong())
        statement.bindText(11, entity.normalizedQuote)
        statement.bindText(12, entity.prefixContext)
        statement.bindText(13, entity.suffixContext)
        // Index 14 is the WHERE placeholder that chooses the row; it is the only bind outside the
        // SET list.
        statement.bindText(14, entity.anchorId)
      }
    }
  }

  /**
   * Runs the insert on a writable connection (isReadOnly false) inside a transaction
   * (inTransaction true); a constraint failure from OR ABORT comes back to the caller as an
   * exception from this suspend call.
   */
  public override suspend fun insertSource(value: SourceDocumentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSourceDocumentEntity.insert(_connection, value)
  }

  /**
   * Same write path as insertSource, for the source_revisions table.
   */
  public override suspend fun insertRevision(value: SourceRevisionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSourceRevisionEntity.insert(_connection, value)
  }

  /**
   * Same write path, for evidence_fragments.
   */
  public override suspend fun insertFragment(value: EvidenceFragmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEvidenceFragmentEntity.insert(_connection, value)
  }

  /**
   * Same write path, for evidence_anchors; to change an existing anchor, use updateAnchor, since
   * inserting the same anchorId again fails under OR ABORT.
   */
  public override suspend fun insertAnchor(value: EvidenceAnchorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEvidenceAnchorEntity.insert(_connection, value)
  }

  /**
   * Same write path, for evidence_threads.
   */
  public override suspend fun insertThread(value: EvidenceThreadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEvidenceThreadEntity.insert(_connection, value)
  }

  /**
   * Same write path, for evidence_comments; a null patchId is stored as NULL.
   */
  public override suspend fun insertComment(value: EvidenceCommentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEvidenceCommentEntity.insert(_connection, value)
  }

  /**
   * handle returns the number of rows changed, but that count is discarded here, so the caller
   * cannot tell an update that changed a row from one whose anchorId matched no row.
   */
  public override suspend fun updateAnchor(value: EvidenceAnchorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfEvidenceAnchorEntity.handle(_connection, value)
  }

  /**
   * Looks up one fragment by id on a read-only connection without a transaction, and returns null
   * when no row matches.
   */
  public override suspend fun getFragment(fragmentId: String): EvidenceFragmentEntity? {
    val _sql: String = "SELECT * FROM evidence_fragments WHERE fragmentId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, fragmentId)
        // Columns are found by name because the query uses SELECT *, so the table's column order
        // does not matter; a missing column makes getColumnIndexOrThrow throw before any row is
        // read.
        val _columnIndexOfFragmentId: Int = getColumnIndexOrThrow(_stmt, "fragmentId")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceRevision: Int = getColumnIndexOrThrow(_stmt, "sourceRevision")
        val _columnIndexOfOrdinal: Int = getColumnIndexOrThrow(_stmt, "ordinal")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentSha256: Int = getColumnIndexOrThrow(_stmt, "contentSha256")
        val _result: EvidenceFragmentEntity?
        if (_stmt.step()) {
          val _tmpFragmentId: String
          _tmpFragmentId = _stmt.getText(_columnIndexOfFragmentId)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpSourceRevision: Long
          _tmpSourceRevision = _stmt.getLong(_columnIndexOfSourceRevision)
          val _tmpOrdinal: Int
          // ordinal is read as Long and narrowed with toInt, the reverse of the widening in the
          // fragment insert adapter.
          _tmpOrdinal = _stmt.getLong(_columnIndexOfOrdinal).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpContentSha256: String
          _tmpContentSha256 = _stmt.getText(_columnIndexOfContentSha256)
          _result = EvidenceFragmentEntity(_tmpFragmentId,_tmpSourceId,_tmpSourceRevision,_tmpOrdinal,_tmpText,_tmpContentSha256)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing the statement in finally releases it even when binding, column lookup or mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same single-row read as getFragment, applied to source_documents and keyed by sourceId.
   */
  public override suspend fun getSource(sourceId: String): SourceDocumentEntity? {
    val _sql: String = "SELECT * FROM source_documents WHERE sourceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sourceId)
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfPrivateFileName: Int = getColumnIndexOrThrow(_stmt, "privateFileName")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
        val _columnIndexOfDeletionState: Int = getColumnIndexOrThrow(_stmt, "deletionState")
        // Remains null unless step finds a row, which makes null the "not found" answer for
        // callers.
        val _result: SourceDocumentEntity?
        if (_stmt.step()) {
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpSourceType: String
          _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          val _tmpPrivateFileName: String
          _tmpPrivateFileName = _stmt.getText(_columnIndexOfPrivateFileName)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          val _tmpDeletionState: String
          _tmpDeletionState = _stmt.getText(_columnIndexOfDeletionState)
          _result = SourceDocumentEntity(_tmpSourceId,_tmpSourceType,_tmpPrivateFileName,_tmpCreatedAtEpochMillis,_tmpDeletionState)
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
   * Returns the ids of every fragment of one source, sorted by SQLite's text comparison of
   * fragmentId. A source with no fragments gives an empty list, not null.
   */
  public override suspend fun getFragmentIdsForSource(sourceId: String): List<String> {
    val _sql: String = "SELECT fragmentId FROM evidence_fragments WHERE sourceId = ? ORDER BY fragmentId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sourceId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column index 0 is used directly because the query selects only fragmentId.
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
   * Reads one anchor by id with the same single-step pattern as getFragment; null means no anchor
   * has that id.
   */
  public override suspend fun getAnchor(anchorId: String): EvidenceAnchorEntity? {
    val _sql: String = "SELECT * FROM evidence_anchors WHERE anchorId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, anchorId)
        val _columnIndexOfAnchorId: Int = getColumnIndexOrThrow(_stmt, "anchorId")
        val _columnIndexOfFragmentId: Int = getColumnIndexOrThrow(_stmt, "fragmentId")
        val _columnIndexOfSourceRevision: Int = getColumnIndexOrThrow(_stmt, "sourceRevision")
        val _columnIndexOfQuoteHash: Int = getColumnIndexOrThrow(_stmt, "quoteHash")
        val _columnIndexOfPrefixHash: Int = getColumnIndexOrThrow(_stmt, "prefixHash")
        val _columnIndexOfSuffixHash: Int = getColumnIndexOrThrow(_stmt, "suffixHash")
        val _columnIndexOfStartOffset: Int = getColumnIndexOrThrow(_stmt, "startOffset")
        val _columnIndexOfEndOffset: Int = getColumnIndexOrThrow(_stmt, "endOffset")
        val _columnIndexOfResolutionState: Int = getColumnIndexOrThrow(_stmt, "resolutionState")
        val _columnIndexOfAnchorVersion: Int = getColumnIndexOrThrow(_stmt, "anchorVersion")
        val _columnIndexOfNormalizedQuote: Int = getColumnIndexOrThrow(_stmt, "normalizedQuote")
        val _columnIndexOfPrefixContext: Int = getColumnIndexOrThrow(_stmt, "prefixContext")
        val _columnIndexOfSuffixContext: Int = getColumnIndexOrThrow(_stmt, "suffixContext")
        val _result: EvidenceAnchorEntity?
        if (_stmt.step()) {
          val _tmpAnchorId: String
          _tmpAnchorId = _stmt.getText(_columnIndexOfAnchorId)
          val _tmpFragmentId: String
          _tmpFragmentId = _stmt.getText(_columnIndexOfFragmentId)
          val _tmpSourceRevision: Long
          _tmpSourceRevision = _stmt.getLong(_columnIndexOfSourceRevision)
          val _tmpQuoteHash: String
          _tmpQuoteHash = _stmt.getText(_columnIndexOfQuoteHash)
          val _tmpPrefixHash: String
          _tmpPrefixHash = _stmt.getText(_columnIndexOfPrefixHash)
          val _tmpSuffixHash: String
          _tmpSuffixHash = _stmt.getText(_columnIndexOfSuffixHash)
          val _tmpStartOffset: Int
          // Offsets and anchorVersion come back as Long and are narrowed to Int, matching the
          // widening in the insert and update adapters.
          _tmpStartOffset = _stmt.getLong(_columnIndexOfStartOffset).toInt()
          val _tmpEndOffset: Int
          _tmpEndOffset = _stmt.getLong(_columnIndexOfEndOffset).toInt()
          val _tmpResolutionState: String
          _tmpResolutionState = _stmt.getText(_columnIndexOfResolutionState)
          val _tmpAnchorVersion: Int
          _tmpAnchorVersion = _stmt.getLong(_columnIndexOfAnchorVersion).toInt()
          val _tmpNormalizedQuote: String
          _tmpNormalizedQuote = _stmt.getText(_columnIndexOfNormalizedQuote)
          val _tmpPrefixContext: String
          _tmpPrefixContext = _stmt.getText(_columnIndexOfPrefixContext)
          val _tmpSuffixContext: String
          _tmpSuffixContext = _stmt.getText(_columnIndexOfSuffixContext)
          _result = EvidenceAnchorEntity(_tmpAnchorId,_tmpFragmentId,_tmpSourceRevision,_tmpQuoteHash,_tmpPrefixHash,_tmpSuffixHash,_tmpStartOffset,_tmpEndOffset,_tmpResolutionState,_tmpAnchorVersion,_tmpNormalizedQuote,_tmpPrefixContext,_tmpSuffixContext)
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
   * Reads one comment by id; returns null when absent.
   */
  public override suspend fun getComment(commentId: String): EvidenceCommentEntity? {
    val _sql: String = "SELECT * FROM evidence_comments WHERE commentId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commentId)
        val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "threadId")
        val _columnIndexOfAuthorType: Int = getColumnIndexOrThrow(_stmt, "authorType")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _result: EvidenceCommentEntity?
        if (_stmt.step()) {
          val _tmpCommentId: String
          _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
          val _tmpThreadId: String
          _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
          val _tmpAuthorType: String
          _tmpAuthorType = _stmt.getText(_columnIndexOfAuthorType)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          val _tmpPatchId: String?
          if (_stmt.isNull(_columnIndexOfPatchId)) {
            _tmpPatchId = null
          } else {
            _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          }
          _result = EvidenceCommentEntity(_tmpCommentId,_tmpThreadId,_tmpAuthorType,_tmpBody,_tmpAiStatus,_tmpCreatedAtEpochMillis,_tmpPatchId)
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
   * Returns every comment of a thread in creation order. commentId breaks ties, so the order is
   * stable: two comments both created at 1000 with ids "c2" and "c1" come back as c1 then c2. An
   * unknown threadId gives an empty list.
   */
  public override suspend fun getComments(threadId: String): List<EvidenceCommentEntity> {
    val _sql: String = "SELECT * FROM evidence_comments WHERE threadId = ? ORDER BY createdAtEpochMillis, commentId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, threadId)
        val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "threadId")
        val _columnIndexOfAuthorType: Int = getColumnIndexOrThrow(_stmt, "authorType")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
        val _columnIndexOfPatchId: Int = getColumnIndexOrThrow(_stmt, "patchId")
        val _result: MutableList<EvidenceCommentEntity> = mutableListOf()
        // Unlike the single-row readers, this loop keeps stepping until no rows remain and maps
        // each row the same way.
        while (_stmt.step()) {
          val _item: EvidenceCommentEntity
          val _tmpCommentId: String
          _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
          val _tmpThreadId: String
          _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
          val _tmpAuthorType: String
          _tmpAuthorType = _stmt.getText(_columnIndexOfAuthorType)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          val _tmpPatchId: String?
          if (_stmt.isNull(_columnIndexOfPatchId)) {
            _tmpPatchId = null
          } else {
            _tmpPatchId = _stmt.getText(_columnIndexOfPatchId)
          }
          _item = EvidenceCommentEntity(_tmpCommentId,_tmpThreadId,_tmpAuthorType,_tmpBody,_tmpAiStatus,_tmpCreatedAtEpochMillis,_tmpPatchId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts all rows in source_documents; COUNT(*) always yields one row, so the else branch that
   * returns 0 serves only as a fallback.
   */
  public override suspend fun countSources(): Int {
    val _sql: String = "SELECT COUNT(*) FROM source_documents"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes back as a Long and is narrowed to Int.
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
   * Counts every evidence_fragments row, in the same way as countSources.
   */
  public override suspend fun countFragments(): Int {
    val _sql: String = "SELECT COUNT(*) FROM evidence_fragments"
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
   * Counts the revisions whose stored hash equals the given string exactly. A result above 0 means
   * a revision with identical contentSha256 is already stored, and 0 means none is.
   */
  public override suspend fun countRevisionsByContentHash(contentSha256: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM source_revisions WHERE contentSha256 = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, contentSha256)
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
   * Counts every evidence_anchors row, in the same way as countSources.
   */
  public override suspend fun countAnchors(): Int {
    val _sql: String = "SELECT COUNT(*) FROM evidence_anchors"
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
   * Returns up to limit fragments: highest sourceRevision first, then sourceId ascending, then
   * ordinal ascending. For example, with limit 3 and fragments at revisions 2, 2, 1 and 1, both
   * revision-2 fragments come first, followed by one revision-1 fragment.
   */
  public override suspend fun getRecentFragments(limit: Int): List<EvidenceFragmentEntity> {
    val _sql: String = "SELECT * FROM evidence_fragments ORDER BY sourceRevision DESC, sourceId, ordinal LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is widened to Long for binding. A limit of 0 returns an empty list, and SQLite
        // treats a negative LIMIT as no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfFragmentId: Int = getColumnIndexOrThrow(_stmt, "fragmentId")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceRevision: Int = getColumnIndexOrThrow(_stmt, "sourceRevision")
        val _columnIndexOfOrdinal: Int = getColumnIndexOrThrow(_stmt, "ordinal")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfContentSha256: Int = getColumnIndexOrThrow(_stmt, "contentSha256")
        val _result: MutableList<EvidenceFragmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EvidenceFragmentEntity
          val _tmpFragmentId: String
          _tmpFragmentId = _stmt.getText(_columnIndexOfFragmentId)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpSourceRevision: Long
          _tmpSourceRevision = _stmt.getLong(_columnIndexOfSourceRevision)
          val _tmpOrdinal: Int
          _tmpOrdinal = _stmt.getLong(_columnIndexOfOrdinal).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpContentSha256: String
          _tmpContentSha256 = _stmt.getText(_columnIndexOfContentSha256)
          _item = EvidenceFragmentEntity(_tmpFragmentId,_tmpSourceId,_tmpSourceRevision,_tmpOrdinal,_tmpText,_tmpContentSha256)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every thread, newest createdAtEpochMillis first, with ties ordered by threadId
   * ascending; the query has no parameters and no limit.
   */
  public override suspend fun getThreads(): List<EvidenceThreadEntity> {
    val _sql: String = "SELECT * FROM evidence_threads ORDER BY createdAtEpochMillis DESC, threadId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "threadId")
        val _columnIndexOfAnchorId: Int = getColumnIndexOrThrow(_stmt, "anchorId")
        val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<EvidenceThreadEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EvidenceThreadEntity
          val _tmpThreadId: String
          _tmpThreadId = _stmt.getText(_columnIndexOfThreadId)
          val _tmpAnchorId: String
          _tmpAnchorId = _stmt.getText(_columnIndexOfAnchorId)
          val _tmpCreatedAtEpochMillis: Long
          _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item = EvidenceThreadEntity(_tmpThreadId,_tmpAnchorId,_tmpCreatedAtEpochMillis,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every fragment id in the table, sorted by text comparison; it is the unfiltered
   * version of getFragmentIdsForSource.
   */
  public override suspend fun getAllFragmentIds(): List<String> {
    val _sql: String = "SELECT fragmentId FROM evidence_fragments ORDER BY fragmentId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
   * Sets aiStatus on one comment and returns how many rows changed, which is 0 when no comment has
   * that commentId; it runs as a write inside a transaction.
   */
  public override suspend fun updateCommentStatus(commentId: String, status: String): Int {
    val _sql: String = "UPDATE evidence_comments SET aiStatus = ? WHERE commentId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding order follows the SQL: the new status fills placeholder 1 (SET) and commentId
        // fills placeholder 2 (WHERE); swapping them would update nothing or the wrong row.
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, commentId)
        // step runs the UPDATE; it returns no rows, so its result is not used.
        _stmt.step()
        // getTotalChangedRows reports the row count of the statement just run, and that count
        // becomes the method's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the source_documents row with this id and returns the number of rows removed, 0 when
   * the id is unknown; this statement itself targets only source_documents.
   */
  public override suspend fun deleteSource(sourceId: String): Int {
    val _sql: String = "DELETE FROM source_documents WHERE sourceId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sourceId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every comment carrying this patchId and returns how many were removed; comments whose
   * patchId is NULL never match and are kept.
   */
  public override suspend fun deleteCommentsForPatch(patchId: String): Int {
    val _sql: String = "DELETE FROM evidence_comments WHERE patchId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, patchId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs.
   */
  public companion object {
    /**
     * Empty, because every column maps directly to String, Long or Int and needs no converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
