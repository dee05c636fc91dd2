/*
 * Declares the Room database over the evidence, draft, graph and review tables at schema version 4
 * and exposes three DAOs for them. open builds the becoming.db file from the application context
 * and registers every step in BecomingMigrations.ALL, so an older file is upgraded in place.
 * getInstance keeps one shared instance in a volatile companion field, and callers that go through
 * it reuse a single open database.
 */
package com.galdedor.app.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.galdedor.app.core.database.dao.EvidenceDao
import com.galdedor.app.core.database.dao.GraphDao
import com.galdedor.app.core.database.dao.ReviewDao
import com.galdedor.app.core.database.entity.*

@Database(
    entities = [
        SourceDocumentEntity::class,
        SourceRevisionEntity::class,
        EvidenceFragmentEntity::class,
        EvidenceAnchorEntity::class,
        EvidenceThreadEntity::class,
        EvidenceCommentEntity::class,
        DraftPatchEntity::class,
        DraftOperationEntity::class,
        DraftOperationDependencyEntity::class,
        DraftEvidenceLinkEntity::class,
        GraphRevisionEntity::class,
        GraphEntityRevisionEntity::class,
        GraphHeadEntity::class,
        GraphEdgeRevisionEntity::class,
        GraphEdgeHeadEntity::class,
        GraphEntityEvidenceEntity::class,
        GraphChangeEntity::class,
        ReviewDecisionEntity::class,
        ReviewSessionEntity::class,
        ReviewSessionPatchEntity::class,
        ReviewSessionEvidenceEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
/**
 * Instant fields are stored as epoch-millisecond longs through InstantConverters.
 */
@TypeConverters(InstantConverters::class)
abstract class BecomingDatabase : RoomDatabase() {
    abstract fun evidenceDao(): EvidenceDao
    abstract fun graphDao(): GraphDao
    abstract fun reviewDao(): ReviewDao

    companion object {
        /**
         * Each call builds a new database object, and using applicationContext keeps the database
         * from holding a shorter-lived context such as an Activity.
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
