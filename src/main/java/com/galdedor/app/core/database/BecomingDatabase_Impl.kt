/*
 * Defines the SQLite schema that backs BecomingDatabase through Room and supplies the database's
 * three DAOs. The open delegate carries the whole schema life cycle. createAllTables builds 21
 * tables with their keys and indices on a new file, and onOpen switches on foreign key
 * enforcement. onValidateSchema then compares each live table with the shape expected here before
 * any DAO query runs. The same 21 table names appear in the drop routine, the invalidation tracker
 * and the clear routine, so a table added to the schema has to be listed in each of them. DAO
 * objects are built on first request and then reused by every caller.
 */
package com.galdedor.app.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.galdedor.app.core.database.dao.EvidenceDao
import com.galdedor.app.core.database.dao.EvidenceDao_Impl
import com.galdedor.app.core.database.dao.GraphDao
import com.galdedor.app.core.database.dao.GraphDao_Impl
import com.galdedor.app.core.database.dao.ReviewDao
import com.galdedor.app.core.database.dao.ReviewDao_Impl

import kotlin.reflect.KClass

/**
 * Implements BecomingDatabase by providing the open delegate, the change tracker, the clear
 * routine, the converter and migration metadata, and the three DAO accessors that the base class
 * calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class BecomingDatabase_Impl : BecomingDatabase() {
  /**
   * Built on the first call to evidenceDao and reused afterwards. Kotlin's lazy is synchronized by
   * default, so two threads asking at once still share one EvidenceDao_Impl. That object receives
   * this database, so its queries run through it.
   */
  private val _evidenceDao: Lazy<EvidenceDao> = lazy {
    EvidenceDao_Impl(this)
  }

  /**
   * Follows the same rule as the evidence DAO: one GraphDao_Impl is created when graphDao is first
   * called, and the same instance is returned on every later call.
   */
  private val _graphDao: Lazy<GraphDao> = lazy {
    GraphDao_Impl(this)
  }

  /**
   * One ReviewDao_Impl is created lazily on the first reviewDao call and shared afterwards, bound
   * to this database like the other two DAOs.
   */
  private val _reviewDao: Lazy<ReviewDao> = lazy {
    ReviewDao_Impl(this)
  }

  /**
   * Returns the object the base class consults at each stage of the file's life. It creates the
   * tables on a new database and drops them when the old schema is discarded. It also enables
   * constraints and tracking on open and checks the on-disk tables against the expected
   * definitions.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 4 is the schema version this code expects. The first hash string is identical to the value
    // createAllTables writes into room_master_table, and the library compares the stored value
    // with it on open. If any table definition below changes while these values stay the same,
    // existing files fail the identity or validation check.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "462a0ed228e6b9f920596bef31e07f35", "ded22d886d84fd4939688a69b1a2c38e") {
      // Runs only for a file that has no schema yet. Every statement uses IF NOT EXISTS, so
      // running it against a file that already holds these tables leaves them and their rows
      // untouched. The last two statements record the schema identity so that later opens can
      // recognise the file.
      public override fun createAllTables(connection: SQLiteConnection) {
        // source_documents is the root of the evidence chain. When foreign keys are on, deleting a
        // document cascades to its revisions, then fragments, anchors, threads and comments. The
        // whole delete is refused if any fragment in that chain is still named by
        // draft_evidence_links or graph_entity_evidence, because those keys use RESTRICT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `source_documents` (`sourceId` TEXT NOT NULL, `sourceType` TEXT NOT NULL, `privateFileName` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, `deletionState` TEXT NOT NULL, PRIMARY KEY(`sourceId`))")
        // A document can hold many revisions, keyed by the pair (sourceId, revision). The revision
        // number comes from the inserting code, because the composite key has no autoincrement.
        // Each revision row must name an existing document.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `source_revisions` (`sourceId` TEXT NOT NULL, `revision` INTEGER NOT NULL, `contentSha256` TEXT NOT NULL, `importedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`sourceId`, `revision`), FOREIGN KEY(`sourceId`) REFERENCES `source_documents`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_source_revisions_sourceId` ON `source_revisions` (`sourceId`)")
        // This index is unique across the whole table, not per document. Importing byte-identical
        // content a second time fails on insert, even when it comes under a different sourceId,
        // because the second row repeats a contentSha256 already stored.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_source_revisions_contentSha256` ON `source_revisions` (`contentSha256`)")
        // Each fragment belongs to one exact revision through the composite key (sourceId,
        // sourceRevision), which must match an existing (sourceId, revision) row. For example, a
        // fragment for s1 with sourceRevision 3 is rejected when only revisions 1 and 2 of s1
        // exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `evidence_fragments` (`fragmentId` TEXT NOT NULL, `sourceId` TEXT NOT NULL, `sourceRevision` INTEGER NOT NULL, `ordinal` INTEGER NOT NULL, `text` TEXT NOT NULL, `contentSha256` TEXT NOT NULL, PRIMARY KEY(`fragmentId`), FOREIGN KEY(`sourceId`, `sourceRevision`) REFERENCES `source_revisions`(`sourceId`, `revision`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_evidence_fragments_sourceId_sourceRevision` ON `evidence_fragments` (`sourceId`, `sourceRevision`)")
        // Ordinals are unique within one source revision. Two fragments of (s1, 2) cannot both use
        // ordinal 0, but (s1, 3, 0) is still allowed. The plain two-column index just above covers
        // lookups of all fragments belonging to one revision.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_evidence_fragments_sourceId_sourceRevision_ordinal` ON `evidence_fragments` (`sourceId`, `sourceRevision`, `ordinal`)")
        // An anchor depends only on its fragment. The stored sourceRevision has no foreign key, so
        // the schema never checks that it equals the fragment's own sourceRevision. Deleting the
        // fragment removes the anchor.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `evidence_anchors` (`anchorId` TEXT NOT NULL, `fragmentId` TEXT NOT NULL, `sourceRevision` INTEGER NOT NULL, `quoteHash` TEXT NOT NULL, `prefixHash` TEXT NOT NULL, `suffixHash` TEXT NOT NULL, `startOffset` INTEGER NOT NULL, `endOffset` INTEGER NOT NULL, `resolutionState` TEXT NOT NULL, `anchorVersion` INTEGER NOT NULL, `normalizedQuote` TEXT NOT NULL, `prefixContext` TEXT NOT NULL, `suffixContext` TEXT NOT NULL, PRIMARY KEY(`anchorId`), FOREIGN KEY(`fragmentId`) REFERENCES `evidence_fragments`(`fragmentId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_evidence_anchors_fragmentId` ON `evidence_anchors` (`fragmentId`)")
        // Threads cascade from their anchor and comments cascade from their thread, so deleting
        // one anchor row removes every thread and comment attached to it in one statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `evidence_threads` (`threadId` TEXT NOT NULL, `anchorId` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`threadId`), FOREIGN KEY(`anchorId`) REFERENCES `evidence_anchors`(`anchorId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_evidence_threads_anchorId` ON `evidence_threads` (`anchorId`)")
        // patchId is nullable and has no foreign key. A comment can therefore name no patch, or a
        // patchId that draft_patches does not contain, and deleting a patch leaves such comments
        // in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `evidence_comments` (`commentId` TEXT NOT NULL, `threadId` TEXT NOT NULL, `authorType` TEXT NOT NULL, `body` TEXT NOT NULL, `aiStatus` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, `patchId` TEXT, PRIMARY KEY(`commentId`), FOREIGN KEY(`threadId`) REFERENCES `evidence_threads`(`threadId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_evidence_comments_threadId` ON `evidence_comments` (`threadId`)")
        // draft_patches references no other table. It is the root of the draft side: operations
        // cascade from it, and through them dependencies and evidence links. review_decisions,
        // however, protects it with RESTRICT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `draft_patches` (`patchId` TEXT NOT NULL, `requestOperationId` TEXT NOT NULL, `schemaVersion` TEXT NOT NULL, `baseGraphRevision` INTEGER NOT NULL, `sourceSnapshotHashesJson` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`patchId`))")
        // Only one patch may carry a given requestOperationId. Repeating a request that already
        // produced a patch fails on insert instead of storing a second patch for the same request.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_patches_requestOperationId` ON `draft_patches` (`requestOperationId`)")
        // Five nullable columns let one row shape serve different operationType values:
        // draftEntityId, nodeType, edgeType, targetEntityId and targetEntityRevision. None of them
        // references the graph tables, so a target entity or revision named here is not checked
        // against graph_entity_revisions.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `draft_operations` (`draftOperationId` TEXT NOT NULL, `patchId` TEXT NOT NULL, `ordinal` INTEGER NOT NULL, `operationType` TEXT NOT NULL, `draftEntityId` TEXT, `nodeType` TEXT, `edgeType` TEXT, `targetEntityId` TEXT, `targetEntityRevision` INTEGER, `proposedFieldsJson` TEXT NOT NULL, `confidence` REAL NOT NULL, `rationale` TEXT NOT NULL, `generatorContractVersion` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`draftOperationId`), FOREIGN KEY(`patchId`) REFERENCES `draft_patches`(`patchId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_operations_patchId` ON `draft_operations` (`patchId`)")
        // Operation ordinals are unique within a patch. Patch p1 can hold ordinals 0, 1 and 2, but
        // an insert of a second row with ordinal 1 for p1 fails.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_operations_patchId_ordinal` ON `draft_operations` (`patchId`, `ordinal`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_operations_draftEntityId` ON `draft_operations` (`draftEntityId`)")
        // Both columns reference draft_operations, but with different rules. Deleting the
        // dependent operation removes its own dependency rows (CASCADE). Deleting an operation
        // that another row still names in dependsOnDraftOperationId is refused (RESTRICT). The
        // composite key stops the same pair from being recorded twice.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `draft_operation_dependencies` (`draftOperationId` TEXT NOT NULL, `dependsOnDraftOperationId` TEXT NOT NULL, PRIMARY KEY(`draftOperationId`, `dependsOnDraftOperationId`), FOREIGN KEY(`draftOperationId`) REFERENCES `draft_operations`(`draftOperationId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`dependsOnDraftOperationId`) REFERENCES `draft_operations`(`draftOperationId`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Indexing the dependsOn column lets lookups and foreign key checks by the referenced
        // operation avoid a full scan. Lookups by draftOperationId use the leading column of the
        // primary key.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_operation_dependencies_dependsOnDraftOperationId` ON `draft_operation_dependencies` (`dependsOnDraftOperationId`)")
        // role is part of the primary key, so one operation can cite the same fragment under
        // several roles but not the same role twice. A fragment cited here cannot be deleted, and
        // that in turn blocks deleting the document above it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `draft_evidence_links` (`draftOperationId` TEXT NOT NULL, `evidenceId` TEXT NOT NULL, `role` TEXT NOT NULL, PRIMARY KEY(`draftOperationId`, `evidenceId`, `role`), FOREIGN KEY(`draftOperationId`) REFERENCES `draft_operations`(`draftOperationId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`evidenceId`) REFERENCES `evidence_fragments`(`fragmentId`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_draft_evidence_links_evidenceId` ON `draft_evidence_links` (`evidenceId`)")
        // previousGraphRevision and decisionId are nullable and carry no foreign keys. Graph
        // revisions therefore form a chain by value only, and the schema does not check that the
        // previous revision or the named decision exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_revisions` (`graphRevision` INTEGER NOT NULL, `previousGraphRevision` INTEGER, `createdAtEpochMillis` INTEGER NOT NULL, `decisionId` TEXT, PRIMARY KEY(`graphRevision`))")
        // Entity history is keyed by (entityId, revision). This table references nothing.
        // graph_heads refers to it with RESTRICT, and graph_entity_evidence cascades from it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_entity_revisions` (`entityId` TEXT NOT NULL, `revision` INTEGER NOT NULL, `nodeType` TEXT NOT NULL, `fieldsJson` TEXT NOT NULL, `provenanceStatus` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`entityId`, `revision`))")
        // entityId alone is the primary key, so graph_heads holds at most one current revision per
        // entity. The (entityId, revision) pair must exist in graph_entity_revisions, and that
        // revision row cannot be deleted while a head points at it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_heads` (`entityId` TEXT NOT NULL, `revision` INTEGER NOT NULL, PRIMARY KEY(`entityId`), FOREIGN KEY(`entityId`, `revision`) REFERENCES `graph_entity_revisions`(`entityId`, `revision`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_graph_heads_entityId_revision` ON `graph_heads` (`entityId`, `revision`)")
        // Edges are versioned like entities. fromEntityId and toEntityId are indexed for lookups
        // in either direction but are plain text, not foreign keys, so an edge can name an entity
        // that has no revision row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_edge_revisions` (`edgeId` TEXT NOT NULL, `revision` INTEGER NOT NULL, `edgeType` TEXT NOT NULL, `fromEntityId` TEXT NOT NULL, `toEntityId` TEXT NOT NULL, `fieldsJson` TEXT NOT NULL, `provenanceStatus` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`edgeId`, `revision`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_edge_revisions_fromEntityId` ON `graph_edge_revisions` (`fromEntityId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_edge_revisions_toEntityId` ON `graph_edge_revisions` (`toEntityId`)")
        // graph_edge_heads follows the same pattern as graph_heads. Each edgeId has at most one
        // head row, and the edge revision it names is protected from deletion by RESTRICT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_edge_heads` (`edgeId` TEXT NOT NULL, `revision` INTEGER NOT NULL, PRIMARY KEY(`edgeId`), FOREIGN KEY(`edgeId`, `revision`) REFERENCES `graph_edge_revisions`(`edgeId`, `revision`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_graph_edge_heads_edgeId_revision` ON `graph_edge_heads` (`edgeId`, `revision`)")
        // Links a specific entity revision to the fragments it cites. The rows disappear with that
        // revision (CASCADE), while each cited fragment is protected from deletion (RESTRICT) for
        // as long as a row names it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_entity_evidence` (`entityId` TEXT NOT NULL, `entityRevision` INTEGER NOT NULL, `evidenceId` TEXT NOT NULL, `role` TEXT NOT NULL, PRIMARY KEY(`entityId`, `entityRevision`, `evidenceId`, `role`), FOREIGN KEY(`entityId`, `entityRevision`) REFERENCES `graph_entity_revisions`(`entityId`, `revision`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`evidenceId`) REFERENCES `evidence_fragments`(`fragmentId`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_entity_evidence_entityId_entityRevision` ON `graph_entity_evidence` (`entityId`, `entityRevision`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_entity_evidence_evidenceId` ON `graph_entity_evidence` (`evidenceId`)")
        // graph_changes has no foreign keys, so decisionId and graphRevision are not checked
        // against any table. graphRevision is indexed for per-revision reads. The *Json columns
        // are stored as plain TEXT that the schema does not parse.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `graph_changes` (`changeId` TEXT NOT NULL, `graphRevision` INTEGER NOT NULL, `operationType` TEXT NOT NULL, `recordId` TEXT NOT NULL, `recordType` TEXT NOT NULL, `changedFieldNamesJson` TEXT NOT NULL, `addedEvidenceIdsJson` TEXT NOT NULL, `removedEvidenceIdsJson` TEXT NOT NULL, `revisionBefore` INTEGER, `revisionAfter` INTEGER, `decisionId` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`changeId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_graph_changes_graphRevision` ON `graph_changes` (`graphRevision`)")
        // A decision references its patch with RESTRICT. Once a patch has a decision, neither the
        // patch nor, through it, its cascading operations can be deleted until that decision row
        // is gone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `review_decisions` (`decisionId` TEXT NOT NULL, `patchId` TEXT NOT NULL, `graphRevisionBefore` INTEGER NOT NULL, `graphRevisionAfter` INTEGER, `decisionType` TEXT NOT NULL, `selectedOperationIdsJson` TEXT NOT NULL, `targetRevisionsJson` TEXT NOT NULL, `editedFieldNamesJson` TEXT NOT NULL, `userReason` TEXT, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`decisionId`), FOREIGN KEY(`patchId`) REFERENCES `draft_patches`(`patchId`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_review_decisions_patchId` ON `review_decisions` (`patchId`)")
        // review_sessions is the only table with column defaults. An insert that omits periodKey,
        // timezoneId, the two period bounds, retain, friction or focus stores '', 'UTC', 0, 0, '',
        // '' and '' respectively.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `review_sessions` (`sessionId` TEXT NOT NULL, `cadence` TEXT NOT NULL, `status` TEXT NOT NULL, `openedAtEpochMillis` INTEGER NOT NULL, `closedAtEpochMillis` INTEGER, `periodKey` TEXT NOT NULL DEFAULT '', `timezoneId` TEXT NOT NULL DEFAULT 'UTC', `periodStartEpochMillis` INTEGER NOT NULL DEFAULT 0, `periodEndEpochMillis` INTEGER NOT NULL DEFAULT 0, `retain` TEXT NOT NULL DEFAULT '', `friction` TEXT NOT NULL DEFAULT '', `focus` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`sessionId`))")
        // A unique periodKey allows one session per period. Because the default is '', two
        // sessions inserted without a periodKey both hold the empty key, and the second insert
        // fails on this index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_review_sessions_periodKey` ON `review_sessions` (`periodKey`)")
        // Join rows between sessions and patches. Deleting either the session or the patch removes
        // the link row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `review_session_patches` (`sessionId` TEXT NOT NULL, `patchId` TEXT NOT NULL, PRIMARY KEY(`sessionId`, `patchId`), FOREIGN KEY(`sessionId`) REFERENCES `review_sessions`(`sessionId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`patchId`) REFERENCES `draft_patches`(`patchId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_review_session_patches_patchId` ON `review_session_patches` (`patchId`)")
        // Only sessionId is a foreign key here. evidenceId is indexed but no table constrains it,
        // so these rows stay in place whatever happens to the row they name.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `review_session_evidence` (`sessionId` TEXT NOT NULL, `evidenceId` TEXT NOT NULL, PRIMARY KEY(`sessionId`, `evidenceId`), FOREIGN KEY(`sessionId`) REFERENCES `review_sessions`(`sessionId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_review_session_evidence_evidenceId` ON `review_session_evidence` (`evidenceId`)")
        // room_master_table holds the identity hash that later opens compare with the expected one
        // to decide whether the file matches this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 is the primary key of the table's single row, so INSERT OR REPLACE
        // overwrites that row rather than adding a new one. The quoted hash must stay identical to
        // the first string passed to RoomOpenDelegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '462a0ed228e6b9f920596bef31e07f35')")
      }

      // Drops all 21 schema tables when the library discards the old schema instead of migrating
      // it. The base class follows this with createAllTables, which rebuilds the tables and
      // rewrites the identity row. room_master_table itself is not dropped here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `source_documents`")
        connection.execSQL("DROP TABLE IF EXISTS `source_revisions`")
        connection.execSQL("DROP TABLE IF EXISTS `evidence_fragments`")
        connection.execSQL("DROP TABLE IF EXISTS `evidence_anchors`")
        connection.execSQL("DROP TABLE IF EXISTS `evidence_threads`")
        connection.execSQL("DROP TABLE IF EXISTS `evidence_comments`")
        connection.execSQL("DROP TABLE IF EXISTS `draft_patches`")
        connection.execSQL("DROP TABLE IF EXISTS `draft_operations`")
        connection.execSQL("DROP TABLE IF EXISTS `draft_operation_dependencies`")
        connection.execSQL("DROP TABLE IF EXISTS `draft_evidence_links`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_revisions`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_entity_revisions`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_heads`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_edge_revisions`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_edge_heads`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_entity_evidence`")
        connection.execSQL("DROP TABLE IF EXISTS `graph_changes`")
        connection.execSQL("DROP TABLE IF EXISTS `review_decisions`")
        connection.execSQL("DROP TABLE IF EXISTS `review_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `review_session_patches`")
        connection.execSQL("DROP TABLE IF EXISTS `review_session_evidence`")
      }

      // Does nothing after creation, because createAllTables has already written every table and
      // the identity row.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs when the database is opened. It prepares the connection for constraint enforcement
      // and change tracking before DAO queries use it.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection, so observers of the tables listed in
        // createInvalidationTracker are notified when writes touch them.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration and removes the library's full-text-search sync triggers, so
      // migration steps can change tables without those triggers firing.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Does no work once migrations have completed.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in the same order as createAllTables and returns at the first table
      // whose live shape differs, so a file with two mismatched tables reports only the earlier
      // one. Each block builds the expected TableInfo from columns, foreign keys and indices,
      // reads the actual one from the file, and compares the two with equals.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // A LinkedHashMap keeps columns in the order they are put, one entry per column name. A
        // repeated put for the same name would replace the earlier entry rather than adding a
        // second one.
        val _columnsSourceDocuments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, SQL type, not-null flag, primary key position, default
        // value and origin. Position 1 makes sourceId the sole key column, and 0 on the other
        // columns means they are not part of the key.
        _columnsSourceDocuments.put("sourceId", TableInfo.Column("sourceId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceDocuments.put("sourceType", TableInfo.Column("sourceType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceDocuments.put("privateFileName", TableInfo.Column("privateFileName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceDocuments.put("createdAtEpochMillis", TableInfo.Column("createdAtEpochMillis",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceDocuments.put("deletionState", TableInfo.Column("deletionState", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSourceDocuments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSourceDocuments: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSourceDocuments: TableInfo = TableInfo("source_documents", _columnsSourceDocuments,
            _foreignKeysSourceDocuments, _indicesSourceDocuments)
        // read builds a TableInfo from the live table on this connection, and equals compares it
        // with the expected definition assembled above.
        val _existingSourceDocuments: TableInfo = read(connection, "source_documents")
        if (!_infoSourceDocuments.equals(_existingSourceDocuments)) {
          // The failure message names the table and its entity class, then prints the expected and
          // found descriptions. trimMargin strips each line up to its leading '|', so the text
          // reads the table line, Expected: with its dump, a blank line, then Found: with the live
          // dump.
          return ValidationResult(false, """
              |source_documents(com.galdedor.app.core.database.entity.SourceDocumentEntity).
              | Expected:
              |""".trimMargin() + _infoSourceDocuments + """
              |
              | Found:
              |""".trimMargin() + _existingSourceDocuments)
        }
        val _columnsSourceRevisions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSourceRevisions.put("sourceId", TableInfo.Column("sourceId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Key positions 1 and 2 give the order sourceId then revision, matching PRIMARY
        // KEY(sourceId, revision) in createAllTables. Swapping the positions would make a
        // correctly created file fail validation.
        _columnsSourceRevisions.put("revision", TableInfo.Column("revision", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceRevisions.put("contentSha256", TableInfo.Column("contentSha256", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSourceRevisions.put("importedAtEpochMillis",
            TableInfo.Column("importedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSourceRevisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. CASCADE and NO ACTION must mirror the SQL clause
        // exactly, or validation fails.
        _foreignKeysSourceRevisions.add(TableInfo.ForeignKey("source_documents", "CASCADE",
            "NO ACTION", listOf("sourceId"), listOf("sourceId")))
        val _indicesSourceRevisions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSourceRevisions.add(TableInfo.Index("index_source_revisions_sourceId", false,
            listOf("sourceId"), listOf("ASC")))
        // The true flag marks the contentSha256 index as unique, matching CREATE UNIQUE INDEX. ASC
        // is the direction expected for each column, since the CREATE statements give none.
        _indicesSourceRevisions.add(TableInfo.Index("index_source_revisions_contentSha256", true,
            listOf("contentSha256"), listOf("ASC")))
        val _infoSourceRevisions: TableInfo = TableInfo("source_revisions", _columnsSourceRevisions,
            _foreignKeysSourceRevisions, _indicesSourceRevisions)
        val _existingSourceRevisions: TableInfo = read(connection, "source_revisions")
        if (!_infoSourceRevisions.equals(_existingSourceRevisions)) {
          return ValidationResult(false, """
              |source_revisions(com.galdedor.app.core.database.entity.SourceRevisionEntity).
              | Expected:
              |""".trimMargin() + _infoSourceRevisions + """
              |
              | Found:
              |""".trimMargin() + _existingSourceRevisions)
        }
        val _columnsEvidenceFragments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEvidenceFragments.put("fragmentId", TableInfo.Column("fragmentId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceFragments.put("sourceId", TableInfo.Column("sourceId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceFragments.put("sourceRevision", TableInfo.Column("sourceRevision",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceFragments.put("ordinal", TableInfo.Column("ordinal", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceFragments.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceFragments.put("contentSha256", TableInfo.Column("contentSha256", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvidenceFragments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The two column lists pair up by position: sourceId maps to sourceId, and sourceRevision
        // maps to revision in source_revisions.
        _foreignKeysEvidenceFragments.add(TableInfo.ForeignKey("source_revisions", "CASCADE",
            "NO ACTION", listOf("sourceId", "sourceRevision"), listOf("sourceId", "revision")))
        val _indicesEvidenceFragments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvidenceFragments.add(TableInfo.Index("index_evidence_fragments_sourceId_sourceRevision",
            false, listOf("sourceId", "sourceRevision"), listOf("ASC", "ASC")))
        // The three columns must appear in the same order as in the SQL index definition, and the
        // unique flag must be true, for the comparison to pass.
        _indicesEvidenceFragments.add(TableInfo.Index("index_evidence_fragments_sourceId_sourceRevision_ordinal",
            true, listOf("sourceId", "sourceRevision", "ordinal"), listOf("ASC", "ASC", "ASC")))
        val _infoEvidenceFragments: TableInfo = TableInfo("evidence_fragments",
            _columnsEvidenceFragments, _foreignKeysEvidenceFragments, _indicesEvidenceFragments)
        val _existingEvidenceFragments: TableInfo = read(connection, "evidence_fragments")
        if (!_infoEvidenceFragments.equals(_existingEvidenceFragments)) {
          return ValidationResult(false, """
              |evidence_fragments(com.galdedor.app.core.database.entity.EvidenceFragmentEntity).
              | Expected:
              |""".trimMargin() + _infoEvidenceFragments + """
              |
              | Found:
              |""".trimMargin() + _existingEvidenceFragments)
        }
        // Lists thirteen columns, all not-null. A column added to evidence_anchors must be added
        // both here and in its CREATE statement with matching type and nullability.
        val _columnsEvidenceAnchors: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEvidenceAnchors.put("anchorId", TableInfo.Column("anchorId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("fragmentId", TableInfo.Column("fragmentId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("sourceRevision", TableInfo.Column("sourceRevision", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("quoteHash", TableInfo.Column("quoteHash", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("prefixHash", TableInfo.Column("prefixHash", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("suffixHash", TableInfo.Column("suffixHash", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("startOffset", TableInfo.Column("startOffset", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("endOffset", TableInfo.Column("endOffset", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("resolutionState", TableInfo.Column("resolutionState", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("anchorVersion", TableInfo.Column("anchorVersion", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("normalizedQuote", TableInfo.Column("normalizedQuote", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("prefixContext", TableInfo.Column("prefixContext", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceAnchors.put("suffixContext", TableInfo.Column("suffixContext", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvidenceAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The anchor's only foreign key: fragmentId cascades from evidence_fragments. No entry for
        // sourceRevision is expected, matching the SQL.
        _foreignKeysEvidenceAnchors.add(TableInfo.ForeignKey("evidence_fragments", "CASCADE",
            "NO ACTION", listOf("fragmentId"), listOf("fragmentId")))
        val _indicesEvidenceAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvidenceAnchors.add(TableInfo.Index("index_evidence_anchors_fragmentId", false,
            listOf("fragmentId"), listOf("ASC")))
        val _infoEvidenceAnchors: TableInfo = TableInfo("evidence_anchors", _columnsEvidenceAnchors,
            _foreignKeysEvidenceAnchors, _indicesEvidenceAnchors)
        val _existingEvidenceAnchors: TableInfo = read(connection, "evidence_anchors")
        if (!_infoEvidenceAnchors.equals(_existingEvidenceAnchors)) {
          return ValidationResult(false, """
              |evidence_anchors(com.galdedor.app.core.database.entity.EvidenceAnchorEntity).
              | Expected:
              |""".trimMargin() + _infoEvidenceAnchors + """
              |
              | Found:
              |""".trimMargin() + _existingEvidenceAnchors)
        }
        // The expected evidence_threads shape is key threadId, one cascading key to
        // evidence_anchors on anchorId, and a non-unique index on anchorId.
        val _columnsEvidenceThreads: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEvidenceThreads.put("threadId", TableInfo.Column("threadId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceThreads.put("anchorId", TableInfo.Column("anchorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceThreads.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceThreads.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvidenceThreads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEvidenceThreads.add(TableInfo.ForeignKey("evidence_anchors", "CASCADE",
            "NO ACTION", listOf("anchorId"), listOf("anchorId")))
        val _indicesEvidenceThreads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvidenceThreads.add(TableInfo.Index("index_evidence_threads_anchorId", false,
            listOf("anchorId"), listOf("ASC")))
        val _infoEvidenceThreads: TableInfo = TableInfo("evidence_threads", _columnsEvidenceThreads,
            _foreignKeysEvidenceThreads, _indicesEvidenceThreads)
        val _existingEvidenceThreads: TableInfo = read(connection, "evidence_threads")
        if (!_infoEvidenceThreads.equals(_existingEvidenceThreads)) {
          return ValidationResult(false, """
              |evidence_threads(com.galdedor.app.core.database.entity.EvidenceThreadEntity).
              | Expected:
              |""".trimMargin() + _infoEvidenceThreads + """
              |
              | Found:
              |""".trimMargin() + _existingEvidenceThreads)
        }
        // The expected evidence_comments shape has six not-null columns plus a nullable patchId,
        // and only threadId is tied to a parent table.
        val _columnsEvidenceComments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEvidenceComments.put("commentId", TableInfo.Column("commentId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceComments.put("threadId", TableInfo.Column("threadId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceComments.put("authorType", TableInfo.Column("authorType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceComments.put("body", TableInfo.Column("body", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceComments.put("aiStatus", TableInfo.Column("aiStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEvidenceComments.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The false not-null flag mirrors the nullable patchId column. A difference in nullability
        // alone is enough to fail validation.
        _columnsEvidenceComments.put("patchId", TableInfo.Column("patchId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvidenceComments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEvidenceComments.add(TableInfo.ForeignKey("evidence_threads", "CASCADE",
            "NO ACTION", listOf("threadId"), listOf("threadId")))
        val _indicesEvidenceComments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvidenceComments.add(TableInfo.Index("index_evidence_comments_threadId", false,
            listOf("threadId"), listOf("ASC")))
        val _infoEvidenceComments: TableInfo = TableInfo("evidence_comments",
            _columnsEvidenceComments, _foreignKeysEvidenceComments, _indicesEvidenceComments)
        val _existingEvidenceComments: TableInfo = read(connection, "evidence_comments")
        if (!_infoEvidenceComments.equals(_existingEvidenceComments)) {
          return ValidationResult(false, """
              |evidence_comments(com.galdedor.app.core.database.entity.EvidenceCommentEntity).
              | Expected:
              |""".trimMargin() + _infoEvidenceComments + """
              |
              | Found:
              |""".trimMargin() + _existingEvidenceComments)
        }
        // draft_patches expects seven not-null columns and an empty foreign key set, since it
        // references no other table.
        val _columnsDraftPatches: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDraftPatches.put("patchId", TableInfo.Column("patchId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("requestOperationId", TableInfo.Column("requestOperationId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("schemaVersion", TableInfo.Column("schemaVersion", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("baseGraphRevision",
            TableInfo.Column("baseGraphRevision", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("sourceSnapshotHashesJson",
            TableInfo.Column("sourceSnapshotHashesJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftPatches.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDraftPatches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDraftPatches: MutableSet<TableInfo.Index> = mutableSetOf()
        // A unique single-column index on requestOperationId, matching the CREATE UNIQUE INDEX
        // that limits a request to one patch.
        _indicesDraftPatches.add(TableInfo.Index("index_draft_patches_requestOperationId", true,
            listOf("requestOperationId"), listOf("ASC")))
        val _infoDraftPatches: TableInfo = TableInfo("draft_patches", _columnsDraftPatches,
            _foreignKeysDraftPatches, _indicesDraftPatches)
        val _existingDraftPatches: TableInfo = read(connection, "draft_patches")
        if (!_infoDraftPatches.equals(_existingDraftPatches)) {
          return ValidationResult(false, """
              |draft_patches(com.galdedor.app.core.database.entity.DraftPatchEntity).
              | Expected:
              |""".trimMargin() + _infoDraftPatches + """
              |
              | Found:
              |""".trimMargin() + _existingDraftPatches)
        }
        // The five nullable draft_operations columns must keep the false flag here: draftEntityId,
        // nodeType, edgeType, targetEntityId and targetEntityRevision.
        val _columnsDraftOperations: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDraftOperations.put("draftOperationId", TableInfo.Column("draftOperationId", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("patchId", TableInfo.Column("patchId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("ordinal", TableInfo.Column("ordinal", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("operationType", TableInfo.Column("operationType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("draftEntityId", TableInfo.Column("draftEntityId", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("nodeType", TableInfo.Column("nodeType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("edgeType", TableInfo.Column("edgeType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("targetEntityId", TableInfo.Column("targetEntityId", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("targetEntityRevision",
            TableInfo.Column("targetEntityRevision", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("proposedFieldsJson",
            TableInfo.Column("proposedFieldsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // confidence is the only REAL column in the schema, so its declared type must read REAL
        // both here and in the CREATE statement.
        _columnsDraftOperations.put("confidence", TableInfo.Column("confidence", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("rationale", TableInfo.Column("rationale", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("generatorContractVersion",
            TableInfo.Column("generatorContractVersion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperations.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDraftOperations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDraftOperations.add(TableInfo.ForeignKey("draft_patches", "CASCADE", "NO ACTION",
            listOf("patchId"), listOf("patchId")))
        val _indicesDraftOperations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDraftOperations.add(TableInfo.Index("index_draft_operations_patchId", false,
            listOf("patchId"), listOf("ASC")))
        // This is the unique (patchId, ordinal) pair, listed between the two non-unique
        // single-column indices. All three must be present for equals to succeed.
        _indicesDraftOperations.add(TableInfo.Index("index_draft_operations_patchId_ordinal", true,
            listOf("patchId", "ordinal"), listOf("ASC", "ASC")))
        _indicesDraftOperations.add(TableInfo.Index("index_draft_operations_draftEntityId", false,
            listOf("draftEntityId"), listOf("ASC")))
        val _infoDraftOperations: TableInfo = TableInfo("draft_operations", _columnsDraftOperations,
            _foreignKeysDraftOperations, _indicesDraftOperations)
        val _existingDraftOperations: TableInfo = read(connection, "draft_operations")
        if (!_infoDraftOperations.equals(_existingDraftOperations)) {
          return ValidationResult(false, """
              |draft_operations(com.galdedor.app.core.database.entity.DraftOperationEntity).
              | Expected:
              |""".trimMargin() + _infoDraftOperations + """
              |
              | Found:
              |""".trimMargin() + _existingDraftOperations)
        }
        // The composite key positions 1 and 2 follow PRIMARY KEY(draftOperationId,
        // dependsOnDraftOperationId).
        val _columnsDraftOperationDependencies: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDraftOperationDependencies.put("draftOperationId",
            TableInfo.Column("draftOperationId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftOperationDependencies.put("dependsOnDraftOperationId",
            TableInfo.Column("dependsOnDraftOperationId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDraftOperationDependencies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDraftOperationDependencies.add(TableInfo.ForeignKey("draft_operations",
            "CASCADE", "NO ACTION", listOf("draftOperationId"), listOf("draftOperationId")))
        // This second key points at the same parent table as the first. It differs by local column
        // and by RESTRICT on delete, and both keys must be present in the set.
        _foreignKeysDraftOperationDependencies.add(TableInfo.ForeignKey("draft_operations",
            "RESTRICT", "NO ACTION", listOf("dependsOnDraftOperationId"),
            listOf("draftOperationId")))
        val _indicesDraftOperationDependencies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDraftOperationDependencies.add(TableInfo.Index("index_draft_operation_dependencies_dependsOnDraftOperationId",
            false, listOf("dependsOnDraftOperationId"), listOf("ASC")))
        val _infoDraftOperationDependencies: TableInfo = TableInfo("draft_operation_dependencies",
            _columnsDraftOperationDependencies, _foreignKeysDraftOperationDependencies,
            _indicesDraftOperationDependencies)
        val _existingDraftOperationDependencies: TableInfo = read(connection,
            "draft_operation_dependencies")
        if (!_infoDraftOperationDependencies.equals(_existingDraftOperationDependencies)) {
          return ValidationResult(false,
              """
              |draft_operation_dependencies(com.galdedor.app.core.database.entity.DraftOperationDependencyEntity).
              | Expected:
              |""".trimMargin() + _infoDraftOperationDependencies + """
              |
              | Found:
              |""".trimMargin() + _existingDraftOperationDependencies)
        }
        // role has key position 3, completing the three-column key (draftOperationId, evidenceId,
        // role).
        val _columnsDraftEvidenceLinks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDraftEvidenceLinks.put("draftOperationId",
            TableInfo.Column("draftOperationId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftEvidenceLinks.put("evidenceId", TableInfo.Column("evidenceId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDraftEvidenceLinks.put("role", TableInfo.Column("role", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDraftEvidenceLinks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDraftEvidenceLinks.add(TableInfo.ForeignKey("draft_operations", "CASCADE",
            "NO ACTION", listOf("draftOperationId"), listOf("draftOperationId")))
        // evidenceId maps to fragmentId in evidence_fragments with RESTRICT, so each link must
        // name an existing fragment, and that fragment stays undeletable while the link exists.
        _foreignKeysDraftEvidenceLinks.add(TableInfo.ForeignKey("evidence_fragments", "RESTRICT",
            "NO ACTION", listOf("evidenceId"), listOf("fragmentId")))
        val _indicesDraftEvidenceLinks: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDraftEvidenceLinks.add(TableInfo.Index("index_draft_evidence_links_evidenceId",
            false, listOf("evidenceId"), listOf("ASC")))
        val _infoDraftEvidenceLinks: TableInfo = TableInfo("draft_evidence_links",
            _columnsDraftEvidenceLinks, _foreignKeysDraftEvidenceLinks, _indicesDraftEvidenceLinks)
        val _existingDraftEvidenceLinks: TableInfo = read(connection, "draft_evidence_links")
        if (!_infoDraftEvidenceLinks.equals(_existingDraftEvidenceLinks)) {
          return ValidationResult(false, """
              |draft_evidence_links(com.galdedor.app.core.database.entity.DraftEvidenceLinkEntity).
              | Expected:
              |""".trimMargin() + _infoDraftEvidenceLinks + """
              |
              | Found:
              |""".trimMargin() + _existingDraftEvidenceLinks)
        }
        // graph_revisions expects no foreign keys and no indices. Its nullable
        // previousGraphRevision and decisionId are marked false for not-null.
        val _columnsGraphRevisions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphRevisions.put("graphRevision", TableInfo.Column("graphRevision", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphRevisions.put("previousGraphRevision",
            TableInfo.Column("previousGraphRevision", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphRevisions.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphRevisions.put("decisionId", TableInfo.Column("decisionId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphRevisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGraphRevisions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGraphRevisions: TableInfo = TableInfo("graph_revisions", _columnsGraphRevisions,
            _foreignKeysGraphRevisions, _indicesGraphRevisions)
        val _existingGraphRevisions: TableInfo = read(connection, "graph_revisions")
        if (!_infoGraphRevisions.equals(_existingGraphRevisions)) {
          return ValidationResult(false, """
              |graph_revisions(com.galdedor.app.core.database.entity.GraphRevisionEntity).
              | Expected:
              |""".trimMargin() + _infoGraphRevisions + """
              |
              | Found:
              |""".trimMargin() + _existingGraphRevisions)
        }
        // The entity revision key is (entityId, revision) at positions 1 and 2. There are no
        // foreign keys here, because this table is the parent of the graph side.
        val _columnsGraphEntityRevisions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphEntityRevisions.put("entityId", TableInfo.Column("entityId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityRevisions.put("revision", TableInfo.Column("revision", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityRevisions.put("nodeType", TableInfo.Column("nodeType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityRevisions.put("fieldsJson", TableInfo.Column("fieldsJson", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityRevisions.put("provenanceStatus",
            TableInfo.Column("provenanceStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityRevisions.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphEntityRevisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGraphEntityRevisions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGraphEntityRevisions: TableInfo = TableInfo("graph_entity_revisions",
            _columnsGraphEntityRevisions, _foreignKeysGraphEntityRevisions,
            _indicesGraphEntityRevisions)
        val _existingGraphEntityRevisions: TableInfo = read(connection, "graph_entity_revisions")
        if (!_infoGraphEntityRevisions.equals(_existingGraphEntityRevisions)) {
          return ValidationResult(false, """
              |graph_entity_revisions(com.galdedor.app.core.database.entity.GraphEntityRevisionEntity).
              | Expected:
              |""".trimMargin() + _infoGraphEntityRevisions + """
              |
              | Found:
              |""".trimMargin() + _existingGraphEntityRevisions)
        }
        // graph_heads expects entityId at key position 1 and revision outside the key, which is
        // what allows only one head row per entity.
        val _columnsGraphHeads: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphHeads.put("entityId", TableInfo.Column("entityId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphHeads.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphHeads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The head's composite foreign key is RESTRICT. A head can only point at a stored entity
        // revision, and that revision cannot be deleted while referenced.
        _foreignKeysGraphHeads.add(TableInfo.ForeignKey("graph_entity_revisions", "RESTRICT",
            "NO ACTION", listOf("entityId", "revision"), listOf("entityId", "revision")))
        val _indicesGraphHeads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGraphHeads.add(TableInfo.Index("index_graph_heads_entityId_revision", true,
            listOf("entityId", "revision"), listOf("ASC", "ASC")))
        val _infoGraphHeads: TableInfo = TableInfo("graph_heads", _columnsGraphHeads,
            _foreignKeysGraphHeads, _indicesGraphHeads)
        val _existingGraphHeads: TableInfo = read(connection, "graph_heads")
        if (!_infoGraphHeads.equals(_existingGraphHeads)) {
          return ValidationResult(false, """
              |graph_heads(com.galdedor.app.core.database.entity.GraphHeadEntity).
              | Expected:
              |""".trimMargin() + _infoGraphHeads + """
              |
              | Found:
              |""".trimMargin() + _existingGraphHeads)
        }
        // Edge revisions mirror entity revisions, with the key (edgeId, revision) and no foreign
        // keys.
        val _columnsGraphEdgeRevisions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphEdgeRevisions.put("edgeId", TableInfo.Column("edgeId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("revision", TableInfo.Column("revision", "INTEGER", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("edgeType", TableInfo.Column("edgeType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("fromEntityId", TableInfo.Column("fromEntityId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("toEntityId", TableInfo.Column("toEntityId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("fieldsJson", TableInfo.Column("fieldsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("provenanceStatus",
            TableInfo.Column("provenanceStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeRevisions.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphEdgeRevisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGraphEdgeRevisions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Two separate non-unique indices, one on fromEntityId and one on toEntityId, serve
        // lookups of edges leaving or entering an entity.
        _indicesGraphEdgeRevisions.add(TableInfo.Index("index_graph_edge_revisions_fromEntityId",
            false, listOf("fromEntityId"), listOf("ASC")))
        _indicesGraphEdgeRevisions.add(TableInfo.Index("index_graph_edge_revisions_toEntityId",
            false, listOf("toEntityId"), listOf("ASC")))
        val _infoGraphEdgeRevisions: TableInfo = TableInfo("graph_edge_revisions",
            _columnsGraphEdgeRevisions, _foreignKeysGraphEdgeRevisions, _indicesGraphEdgeRevisions)
        val _existingGraphEdgeRevisions: TableInfo = read(connection, "graph_edge_revisions")
        if (!_infoGraphEdgeRevisions.equals(_existingGraphEdgeRevisions)) {
          return ValidationResult(false, """
              |graph_edge_revisions(com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity).
              | Expected:
              |""".trimMargin() + _infoGraphEdgeRevisions + """
              |
              | Found:
              |""".trimMargin() + _existingGraphEdgeRevisions)
        }
        // graph_edge_heads expects edgeId as the sole key, so each edge has at most one head row.
        val _columnsGraphEdgeHeads: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphEdgeHeads.put("edgeId", TableInfo.Column("edgeId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEdgeHeads.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphEdgeHeads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // As with entity heads, the (edgeId, revision) pair must exist in graph_edge_revisions and
        // is protected by RESTRICT.
        _foreignKeysGraphEdgeHeads.add(TableInfo.ForeignKey("graph_edge_revisions", "RESTRICT",
            "NO ACTION", listOf("edgeId", "revision"), listOf("edgeId", "revision")))
        val _indicesGraphEdgeHeads: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGraphEdgeHeads.add(TableInfo.Index("index_graph_edge_heads_edgeId_revision", true,
            listOf("edgeId", "revision"), listOf("ASC", "ASC")))
        val _infoGraphEdgeHeads: TableInfo = TableInfo("graph_edge_heads", _columnsGraphEdgeHeads,
            _foreignKeysGraphEdgeHeads, _indicesGraphEdgeHeads)
        val _existingGraphEdgeHeads: TableInfo = read(connection, "graph_edge_heads")
        if (!_infoGraphEdgeHeads.equals(_existingGraphEdgeHeads)) {
          return ValidationResult(false, """
              |graph_edge_heads(com.galdedor.app.core.database.entity.GraphEdgeHeadEntity).
              | Expected:
              |""".trimMargin() + _infoGraphEdgeHeads + """
              |
              | Found:
              |""".trimMargin() + _existingGraphEdgeHeads)
        }
        // All four columns form the key in the order entityId, entityRevision, evidenceId, role,
        // matching positions 1 to 4.
        val _columnsGraphEntityEvidence: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphEntityEvidence.put("entityId", TableInfo.Column("entityId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityEvidence.put("entityRevision", TableInfo.Column("entityRevision",
            "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityEvidence.put("evidenceId", TableInfo.Column("evidenceId", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphEntityEvidence.put("role", TableInfo.Column("role", "TEXT", true, 4, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphEntityEvidence: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysGraphEntityEvidence.add(TableInfo.ForeignKey("graph_entity_revisions", "CASCADE",
            "NO ACTION", listOf("entityId", "entityRevision"), listOf("entityId", "revision")))
        // This second key points at evidence_fragments with RESTRICT. A fragment cited by any
        // entity revision cannot be deleted, while the first key lets rows disappear with their
        // revision.
        _foreignKeysGraphEntityEvidence.add(TableInfo.ForeignKey("evidence_fragments", "RESTRICT",
            "NO ACTION", listOf("evidenceId"), listOf("fragmentId")))
        val _indicesGraphEntityEvidence: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGraphEntityEvidence.add(TableInfo.Index("index_graph_entity_evidence_entityId_entityRevision",
            false, listOf("entityId", "entityRevision"), listOf("ASC", "ASC")))
        _indicesGraphEntityEvidence.add(TableInfo.Index("index_graph_entity_evidence_evidenceId",
            false, listOf("evidenceId"), listOf("ASC")))
        val _infoGraphEntityEvidence: TableInfo = TableInfo("graph_entity_evidence",
            _columnsGraphEntityEvidence, _foreignKeysGraphEntityEvidence, _indicesGraphEntityEvidence)
        val _existingGraphEntityEvidence: TableInfo = read(connection, "graph_entity_evidence")
        if (!_infoGraphEntityEvidence.equals(_existingGraphEntityEvidence)) {
          return ValidationResult(false, """
              |graph_entity_evidence(com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity).
              | Expected:
              |""".trimMargin() + _infoGraphEntityEvidence + """
              |
              | Found:
              |""".trimMargin() + _existingGraphEntityEvidence)
        }
        // graph_changes expects twelve columns, of which only revisionBefore and revisionAfter are
        // nullable. decisionId is not-null even though no foreign key backs it.
        val _columnsGraphChanges: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsGraphChanges.put("changeId", TableInfo.Column("changeId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("graphRevision", TableInfo.Column("graphRevision", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("operationType", TableInfo.Column("operationType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("recordId", TableInfo.Column("recordId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("recordType", TableInfo.Column("recordType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("changedFieldNamesJson",
            TableInfo.Column("changedFieldNamesJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("addedEvidenceIdsJson",
            TableInfo.Column("addedEvidenceIdsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("removedEvidenceIdsJson",
            TableInfo.Column("removedEvidenceIdsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("revisionBefore", TableInfo.Column("revisionBefore", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("revisionAfter", TableInfo.Column("revisionAfter", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("decisionId", TableInfo.Column("decisionId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGraphChanges.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGraphChanges: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGraphChanges: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGraphChanges.add(TableInfo.Index("index_graph_changes_graphRevision", false,
            listOf("graphRevision"), listOf("ASC")))
        val _infoGraphChanges: TableInfo = TableInfo("graph_changes", _columnsGraphChanges,
            _foreignKeysGraphChanges, _indicesGraphChanges)
        val _existingGraphChanges: TableInfo = read(connection, "graph_changes")
        if (!_infoGraphChanges.equals(_existingGraphChanges)) {
          return ValidationResult(false, """
              |graph_changes(com.galdedor.app.core.database.entity.GraphChangeEntity).
              | Expected:
              |""".trimMargin() + _infoGraphChanges + """
              |
              | Found:
              |""".trimMargin() + _existingGraphChanges)
        }
        // review_decisions allows null in graphRevisionAfter and userReason. Every other column is
        // not-null.
        val _columnsReviewDecisions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReviewDecisions.put("decisionId", TableInfo.Column("decisionId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("patchId", TableInfo.Column("patchId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("graphRevisionBefore",
            TableInfo.Column("graphRevisionBefore", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("graphRevisionAfter",
            TableInfo.Column("graphRevisionAfter", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("decisionType", TableInfo.Column("decisionType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("selectedOperationIdsJson",
            TableInfo.Column("selectedOperationIdsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("targetRevisionsJson",
            TableInfo.Column("targetRevisionsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("editedFieldNamesJson",
            TableInfo.Column("editedFieldNamesJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("userReason", TableInfo.Column("userReason", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewDecisions.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReviewDecisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Decisions guard their patch with RESTRICT, unlike review_session_patches, which
        // cascades. Both actions must match the SQL exactly.
        _foreignKeysReviewDecisions.add(TableInfo.ForeignKey("draft_patches", "RESTRICT",
            "NO ACTION", listOf("patchId"), listOf("patchId")))
        val _indicesReviewDecisions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReviewDecisions.add(TableInfo.Index("index_review_decisions_patchId", false,
            listOf("patchId"), listOf("ASC")))
        val _infoReviewDecisions: TableInfo = TableInfo("review_decisions",
            _columnsReviewDecisions, _foreignKeysReviewDecisions, _indicesReviewDecisions)
        val _existingReviewDecisions: TableInfo = read(connection, "review_decisions")
        if (!_infoReviewDecisions.equals(_existingReviewDecisions)) {
          return ValidationResult(false, """
              |review_decisions(com.galdedor.app.core.database.entity.ReviewDecisionEntity).
              | Expected:
              |""".trimMargin() + _infoReviewDecisions + """
              |
              | Found:
              |""".trimMargin() + _existingReviewDecisions)
        }
        // review_sessions is the only table where expected columns carry default values. These
        // must match the DEFAULT clauses in the CREATE statement.
        val _columnsReviewSessions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReviewSessions.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("cadence", TableInfo.Column("cadence", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("openedAtEpochMillis",
            TableInfo.Column("openedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("closedAtEpochMillis",
            TableInfo.Column("closedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Defaults are compared as SQL text, so the empty string is written with its quotes and
        // UTC as 'UTC'. A default changed in the CREATE statement must be copied here with the
        // same quoting.
        _columnsReviewSessions.put("periodKey", TableInfo.Column("periodKey", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("timezoneId", TableInfo.Column("timezoneId", "TEXT", true, 0,
            "'UTC'", TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("periodStartEpochMillis",
            TableInfo.Column("periodStartEpochMillis", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("periodEndEpochMillis",
            TableInfo.Column("periodEndEpochMillis", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("retain", TableInfo.Column("retain", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("friction", TableInfo.Column("friction", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessions.put("focus", TableInfo.Column("focus", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReviewSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReviewSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        // A unique index on periodKey, matching the one-session-per-period rule that
        // createAllTables sets up.
        _indicesReviewSessions.add(TableInfo.Index("index_review_sessions_periodKey", true,
            listOf("periodKey"), listOf("ASC")))
        val _infoReviewSessions: TableInfo = TableInfo("review_sessions", _columnsReviewSessions,
            _foreignKeysReviewSessions, _indicesReviewSessions)
        val _existingReviewSessions: TableInfo = read(connection, "review_sessions")
        if (!_infoReviewSessions.equals(_existingReviewSessions)) {
          return ValidationResult(false, """
              |review_sessions(com.galdedor.app.core.database.entity.ReviewSessionEntity).
              | Expected:
              |""".trimMargin() + _infoReviewSessions + """
              |
              | Found:
              |""".trimMargin() + _existingReviewSessions)
        }
        // The join table expects the key (sessionId, patchId) at positions 1 and 2.
        val _columnsReviewSessionPatches: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReviewSessionPatches.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessionPatches.put("patchId", TableInfo.Column("patchId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReviewSessionPatches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReviewSessionPatches.add(TableInfo.ForeignKey("review_sessions", "CASCADE",
            "NO ACTION", listOf("sessionId"), listOf("sessionId")))
        // Both foreign keys of review_session_patches cascade, so the expected set holds one
        // CASCADE entry for review_sessions and one for draft_patches.
        _foreignKeysReviewSessionPatches.add(TableInfo.ForeignKey("draft_patches", "CASCADE",
            "NO ACTION", listOf("patchId"), listOf("patchId")))
        val _indicesReviewSessionPatches: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReviewSessionPatches.add(TableInfo.Index("index_review_session_patches_patchId",
            false, listOf("patchId"), listOf("ASC")))
        val _infoReviewSessionPatches: TableInfo = TableInfo("review_session_patches",
            _columnsReviewSessionPatches, _foreignKeysReviewSessionPatches,
            _indicesReviewSessionPatches)
        val _existingReviewSessionPatches: TableInfo = read(connection, "review_session_patches")
        if (!_infoReviewSessionPatches.equals(_existingReviewSessionPatches)) {
          return ValidationResult(false,
              """
              |review_session_patches(com.galdedor.app.core.database.entity.ReviewSessionPatchEntity).
              | Expected:
              |""".trimMargin() + _infoReviewSessionPatches + """
              |
              | Found:
              |""".trimMargin() + _existingReviewSessionPatches)
        }
        // review_session_evidence expects the key (sessionId, evidenceId) and a single foreign
        // key.
        val _columnsReviewSessionEvidence: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReviewSessionEvidence.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReviewSessionEvidence.put("evidenceId", TableInfo.Column("evidenceId", "TEXT", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReviewSessionEvidence: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Only sessionId is constrained, which matches the SQL. Adding a key on evidenceId would
        // require the same change in createAllTables.
        _foreignKeysReviewSessionEvidence.add(TableInfo.ForeignKey("review_sessions", "CASCADE",
            "NO ACTION", listOf("sessionId"), listOf("sessionId")))
        val _indicesReviewSessionEvidence: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReviewSessionEvidence.add(TableInfo.Index("index_review_session_evidence_evidenceId",
            false, listOf("evidenceId"), listOf("ASC")))
        val _infoReviewSessionEvidence: TableInfo = TableInfo("review_session_evidence",
            _columnsReviewSessionEvidence, _foreignKeysReviewSessionEvidence,
            _indicesReviewSessionEvidence)
        val _existingReviewSessionEvidence: TableInfo = read(connection, "review_session_evidence")
        if (!_infoReviewSessionEvidence.equals(_existingReviewSessionEvidence)) {
          return ValidationResult(false,
              """
              |review_session_evidence(com.galdedor.app.core.database.entity.ReviewSessionEvidenceEntity).
              | Expected:
              |""".trimMargin() + _infoReviewSessionEvidence + """
              |
              | Found:
              |""".trimMargin() + _existingReviewSessionEvidence)
        }
        // Reached only when all 21 comparisons succeed. The null message accompanies a passing
        // result.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that tells observers which tables a write touched. Both maps are empty, so
   * each listed table is watched directly, with no view or shadow-table mapping.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These names must cover every table that DAO queries observe. A table missing from this list
    // would never signal changes to its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "source_documents",
        "source_revisions", "evidence_fragments", "evidence_anchors", "evidence_threads",
        "evidence_comments", "draft_patches", "draft_operations", "draft_operation_dependencies",
        "draft_evidence_links", "graph_revisions", "graph_entity_revisions", "graph_heads",
        "graph_edge_revisions", "graph_edge_heads", "graph_entity_evidence", "graph_changes",
        "review_decisions", "review_sessions", "review_session_patches", "review_session_evidence")
  }

  /**
   * Empties every schema table while keeping the tables themselves, through the base class's clear
   * routine.
   */
  public override fun clearAllTables() {
    // The true argument tells the base class that the schema has foreign keys. Within some
    // parent-child pairs the child is listed first: draft_operation_dependencies before
    // draft_operations, graph_heads before graph_entity_revisions, and graph_edge_heads before
    // graph_edge_revisions.
    super.performClear(true, "source_documents", "source_revisions", "evidence_fragments",
        "evidence_anchors", "evidence_threads", "evidence_comments", "draft_patches",
        "draft_operation_dependencies", "draft_operations", "draft_evidence_links",
        "graph_revisions", "graph_heads", "graph_entity_revisions", "graph_edge_heads",
        "graph_edge_revisions", "graph_entity_evidence", "graph_changes", "review_decisions",
        "review_sessions", "review_session_patches", "review_session_evidence")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, taken from each
   * implementation's getRequiredConverters, so the base class can check that they are registered.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(EvidenceDao::class, EvidenceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GraphDao::class, GraphDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReviewDao::class, ReviewDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class contributes no automatic migrations. Moving an existing
   * file to version 4 depends on migrations given to the database builder or on discarding the old
   * schema.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single lazily built EvidenceDao_Impl and creates it on the first call.
   */
  public override fun evidenceDao(): EvidenceDao = _evidenceDao.value

  /**
   * Returns the shared GraphDao_Impl, built on the first call.
   */
  public override fun graphDao(): GraphDao = _graphDao.value

  /**
   * Returns the shared ReviewDao_Impl, built on the first call and reused by every later caller.
   */
  public override fun reviewDao(): ReviewDao = _reviewDao.value
}
