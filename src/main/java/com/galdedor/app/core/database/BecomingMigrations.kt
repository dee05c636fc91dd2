/*
 * Upgrades the on-disk schema one version at a time, from 1 up to 4, by running raw SQL on the
 * open connection. The first two steps only add columns with defaults, so existing rows stay valid
 * without being rewritten. The last step also backfills review session periods and rebuilds the
 * session evidence table. Room chains the steps listed in ALL, so a version-1 file runs all three
 * in order.
 */
package com.galdedor.app.core.database

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

object BecomingMigrations {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(connection: SQLiteConnection) {
            // SQLite needs a DEFAULT to add a NOT NULL column, so existing anchors get empty quote
            // and context strings.
            connection.execSQL("ALTER TABLE evidence_anchors ADD COLUMN normalizedQuote TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE evidence_anchors ADD COLUMN prefixContext TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE evidence_anchors ADD COLUMN suffixContext TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE evidence_comments ADD COLUMN patchId TEXT DEFAULT NULL")
        }
    }
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(connection: SQLiteConnection) {
            connection.execSQL("ALTER TABLE graph_changes ADD COLUMN addedEvidenceIdsJson TEXT NOT NULL DEFAULT '[]'")
            connection.execSQL("ALTER TABLE graph_changes ADD COLUMN removedEvidenceIdsJson TEXT NOT NULL DEFAULT '[]'")
            connection.execSQL("ALTER TABLE review_decisions ADD COLUMN targetRevisionsJson TEXT NOT NULL DEFAULT '{}'")
            connection.execSQL("ALTER TABLE review_decisions ADD COLUMN editedFieldNamesJson TEXT NOT NULL DEFAULT '[]'")
            connection.execSQL("ALTER TABLE review_decisions ADD COLUMN userReason TEXT DEFAULT NULL")
        }
    }
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(connection: SQLiteConnection) {
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN periodKey TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN timezoneId TEXT NOT NULL DEFAULT 'UTC'")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN periodStartEpochMillis INTEGER NOT NULL DEFAULT 0")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN periodEndEpochMillis INTEGER NOT NULL DEFAULT 0")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN retain TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN friction TEXT NOT NULL DEFAULT ''")
            connection.execSQL("ALTER TABLE review_sessions ADD COLUMN focus TEXT NOT NULL DEFAULT ''")
            // Gives each old session a distinct periodKey built from its sessionId (session abc
            // becomes legacy|abc), so the unique index created next does not clash on the shared
            // '' default. A session with no close time gets a zero-length period at its open time.
            connection.execSQL("UPDATE review_sessions SET periodKey = 'legacy|' || sessionId, timezoneId = 'UTC', periodStartEpochMillis = openedAtEpochMillis, periodEndEpochMillis = COALESCE(closedAtEpochMillis, openedAtEpochMillis)")
            connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_review_sessions_periodKey ON review_sessions(periodKey)")
            // SQLite cannot add a foreign key to an existing table, so the table is recreated with
            // a composite primary key and cascade on session delete, then filled, swapped in and
            // renamed.
            connection.execSQL("""
                CREATE TABLE IF NOT EXISTS review_session_evidence_new (
                    sessionId TEXT NOT NULL,
                    evidenceId TEXT NOT NULL,
                    PRIMARY KEY(sessionId, evidenceId),
                    FOREIGN KEY(sessionId) REFERENCES review_sessions(sessionId) ON UPDATE NO ACTION ON DELETE CASCADE
                )
            """.trimIndent())
            // If the old table holds the same session and evidence pair twice, this copy hits a
            // primary-key conflict.
            connection.execSQL("INSERT INTO review_session_evidence_new(sessionId, evidenceId) SELECT sessionId, evidenceId FROM review_session_evidence")
            connection.execSQL("DROP TABLE review_session_evidence")
            connection.execSQL("ALTER TABLE review_session_evidence_new RENAME TO review_session_evidence")
            // Supports lookups by evidence, since the primary key leads with sessionId.
            connection.execSQL("CREATE INDEX IF NOT EXISTS index_review_session_evidence_evidenceId ON review_session_evidence(evidenceId)")
        }
    }

    /**
     * Room picks a path from these by their start and end versions, so an upgrade from any older
     * version can reach 4.
     */
    val ALL = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
}
