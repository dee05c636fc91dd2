/*
 * Adapts GraphPatchWritePort to the app database by sending entity, edge, head, graph-revision and
 * change calls to GraphDao, and patch-status and review-decision calls to ReviewDao. Every member
 * except updatePatchStatus passes its arguments straight to one DAO method and returns that
 * method's result. The class keeps no state beyond the two DAOs. It opens no transaction itself,
 * so any atomicity across these writes has to come from whoever calls them.
 */
package com.galdedor.app.core.review

import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.dao.GraphDao
import com.galdedor.app.core.database.dao.ReviewDao
import com.galdedor.app.core.database.entity.GraphChangeEntity
import com.galdedor.app.core.database.entity.GraphEdgeHeadEntity
import com.galdedor.app.core.database.entity.GraphEdgeRevisionEntity
import com.galdedor.app.core.database.entity.GraphEntityEvidenceEntity
import com.galdedor.app.core.database.entity.GraphEntityRevisionEntity
import com.galdedor.app.core.database.entity.GraphHeadEntity
import com.galdedor.app.core.database.entity.GraphRevisionEntity
import com.galdedor.app.core.database.entity.ReviewDecisionEntity

class RoomGraphPatchWritePort(database: BecomingDatabase) : GraphPatchWritePort {
    /**
     * Both DAOs are taken once from the same database instance at construction and reused by every
     * call.
     */
    private val graphDao = database.graphDao()
    private val reviewDao = database.reviewDao()

    override suspend fun currentGraphRevision(): Long = graphDao.currentGraphRevision()
    override suspend fun patchStatus(patchId: String): String? = reviewDao.getPatchStatus(patchId)
    override suspend fun entityHeadRevision(entityId: String): Long? = graphDao.getHeadRevision(entityId)
    override suspend fun entityRevision(entityId: String, revision: Long): GraphEntityRevisionEntity? =
        graphDao.getEntityRevision(entityId, revision)

    override suspend fun entityEvidence(entityId: String, revision: Long): List<GraphEntityEvidenceEntity> =
        graphDao.getEntityEvidence(entityId, revision)

    /**
     * The insert and upsert members return whatever the DAO method returns, because their types
     * are inferred from the delegation.
     */
    override suspend fun insertEntityRevision(value: GraphEntityRevisionEntity) = graphDao.insertEntityRevision(value)
    override suspend fun insertEntityEvidence(value: GraphEntityEvidenceEntity) = graphDao.insertEntityEvidence(value)
    override suspend fun insertEdgeRevision(value: GraphEdgeRevisionEntity) = graphDao.insertEdgeRevision(value)
    override suspend fun upsertEntityHead(value: GraphHeadEntity) = graphDao.upsertHead(value)
    override suspend fun upsertEdgeHead(value: GraphEdgeHeadEntity) = graphDao.upsertEdgeHead(value)
    override suspend fun insertReviewDecision(value: ReviewDecisionEntity) = reviewDao.insertDecision(value)
    override suspend fun insertGraphRevision(value: GraphRevisionEntity) = graphDao.insertGraphRevision(value)
    override suspend fun insertGraphChange(value: GraphChangeEntity) = graphDao.insertGraphChange(value)
    override suspend fun updatePatchStatus(patchId: String, status: String) {
        // Exactly one row must change. A count of 0, for example when no patch row matched, makes
        // check throw IllegalStateException with this message.
        check(reviewDao.updatePatchStatus(patchId, status) == 1) { "Patch status update failed" }
    }
}
