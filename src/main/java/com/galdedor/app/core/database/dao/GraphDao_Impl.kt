/*
 * Stores and reads a revisioned graph in SQLite through Room. Entities and edges keep immutable
 * revision rows, while head rows point each entity or edge at its current revision. Graph
 * revisions, change records and entity-to-evidence links are appended alongside them. Every write
 * method runs its statement inside a Room write transaction, and every read runs on a read-only
 * connection; one method returns a Flow that re-queries whenever the head or entity-revision
 * tables change. The DAO never combines multi-step work itself, so callers order inserts and head
 * moves and wrap them in their own transaction when several steps must succeed together.
 */
package com.galdedor.app.core.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEdgeHeadEntity
import com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity
import com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements GraphDao over one RoomDatabase. The constructor builds one insert adapter per table
 * plus two upsert adapters for the head tables, and every method reuses them. Each query method
 * prepares a SQLiteStatement on the connection Room lends it, binds arguments with 1-based
 * indexes, steps through rows, and closes the statement in a finally block.
 */
@Suppress("UNCHECKED_CAST", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName")
public class GraphDao_Impl(
    __db: RoomDatabase,
) : GraphDao {
    /**
     * Database handle passed to performSuspending and createFlow. Those helpers pick the
     * connection and transaction mode for every call.
     */
    private val db: RoomDatabase

    /**
     * Appends one row to graph_entity_revisions; because it uses OR ABORT, a duplicate key throws
     * instead of replacing the stored revision.
     */
    private val __insertAdapterOfGraphEntityRevisionEntity: EntityInsertAdapter<GraphEntityRevisionEntity>

    /**
     * Plain insert of a head row; fails on conflict, unlike __upsertAdapterOfGraphHeadEntity,
     * which moves an existing head.
     */
    private val __insertAdapterOfGraphHeadEntity: EntityInsertAdapter<GraphHeadEntity>

    /**
     * Appends one edge revision row; a conflicting key aborts the statement and throws.
     */
    private val __insertAdapterOfGraphEdgeRevisionEntity: EntityInsertAdapter<GraphEdgeRevisionEntity>

    /**
     * Plain insert of an edge head; an existing head for the same edgeId makes it throw.
     */
    private val __insertAdapterOfGraphEdgeHeadEntity: EntityInsertAdapter<GraphEdgeHeadEntity>

    /**
     * Adds one link between an entity revision and an evidence id with a role.
     */
    private val __insertAdapterOfGraphEntityEvidenceEntity: EntityInsertAdapter<GraphEntityEvidenceEntity>

    /**
     * Appends one graph_revisions row, writing NULL for a missing previous revision or decision
     * id.
     */
    private val __insertAdapterOfGraphRevisionEntity: EntityInsertAdapter<GraphRevisionEntity>

    /**
     * Appends one graph_changes row describing a single record change within a graph revision.
     */
    private val __insertAdapterOfGraphChangeEntity: EntityInsertAdapter<GraphChangeEntity>

    /**
     * Insert-or-update for graph_heads: Room first tries the INSERT, and on a unique-constraint
     * conflict runs the UPDATE keyed by entityId instead.
     */
    private val __upsertAdapterOfGraphHeadEntity: EntityUpsertAdapter<GraphHeadEntity>

    /**
     * Insert-or-update for graph_edge_heads, keyed by edgeId in the same insert-then-update way.
     */
    private val __upsertAdapterOfGraphEdgeHeadEntity: EntityUpsertAdapter<GraphEdgeHeadEntity>
    /**
     * Builds every adapter once, so each DAO call only binds values to a statement it already
     * holds.
     */
    init {
        this.db = __db
        // Each bind call must use the same positions as the column list in createQuery. Swapping
        // two bindText lines would write one text column's value into another without any error.
        this.__insertAdapterOfGraphEntityRevisionEntity = object : EntityInsertAdapter<GraphEntityRevisionEntity>() {
            // OR ABORT undoes only this statement on a constraint violation and raises an
            // exception. The surrounding transaction is left for the caller to roll back or
            // continue.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_entity_revisions` (`entityId`,`revision`,`nodeType`,`fieldsJson`,`provenanceStatus`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?)"

            // Positions 1–6 follow the column list above: text for ids, type, JSON and status, and
            // long for revision and creation time.
            protected override fun bind(statement: SQLiteStatement, entity: GraphEntityRevisionEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.revision)
                statement.bindText(3, entity.nodeType)
                statement.bindText(4, entity.fieldsJson)
                statement.bindText(5, entity.provenanceStatus)
                statement.bindLong(6, entity.createdAtEpochMillis)
            }
        }
        // Used by insertHead, which expects no head for the entity yet. Moving an existing head
        // goes through upsertHead.
        this.__insertAdapterOfGraphHeadEntity = object : EntityInsertAdapter<GraphHeadEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_heads` (`entityId`,`revision`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphHeadEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.revision)
            }
        }
        // Edge revisions also record both endpoint entity ids. Positions 4 and 5 must stay
        // fromEntityId then toEntityId to keep the edge's direction.
        this.__insertAdapterOfGraphEdgeRevisionEntity = object : EntityInsertAdapter<GraphEdgeRevisionEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_edge_revisions` (`edgeId`,`revision`,`edgeType`,`fromEntityId`,`toEntityId`,`fieldsJson`,`provenanceStatus`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphEdgeRevisionEntity) {
                statement.bindText(1, entity.edgeId)
                statement.bindLong(2, entity.revision)
                statement.bindText(3, entity.edgeType)
                statement.bindText(4, entity.fromEntityId)
                statement.bindText(5, entity.toEntityId)
                statement.bindText(6, entity.fieldsJson)
                statement.bindText(7, entity.provenanceStatus)
                statement.bindLong(8, entity.createdAtEpochMillis)
            }
        }
        // Used by insertEdgeHead; a second head for the same edgeId raises a constraint error.
        this.__insertAdapterOfGraphEdgeHeadEntity = object : EntityInsertAdapter<GraphEdgeHeadEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_edge_heads` (`edgeId`,`revision`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphEdgeHeadEntity) {
                statement.bindText(1, entity.edgeId)
                statement.bindLong(2, entity.revision)
            }
        }
        // The link is keyed on both entityId and entityRevision, so evidence belongs to one
        // specific revision, not to every revision of the entity.
        this.__insertAdapterOfGraphEntityEvidenceEntity = object : EntityInsertAdapter<GraphEntityEvidenceEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_entity_evidence` (`entityId`,`entityRevision`,`evidenceId`,`role`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphEntityEvidenceEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.entityRevision)
                statement.bindText(3, entity.evidenceId)
                statement.bindText(4, entity.role)
            }
        }
        // Two of the four columns are nullable, so their bind steps branch between bindNull and a
        // typed bind.
        this.__insertAdapterOfGraphRevisionEntity = object : EntityInsertAdapter<GraphRevisionEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_revisions` (`graphRevision`,`previousGraphRevision`,`createdAtEpochMillis`,`decisionId`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphRevisionEntity) {
                statement.bindLong(1, entity.graphRevision)
                // The nullable value is copied into a local so a single read drives both the null
                // check and the bind.
                val _tmpPreviousGraphRevision: Long? = entity.previousGraphRevision
                if (_tmpPreviousGraphRevision == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, _tmpPreviousGraphRevision)
                }
                statement.bindLong(3, entity.createdAtEpochMillis)
                // A null decision id is stored as SQL NULL here. The decisionId column of
                // graph_changes is bound as non-null text.
                val _tmpDecisionId: String? = entity.decisionId
                if (_tmpDecisionId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpDecisionId)
                }
            }
        }
        // Twelve columns; only revisionBefore and revisionAfter are nullable, so a change record
        // may lack either side.
        this.__insertAdapterOfGraphChangeEntity = object : EntityInsertAdapter<GraphChangeEntity>() {
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `graph_changes` (`changeId`,`graphRevision`,`operationType`,`recordId`,`recordType`,`changedFieldNamesJson`,`addedEvidenceIdsJson`,`removedEvidenceIdsJson`,`revisionBefore`,`revisionAfter`,`decisionId`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphChangeEntity) {
                statement.bindText(1, entity.changeId)
                statement.bindLong(2, entity.graphRevision)
                statement.bindText(3, entity.operationType)
                statement.bindText(4, entity.recordId)
                statement.bindText(5, entity.recordType)
                statement.bindText(6, entity.changedFieldNamesJson)
                statement.bindText(7, entity.addedEvidenceIdsJson)
                statement.bindText(8, entity.removedEvidenceIdsJson)
                // A null revisionBefore or revisionAfter goes in as SQL NULL, and getGraphChanges
                // reads NULL back as null through isNull.
                val _tmpRevisionBefore: Long? = entity.revisionBefore
                if (_tmpRevisionBefore == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpRevisionBefore)
                }
                val _tmpRevisionAfter: Long? = entity.revisionAfter
                if (_tmpRevisionAfter == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpRevisionAfter)
                }
                // Bound with bindText directly, so this column always receives a non-null string.
                statement.bindText(11, entity.decisionId)
                statement.bindLong(12, entity.createdAtEpochMillis)
            }
        }
        // The INSERT half has no conflict clause, so a duplicate key raises the constraint error
        // that makes the upsert fall back to the UPDATE half.
        this.__upsertAdapterOfGraphHeadEntity = EntityUpsertAdapter<GraphHeadEntity>(object : EntityInsertAdapter<GraphHeadEntity>() {
            protected override fun createQuery(): String = "INSERT INTO `graph_heads` (`entityId`,`revision`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphHeadEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.revision)
            }
        }, object : EntityDeleteOrUpdateAdapter<GraphHeadEntity>() {
            // The UPDATE writes entityId back to the same value and only changes revision. For
            // example, with a head (e1, 2), upserting (e1, 3) fails the insert, then sets e1's
            // revision to 3.
            protected override fun createQuery(): String = "UPDATE `graph_heads` SET `entityId` = ?,`revision` = ? WHERE `entityId` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: GraphHeadEntity) {
                statement.bindText(1, entity.entityId)
                statement.bindLong(2, entity.revision)
                // Position 3 fills the WHERE clause, so the row matched is the one whose entityId
                // equals the entity being upserted.
                statement.bindText(3, entity.entityId)
            }
        })
        // Same insert-then-update pairing as the entity head upsert, applied to graph_edge_heads.
        this.__upsertAdapterOfGraphEdgeHeadEntity = EntityUpsertAdapter<GraphEdgeHeadEntity>(object : EntityInsertAdapter<GraphEdgeHeadEntity>() {
            protected override fun createQuery(): String = "INSERT INTO `graph_edge_heads` (`edgeId`,`revision`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: GraphEdgeHeadEntity) {
                statement.bindText(1, entity.edgeId)
                statement.bindLong(2, entity.revision)
            }
        }, object : EntityDeleteOrUpdateAdapter<GraphEdgeHeadEntity>() {
            // Rebinds edgeId to itself and updates revision. For example, head (x, 1) upserted as
            // (x, 4) ends as (x, 4).
            protected override fun createQuery(): String = "UPDATE `graph_edge_heads` SET `edgeId` = ?,`revision` = ? WHERE `edgeId` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: GraphEdgeHeadEntity) {
                statement.bindText(1, entity.edgeId)
                statement.bindLong(2, entity.revision)
                statement.bindText(3, entity.edgeId)
            }
        })
    }

    /**
     * performSuspending with read-only false and transaction true runs the single insert in its
     * own write transaction. A constraint failure propagates as an exception to the caller.
     */
    public override suspend fun insertEntityRevision(value: GraphEntityRevisionEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphEntityRevisionEntity.insert(_connection, value)
    }

    /**
     * Fails if the entity already has a head. Use upsertHead to advance an existing one.
     */
    public override suspend fun insertHead(value: GraphHeadEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphHeadEntity.insert(_connection, value)
    }

    public override suspend fun insertEdgeRevision(value: GraphEdgeRevisionEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphEdgeRevisionEntity.insert(_connection, value)
    }

    /**
     * Fails if the edge already has a head. Use upsertEdgeHead to advance it.
     */
    public override suspend fun insertEdgeHead(value: GraphEdgeHeadEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphEdgeHeadEntity.insert(_connection, value)
    }

    public override suspend fun insertEntityEvidence(value: GraphEntityEvidenceEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphEntityEvidenceEntity.insert(_connection, value)
    }

    /**
     * Only inserts the graph revision row. Computing the next number, for example from
     * currentGraphRevision, is left to the caller.
     */
    public override suspend fun insertGraphRevision(value: GraphRevisionEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphRevisionEntity.insert(_connection, value)
    }

    /**
     * A duplicate changeId or any other constraint violation aborts the insert and throws.
     */
    public override suspend fun insertGraphChange(value: GraphChangeEntity): Unit = performSuspending(db, false, true) { _connection ->
        __insertAdapterOfGraphChangeEntity.insert(_connection, value)
    }

    /**
     * Creates the head when absent, or moves it to value.revision when present. The adapter inside
     * one write transaction handles both cases.
     */
    public override suspend fun upsertHead(value: GraphHeadEntity): Unit = performSuspending(db, false, true) { _connection ->
        __upsertAdapterOfGraphHeadEntity.upsert(_connection, value)
    }

    /**
     * Creates or moves an edge head in one write transaction, like upsertHead.
     */
    public override suspend fun upsertEdgeHead(value: GraphEdgeHeadEntity): Unit = performSuspending(db, false, true) { _connection ->
        __upsertAdapterOfGraphEdgeHeadEntity.upsert(_connection, value)
    }

    /**
     * Returns the highest stored graph revision, or 0 when graph_revisions is empty.
     */
    public override suspend fun currentGraphRevision(): Long {
        // MAX over an empty table is NULL, and COALESCE turns it into 0. So an empty table yields
        // 0, and a table holding revisions 1, 2 and 5 yields 5.
        val _sql: String = "SELECT COALESCE(MAX(graphRevision), 0) FROM graph_revisions"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Long
                // The aggregate returns one row; the else branch gives 0 if stepping finds none.
                if (_stmt.step()) {
                    _result = _stmt.getLong(0)
                } else {
                    _result = 0L
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads an entity's current head revision; null means no head row exists.
     */
    public override suspend fun getHeadRevision(entityId: String): Long? {
        val _sql: String = "SELECT revision FROM graph_heads WHERE entityId = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, entityId)
                val _result: Long?
                if (_stmt.step()) {
                    // The isNull check covers a NULL revision column, so the caller gets null for
                    // a NULL value as well as for a missing head.
                    if (_stmt.isNull(0)) {
                        _result = null
                    } else {
                        _result = _stmt.getLong(0)
                    }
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
     * Looks up one exact revision by entityId and revision number; returns null if that pair has
     * no row.
     */
    public override suspend fun getEntityRevision(entityId: String, revision: Long): GraphEntityRevisionEntity? {
        val _sql: String = "SELECT * FROM graph_entity_revisions WHERE entityId = ? AND revision = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, entityId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, revision)
                // Columns are found by name in the SELECT * result, so a change in table column
                // order does not shift the mapping. A missing column throws here before any row is
                // read.
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
                val _columnIndexOfNodeType: Int = getColumnIndexOrThrow(_stmt, "nodeType")
                val _columnIndexOfFieldsJson: Int = getColumnIndexOrThrow(_stmt, "fieldsJson")
                val _columnIndexOfProvenanceStatus: Int = getColumnIndexOrThrow(_stmt, "provenanceStatus")
                val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
                val _result: GraphEntityRevisionEntity?
                if (_stmt.step()) {
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpRevision: Long
                    _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
                    val _tmpNodeType: String
                    _tmpNodeType = _stmt.getText(_columnIndexOfNodeType)
                    val _tmpFieldsJson: String
                    _tmpFieldsJson = _stmt.getText(_columnIndexOfFieldsJson)
                    val _tmpProvenanceStatus: String
                    _tmpProvenanceStatus = _stmt.getText(_columnIndexOfProvenanceStatus)
                    val _tmpCreatedAtEpochMillis: Long
                    _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
                    _result = GraphEntityRevisionEntity(_tmpEntityId, _tmpRevision, _tmpNodeType, _tmpFieldsJson, _tmpProvenanceStatus,
                        _tmpCreatedAtEpochMillis)
                } else {
                    // No matching row gives null rather than an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every evidence link of one entity revision, in the order SQLite yields them. An
     * empty list means the revision has no links.
     */
    public override suspend fun getEntityEvidence(entityId: String, revision: Long): List<GraphEntityEvidenceEntity> {
        val _sql: String = "SELECT * FROM graph_entity_evidence WHERE entityId = ? AND entityRevision = ?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, entityId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, revision)
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfEntityRevision: Int = getColumnIndexOrThrow(_stmt, "entityRevision")
                val _columnIndexOfEvidenceId: Int = getColumnIndexOrThrow(_stmt, "evidenceId")
                val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
                // The loop adds one object per row; with no rows the empty list is returned.
                val _result: MutableList<GraphEntityEvidenceEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: GraphEntityEvidenceEntity
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpEntityRevision: Long
                    _tmpEntityRevision = _stmt.getLong(_columnIndexOfEntityRevision)
                    val _tmpEvidenceId: String
                    _tmpEvidenceId = _stmt.getText(_columnIndexOfEvidenceId)
                    val _tmpRole: String
                    _tmpRole = _stmt.getText(_columnIndexOfRole)
                    _item = GraphEntityEvidenceEntity(_tmpEntityId, _tmpEntityRevision, _tmpEvidenceId, _tmpRole)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits the accepted graph again each time Room reports a change to graph_heads or
     * graph_entity_revisions. Each emission is a fresh list built by re-running the whole query.
     */
    public override fun observeAcceptedGraph(): Flow<List<GraphEntityRevisionEntity>> {
        // The join keeps only the revision each head points to. With revisions e1@1..e1@3 and head
        // (e1, 3), only e1@3 appears, and only if its provenanceStatus is one of the four listed.
        // Rows come sorted by entityId.
        val _sql: String = """
        |
        |        SELECT revision.* FROM graph_heads AS head
        |        INNER JOIN graph_entity_revisions AS revision
        |          ON revision.entityId = head.entityId AND revision.revision = head.revision
        |        WHERE revision.provenanceStatus IN ('accepted', 'userEdited', 'userAuthored', 'unsupported')
        |        ORDER BY revision.entityId
        |        
        """.trimMargin()
        // The table array tells Room which invalidations trigger a re-query. A write to any other
        // table, graph_entity_evidence for instance, does not emit.
        return createFlow(db, false, arrayOf("graph_heads", "graph_entity_revisions")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
                val _columnIndexOfNodeType: Int = getColumnIndexOrThrow(_stmt, "nodeType")
                val _columnIndexOfFieldsJson: Int = getColumnIndexOrThrow(_stmt, "fieldsJson")
                val _columnIndexOfProvenanceStatus: Int = getColumnIndexOrThrow(_stmt, "provenanceStatus")
                val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
                val _result: MutableList<GraphEntityRevisionEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: GraphEntityRevisionEntity
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpRevision: Long
                    _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
                    val _tmpNodeType: String
                    _tmpNodeType = _stmt.getText(_columnIndexOfNodeType)
                    val _tmpFieldsJson: String
                    _tmpFieldsJson = _stmt.getText(_columnIndexOfFieldsJson)
                    val _tmpProvenanceStatus: String
                    _tmpProvenanceStatus = _stmt.getText(_columnIndexOfProvenanceStatus)
                    val _tmpCreatedAtEpochMillis: Long
                    _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
                    _item = GraphEntityRevisionEntity(_tmpEntityId, _tmpRevision, _tmpNodeType, _tmpFieldsJson, _tmpProvenanceStatus,
                        _tmpCreatedAtEpochMillis)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same query and row mapping as observeAcceptedGraph, but read once as a suspend call instead
     * of observed.
     */
    public override suspend fun getAcceptedGraph(): List<GraphEntityRevisionEntity> {
        val _sql: String = """
        |
        |        SELECT revision.* FROM graph_heads AS head
        |        INNER JOIN graph_entity_revisions AS revision
        |          ON revision.entityId = head.entityId AND revision.revision = head.revision
        |        WHERE revision.provenanceStatus IN ('accepted', 'userEdited', 'userAuthored', 'unsupported')
        |        ORDER BY revision.entityId
        |        
        """.trimMargin()
        // Runs read-only without a transaction, so the result reflects the tables at the moment of
        // the single query.
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
                val _columnIndexOfNodeType: Int = getColumnIndexOrThrow(_stmt, "nodeType")
                val _columnIndexOfFieldsJson: Int = getColumnIndexOrThrow(_stmt, "fieldsJson")
                val _columnIndexOfProvenanceStatus: Int = getColumnIndexOrThrow(_stmt, "provenanceStatus")
                val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
                val _result: MutableList<GraphEntityRevisionEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: GraphEntityRevisionEntity
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpRevision: Long
                    _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
                    val _tmpNodeType: String
                    _tmpNodeType = _stmt.getText(_columnIndexOfNodeType)
                    val _tmpFieldsJson: String
                    _tmpFieldsJson = _stmt.getText(_columnIndexOfFieldsJson)
                    val _tmpProvenanceStatus: String
                    _tmpProvenanceStatus = _stmt.getText(_columnIndexOfProvenanceStatus)
                    val _tmpCreatedAtEpochMillis: Long
                    _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
                    _item = GraphEntityRevisionEntity(_tmpEntityId, _tmpRevision, _tmpNodeType, _tmpFieldsJson, _tmpProvenanceStatus,
                        _tmpCreatedAtEpochMillis)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts head rows, which amounts to the number of entities that currently have a head.
     */
    public override suspend fun countHeads(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_heads"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    // COUNT(*) arrives as a long and is narrowed with toInt.
                    _result = _stmt.getLong(0).toInt()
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
     * Counts every stored entity revision, including those no head points to.
     */
    public override suspend fun countEntityRevisions(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_entity_revisions"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Counts every stored edge revision row.
     */
    public override suspend fun countEdgeRevisions(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_edge_revisions"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Counts edge head rows; each edge with a current revision has one.
     */
    public override suspend fun countEdgeHeads(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_edge_heads"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Counts graph_revisions rows. This equals currentGraphRevision only if revisions were
     * numbered without gaps.
     */
    public override suspend fun countGraphRevisions(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_revisions"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Counts every recorded change row across all graph revisions.
     */
    public override suspend fun countGraphChanges(): Int {
        val _sql: String = "SELECT COUNT(*) FROM graph_changes"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Returns the full change log; the whole table is read into memory at once.
     */
    public override suspend fun getGraphChanges(): List<GraphChangeEntity> {
        // Newest graph revision first; within one revision, newest createdAtEpochMillis first;
        // equal times are ordered by changeId ascending, so the order is deterministic.
        val _sql: String = "SELECT * FROM graph_changes ORDER BY graphRevision DESC, createdAtEpochMillis DESC, changeId"
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfChangeId: Int = getColumnIndexOrThrow(_stmt, "changeId")
                val _columnIndexOfGraphRevision: Int = getColumnIndexOrThrow(_stmt, "graphRevision")
                val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
                val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "recordId")
                val _columnIndexOfRecordType: Int = getColumnIndexOrThrow(_stmt, "recordType")
                val _columnIndexOfChangedFieldNamesJson: Int = getColumnIndexOrThrow(_stmt, "changedFieldNamesJson")
                val _columnIndexOfAddedEvidenceIdsJson: Int = getColumnIndexOrThrow(_stmt, "addedEvidenceIdsJson")
                val _columnIndexOfRemovedEvidenceIdsJson: Int = getColumnIndexOrThrow(_stmt, "removedEvidenceIdsJson")
                val _columnIndexOfRevisionBefore: Int = getColumnIndexOrThrow(_stmt, "revisionBefore")
                val _columnIndexOfRevisionAfter: Int = getColumnIndexOrThrow(_stmt, "revisionAfter")
                val _columnIndexOfDecisionId: Int = getColumnIndexOrThrow(_stmt, "decisionId")
                val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
                val _result: MutableList<GraphChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: GraphChangeEntity
                    val _tmpChangeId: String
                    _tmpChangeId = _stmt.getText(_columnIndexOfChangeId)
                    val _tmpGraphRevision: Long
                    _tmpGraphRevision = _stmt.getLong(_columnIndexOfGraphRevision)
                    val _tmpOperationType: String
                    _tmpOperationType = _stmt.getText(_columnIndexOfOperationType)
                    val _tmpRecordId: String
                    _tmpRecordId = _stmt.getText(_columnIndexOfRecordId)
                    val _tmpRecordType: String
                    _tmpRecordType = _stmt.getText(_columnIndexOfRecordType)
                    val _tmpChangedFieldNamesJson: String
                    _tmpChangedFieldNamesJson = _stmt.getText(_columnIndexOfChangedFieldNamesJson)
                    val _tmpAddedEvidenceIdsJson: String
                    _tmpAddedEvidenceIdsJson = _stmt.getText(_columnIndexOfAddedEvidenceIdsJson)
                    val _tmpRemovedEvidenceIdsJson: String
                    _tmpRemovedEvidenceIdsJson = _stmt.getText(_columnIndexOfRemovedEvidenceIdsJson)
                    // NULL stays null instead of turning into 0, which keeps a missing before or
                    // after revision distinct from revision 0.
                    val _tmpRevisionBefore: Long?
                    if (_stmt.isNull(_columnIndexOfRevisionBefore)) {
                        _tmpRevisionBefore = null
                    } else {
                        _tmpRevisionBefore = _stmt.getLong(_columnIndexOfRevisionBefore)
                    }
                    val _tmpRevisionAfter: Long?
                    if (_stmt.isNull(_columnIndexOfRevisionAfter)) {
                        _tmpRevisionAfter = null
                    } else {
                        _tmpRevisionAfter = _stmt.getLong(_columnIndexOfRevisionAfter)
                    }
                    // Read with getText, not isNull, matching the non-null decisionId the insert
                    // adapter binds.
                    val _tmpDecisionId: String
                    _tmpDecisionId = _stmt.getText(_columnIndexOfDecisionId)
                    val _tmpCreatedAtEpochMillis: Long
                    _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
                    _item = GraphChangeEntity(_tmpChangeId, _tmpGraphRevision, _tmpOperationType, _tmpRecordId, _tmpRecordType,
                        _tmpChangedFieldNamesJson, _tmpAddedEvidenceIdsJson, _tmpRemovedEvidenceIdsJson, _tmpRevisionBefore, _tmpRevisionAfter,
                        _tmpDecisionId, _tmpCreatedAtEpochMillis)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the current revisions of entities whose head revision is linked to any of the given
     * evidence ids. Links on older revisions do not count, because the second join matches the
     * head revision only.
     */
    public override suspend fun getActiveEntitiesForEvidence(evidenceIds: List<String>): List<GraphEntityRevisionEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("\n")
        // DISTINCT collapses repeats. If evidence ids a and b both link to e1@2, the join yields
        // two rows for e1@2 and DISTINCT returns one.
        _stringBuilder.append("        SELECT DISTINCT revision.* FROM graph_heads AS head")
        _stringBuilder.append("\n")
        _stringBuilder.append("        INNER JOIN graph_entity_revisions AS revision")
        _stringBuilder.append("\n")
        _stringBuilder.append("          ON revision.entityId = head.entityId AND revision.revision = head.revision")
        _stringBuilder.append("\n")
        _stringBuilder.append("        INNER JOIN graph_entity_evidence AS evidence")
        _stringBuilder.append("\n")
        // Matches links by both entity id and revision, so evidence attached only to e1@1 does not
        // pull in e1 when its head is at 2.
        _stringBuilder.append("          ON evidence.entityId = revision.entityId AND evidence.entityRevision = revision.revision")
        _stringBuilder.append("\n")
        _stringBuilder.append("        WHERE evidence.evidenceId IN (")
        // The IN list needs one placeholder per id, so the SQL text depends on the list size and
        // is built per call.
        val _inputSize: Int = evidenceIds.size
        // Writes comma-separated question marks; for three ids the clause becomes IN (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ORDER BY revision.entityId")
        _stringBuilder.append("\n")
        _stringBuilder.append("        ")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds the ids in list order at positions 1..n, matching the placeholders
                // appended above.
                for (_item: String in evidenceIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
                val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
                val _columnIndexOfNodeType: Int = getColumnIndexOrThrow(_stmt, "nodeType")
                val _columnIndexOfFieldsJson: Int = getColumnIndexOrThrow(_stmt, "fieldsJson")
                val _columnIndexOfProvenanceStatus: Int = getColumnIndexOrThrow(_stmt, "provenanceStatus")
                val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMillis")
                val _result: MutableList<GraphEntityRevisionEntity> = mutableListOf()
                while (_stmt.step()) {
                    // The row variable is named _item_1 so it does not clash with _item, the loop
                    // variable of the binding loop above.
                    val _item_1: GraphEntityRevisionEntity
                    val _tmpEntityId: String
                    _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
                    val _tmpRevision: Long
                    _tmpRevision = _stmt.getLong(_columnIndexOfRevision)
                    val _tmpNodeType: String
                    _tmpNodeType = _stmt.getText(_columnIndexOfNodeType)
                    val _tmpFieldsJson: String
                    _tmpFieldsJson = _stmt.getText(_columnIndexOfFieldsJson)
                    val _tmpProvenanceStatus: String
                    _tmpProvenanceStatus = _stmt.getText(_columnIndexOfProvenanceStatus)
                    val _tmpCreatedAtEpochMillis: Long
                    _tmpCreatedAtEpochMillis = _stmt.getLong(_columnIndexOfCreatedAtEpochMillis)
                    _item_1 = GraphEntityRevisionEntity(_tmpEntityId, _tmpRevision, _tmpNodeType, _tmpFieldsJson, _tmpProvenanceStatus,
                        _tmpCreatedAtEpochMillis)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every evidence link whose evidenceId is in the list, across all entities and
     * revisions, and returns how many rows were removed.
     */
    public override suspend fun deleteEvidenceLinks(evidenceIds: List<String>): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM graph_entity_evidence WHERE evidenceId IN (")
        val _inputSize: Int = evidenceIds.size
        // One placeholder per id. For ids [a, b] the statement is DELETE ... IN (?,?), with a at 1
        // and b at 2.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                for (_item: String in evidenceIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A DELETE produces no rows, so a single step runs it to completion.
                _stmt.step()
                // Returns SQLite's count of rows changed by the last statement on this connection,
                // which is the DELETE just run, read before the transaction ends.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes an entity's head row and returns 1 if one was deleted, or 0 if the entity had no
     * head. Its revision rows stay in graph_entity_revisions.
     */
    public override suspend fun deleteHead(entityId: String): Int {
        val _sql: String = "DELETE FROM graph_heads WHERE entityId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, entityId)
                _stmt.step()
                // The changed-row count comes from this connection's last statement, so 0 signals
                // that no head existed for entityId.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Room uses getRequiredConverters to learn which type converters this DAO needs.
     */
    public companion object {
        /**
         * Empty, because every column here is bound and read as plain text or long, so no
         * converter is involved.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
