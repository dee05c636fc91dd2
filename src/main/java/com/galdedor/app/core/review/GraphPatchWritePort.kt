/*
 * Declares the reads and writes a graph patch write needs: current graph and entity head
 * revisions, stored entity revisions with their evidence, patch status, and inserts or upserts for
 * revisions, heads, the review decision, the graph revision and graph changes. Every member
 * suspends, so callers must run inside a coroutine. onStageCompleted receives a
 * GraphPatchWriteStage and is the only member with a body.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEdgeHeadEntity
import com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity
import com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity
import com.galdedor.app.core.database.entity.ReviewDecisionEntity

internal interface GraphPatchWritePort {
    suspend fun currentGraphRevision(): Long
    suspend fun entityHeadRevision(entityId: String): Long?
    suspend fun entityRevision(entityId: String, revision: Long): GraphEntityRevisionEntity?
    suspend fun entityEvidence(entityId: String, revision: Long): List<GraphEntityEvidenceEntity>
    suspend fun patchStatus(patchId: String): String?
    suspend fun updatePatchStatus(patchId: String, status: String)
    suspend fun insertEntityRevision(value: GraphEntityRevisionEntity)
    suspend fun insertEntityEvidence(value: GraphEntityEvidenceEntity)
    suspend fun insertEdgeRevision(value: GraphEdgeRevisionEntity)
    suspend fun upsertEntityHead(value: GraphHeadEntity)
    suspend fun upsertEdgeHead(value: GraphEdgeHeadEntity)
    suspend fun insertReviewDecision(value: ReviewDecisionEntity)
    suspend fun insertGraphRevision(value: GraphRevisionEntity)
    suspend fun insertGraphChange(value: GraphChangeEntity)
    /**
     * Defaults to doing nothing, so implementations override it only when they need to observe
     * stages.
     */
    suspend fun onStageCompleted(stage: GraphPatchWriteStage) = Unit
}
