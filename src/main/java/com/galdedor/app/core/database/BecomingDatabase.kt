package com.galdedor.app.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.galdedor.app.core.database.dao.EvidenceDao
import com.galdedor.app.core.database.dao.GraphDao
import com.galdedor.app.core.database.dao.ReviewDao

/**
 * Raising the version needs a matching Migration in BecomingMigrations.ALL. exportSchema writes
 * each version's schema so migrations can be checked against it.
 */
@Database(
    entities = [
        AccountEntity::class,
        RawImportRecordEntity::class,
        EvidenceEntryEntity::class,
        EvidenceAnchorEntity::class,
        EvidenceCommentEntity::class,
        EvidenceToggleEntity::class,
        ActorEntity::class,
        ConceptEntity::class,
        ConceptAliasEntity::class,
        ConceptEdgeEntity::class,
        ConceptEdgeIntervalEntity::class,
        GraphPatchEntity::class,
        GraphChangeEntity::class,
        AssistantInteractionEntity::class,
        ProposalJobEntity::class,
        ReviewDecisionEntity::class,
        ProposalFeedbackEntity::class,
        ReviewSessionEntity::class,
        ReviewSessionEvidenceEntity::class,
        AiCredentialMetadataEntity::class,
        AiOutboundPayloadEntity::class,
        TrainingConsentEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
@TypeConverters(InstantConverters::class)
abstract class BecomingDatabase : RoomDatabase() {
    abstract fun evidenceDao(): EvidenceDao
    abstract fun graphDao(): GraphDao
    abstract fun reviewDao(): ReviewDao

    companion object {
        /**
         * The application context keeps the database from holding an Activity. Each call opens a
         * new instance, so getInstance is the shared path.
         */
        fun open(context: Context): BecomingDatabase = Room.databaseBuilder(
            context.applicationContext,
            BecomingDatabase::class.java,
            "becoming.db",
        ).addMigrations(*BecomingMigrations.ALL).build()

        @Volatile private var instance: BecomingDatabase? = null

        // Double-checked locking so only one database instance is opened.
        fun getInstance(context: Context): BecomingDatabase =
            instance ?: synchronized(this) { instance ?: open(context).also { instance = it } }
    }
}
