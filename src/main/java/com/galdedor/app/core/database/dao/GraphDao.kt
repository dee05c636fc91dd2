/*
 * Reads and writes a versioned entity graph in Room. Each entity keeps revision rows plus one head
 * row, whose current_graph_revision and status pick the version in force. The accepted-graph
 * queries join heads to revisions and keep only 'accepted_active'. Inserts use ABORT, so a
 * repeated key throws, while the two upsert methods move heads forward. Evidence links are stored
 * per entity revision, and change rows log graph edits in time order.
 */
package com.galdedor.app.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEdgeHeadEntity
import com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity
import com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GraphDao {
    /**
     * Same SQL as getAcceptedGraph, so the two must be edited together or the live view and the
     * one-shot view will differ.
     */
    @Query(
        """
        SELECT r.*
        FROM entity_graph_heads h
        INNER JOIN entity_graph_revisions r
            ON r.entity_id = h.entity_id
            AND r.graph_revision = h.current_graph_revision
        WHERE h.status = 'accepted_active'
        ORDER BY r.entity_type ASC, r.canonical_label ASC, r.entity_id ASC
        """,
    )
    /**
     * Room re-runs the query and emits a new list whenever the tables it reads change.
     */
    fun observeAcceptedGraph(): Flow<List<GraphEntityRevisionEntity>>

    @Query(
        """
        SELECT r.*
        FROM entity_graph_heads h
        INNER JOIN entity_graph_revisions r
            ON r.entity_id = h.entity_id
            AND r.graph_revision = h.current_graph_revision
        WHERE h.status = 'accepted_active'
        ORDER BY r.entity_type ASC, r.canonical_label ASC, r.entity_id ASC
        """,
    )
    suspend fun getAcceptedGraph(): List<GraphEntityRevisionEntity>

    /**
     * Needs the exact pair of entity and revision, and returns null when that revision was never
     * stored.
     */
    @Query("SELECT * FROM entity_graph_revisions WHERE entity_id = :entityId AND graph_revision = :revision LIMIT 1")
    suspend fun getEntityRevision(entityId: String, revision: Long): GraphEntityRevisionEntity?

    @Query("SELECT current_graph_revision FROM entity_graph_heads WHERE entity_id = :entityId LIMIT 1")
    suspend fun getHeadRevision(entityId: String): Long?

    @Query("SELECT * FROM entity_graph_entity_evidence WHERE entity_id = :entityId AND graph_revision = :revision ORDER BY evidence_id ASC")
    suspend fun getEntityEvidence(entityId: String, revision: Long): List<GraphEntityEvidenceEntity>

    /**
     * DISTINCT collapses an entity linked to several of the given ids into one row, so an entity
     * cited by both a and b appears once, not twice. There is no ORDER BY, so the order of the
     * result is not fixed.
     */
    @Query(
        """
        SELECT DISTINCT r.*
        FROM entity_graph_heads h
        INNER JOIN entity_graph_entity_evidence ev
            ON ev.entity_id = h.entity_id
            AND ev.graph_revision = h.current_graph_revision
        INNER JOIN entity_graph_revisions r
            ON r.entity_id = h.entity_id
            AND r.graph_revision = h.current_graph_revision
        WHERE h.status = 'accepted_active'
            AND ev.evidence_id IN (:evidenceIds)
        """,
    )
    /**
     * An empty list expands to IN () and matches nothing, and very long lists can exceed SQLite's
     * bound-variable limit.
     */
    suspend fun getActiveEntitiesForEvidence(evidenceIds: List<String>): List<GraphEntityRevisionEntity>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertGraphRevision(value: GraphRevisionEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEntityRevision(value: GraphEntityRevisionEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEdgeRevision(value: GraphEdgeRevisionEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEntityEvidence(value: GraphEntityEvidenceEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertHead(value: GraphHeadEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEdgeHead(value: GraphEdgeHeadEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertGraphChange(value: GraphChangeEntity)

    /**
     * Updates the row in place when the entity already has a head, and inserts it otherwise.
     */
    @Upsert
    suspend fun upsertHead(value: GraphHeadEntity)

    /**
     * REPLACE deletes a conflicting row and inserts a fresh one, unlike the in-place update of
     * upsertHead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEdgeHead(value: GraphEdgeHeadEntity)

    /**
     * Marks the head deleted instead of removing the row.
     *
     * The row remains, so getHeadRevision still returns its revision. The accepted-graph queries
     * drop it because its status is no longer 'accepted_active'. Returns 0 for an unknown id.
     */
    @Query(
        """
        UPDATE entity_graph_heads
        SET status = 'deleted'
        WHERE entity_id = :entityId
        """,
    )
    /**
     * The UPDATE also counts a row already marked deleted, so a result of 1 does not mean the
     * status changed.
     */
    suspend fun deleteHead(entityId: String): Int

    /**
     * Oldest first, with change_id breaking ties between equal timestamps.
     */
    @Query("SELECT * FROM entity_graph_changes ORDER BY created_at_epoch_millis ASC, change_id ASC")
    suspend fun getGraphChanges(): List<GraphChangeEntity>

    @Query("SELECT COUNT(*) FROM graph_revisions")
    suspend fun countGraphRevisions(): Int

    @Query("SELECT COUNT(*) FROM entity_graph_revisions")
    suspend fun countEntityRevisions(): Int

    @Query("SELECT COUNT(*) FROM entity_graph_edge_revisions")
    suspend fun countEdgeRevisions(): Int

    @Query("SELECT COUNT(*) FROM entity_graph_heads")
    suspend fun countHeads(): Int

    @Query("SELECT COUNT(*) FROM entity_graph_edge_heads")
    suspend fun countEdgeHeads(): Int

    @Query("SELECT COUNT(*) FROM entity_graph_changes")
    suspend fun countGraphChanges(): Int

    /**
     * Takes the highest revision across all entity revisions, not from graph_revisions. Revisions
     * 1 and 3 give 3, and an empty table gives 0 through COALESCE.
     */
    @Query("SELECT COALESCE(MAX(graph_revision), 0) FROM entity_graph_revisions")
    suspend fun currentGraphRevision(): Long

    /**
     * Removes links for these ids across every stored revision, not just the current heads.
     */
    @Query("DELETE FROM entity_graph_entity_evidence WHERE evidence_id IN (:evidenceIds)")
    suspend fun deleteEvidenceLinks(evidenceIds: List<String>): Int
}
