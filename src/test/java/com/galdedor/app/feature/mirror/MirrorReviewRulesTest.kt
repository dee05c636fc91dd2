/*
 * Checks the mirror review rules. Edits must be valid field JSON, rejected drafts leave the list,
 * and an accepted edit is recorded as an EDIT decision. Selections that miss a dependency, or
 * drafts made against an old graph or target revision, are refused. Each refusal compares a dump
 * of every table before and after, so a refused accept must write nothing. Drafts are seeded
 * straight into the database and accepted either by tapping through the activity or through
 * acceptInMirror, which returns a result code.
 */
package com.galdedor.app.feature.mirror

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.galdedor.app.DraftSpec
import com.galdedor.app.FreshDatabase
import com.galdedor.app.MainActivity
import com.galdedor.app.acceptInMirror
import com.galdedor.app.appDatabase
import com.galdedor.app.saveNote
import com.galdedor.app.seedDraft
import com.galdedor.app.tapIn
import com.galdedor.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MirrorReviewRulesTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    @Config(qualifiers = "h2000dp") // The result chip heads the list: keep it in view.
    fun anInvalidEditIsRefusedARejectLeavesTheListAndAnEditedAcceptIsRecordedAsEdit() {
        val kept = DraftSpec("持续练习")
        val dropped = DraftSpec("早起")
        seedDraft(saveNote("今天又练了一小时琴。"), kept, dropped)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("nav-mirror").performClick()
            // Opens the editor for the kept draft, replaces its fields JSON and saves.
            fun edit(fieldsJson: String) {
                compose.tapIn("screen-mirror", "mirror-edit-${kept.id}")
                compose.onNodeWithTag("mirror-edit-input-${kept.id}").performTextReplacement(fieldsJson)
                compose.tapIn("screen-mirror", "mirror-edit-save-${kept.id}")
            }
            // An empty object is refused as an invalid edit.
            edit("{}")
            compose.waitForText("修改格式无效 · 尚未保存")
            edit("""{"title":"每天练习"}""")
            compose.waitForText("修改已保存 · 等待确认")
            compose.tapIn("screen-mirror", "mirror-reject-${dropped.id}")
            compose.waitForText("已拒绝 · 未写入图谱")
            compose.onNodeWithTag("mirror-operation-${dropped.id}").assertDoesNotExist()
            compose.tapIn("screen-mirror", "mirror-select-${kept.id}")
            compose.tapIn("screen-mirror", "mirror-accept-selection")
            // Accepting the edited draft alone applies revision 1.
            compose.waitForText("已应用 · 新修订 1")
        }
        runBlocking {
            val node = appDatabase.graphDao().getAcceptedGraph().single()
            // The node keeps the edited fields and is marked userEdited.
            assertEquals(listOf("userEdited", """{"title":"每天练习"}"""), listOf(node.provenanceStatus, node.fieldsJson))
            val decision = appDatabase.reviewDao().getDecision(appDatabase.graphDao().getGraphChanges().single().decisionId)!!
            // The decision lists only the changed field name and the one selected operation.
            assertEquals(listOf("EDIT", """["title"]""", """["${kept.id}"]"""),
                listOf(decision.decisionType, decision.editedFieldNamesJson, decision.selectedOperationIdsJson))
        }
    }

    @Test
    fun refusedSelectionsAndStaleDraftsWriteNothingAndAnEdgeJoinsTwoAcceptedNodes() {
        val note = saveNote("今天又练了一小时琴。")
        val practice = DraftSpec("持续练习")
        // The music draft depends on the practice draft, so it cannot be accepted without it.
        val music = DraftSpec("音乐", nodeType = "value", dependsOn = listOf(practice.id))
        seedDraft(note, practice, music)
        // A selection missing an operation it depends on is refused whole.
        var before = everyTable()
        // Accepting music alone is refused, and every table stays unchanged.
        assertEquals("PATCH_DEPENDENCY_SELECTION_INCOMPLETE", compose.acceptInMirror(music))
        assertEquals(before, everyTable())
        assertEquals("APPLIED_REVISION_1", compose.acceptInMirror(practice, music))

        // An edge draft whose fields name the two accepted entity ids, drafted against revision 1.
        val edge = DraftSpec(
            type = "createEdgeDraft", nodeType = null, edgeType = "supports",
            fieldsJson = """{"fromEntityId":"${practice.draftEntityId}","toEntityId":"${music.draftEntityId}"}""",
        )
        // Waiting as 'pending' rather than 'in_review': both are drafts to review.
        seedDraft(note, edge, baseGraphRevision = 1, status = "pending")
        // The edge applies as revision 2 and adds one edge head.
        assertEquals("APPLIED_REVISION_2", compose.acceptInMirror(edge))
        runBlocking {
            assertEquals(1, appDatabase.graphDao().countEdgeHeads())
            // The test expects the first listed change to be the edge's, recorded under the edge
            // entity id with the supports type.
            val change = appDatabase.graphDao().getGraphChanges().first()
            assertEquals(listOf(edge.draftEntityId.toString(), "supports"), listOf(change.recordId, change.recordType))
        }

        // Drafted against an older graph, or against an older revision of their target.
        val late = DraftSpec("迟到")
        val lateDraft = seedDraft(note, late, baseGraphRevision = 1)
        before = everyTable()
        // The graph is at revision 2, so a draft based on revision 1 is stale and is refused
        // without writes.
        assertEquals("PATCH_STALE_GRAPH", compose.acceptInMirror(late))
        assertEquals(before, everyTable())
        // The stale draft is marked withdrawn before the next case.
        runBlocking { appDatabase.reviewDao().updatePatchStatus(lateDraft.toString(), "withdrawn") }
        // Based on the current graph revision 2 but naming target revision 0 of the practice node;
        // the refusal shows that the node has moved past it.
        val revise = DraftSpec(
            "坚持练习", type = "proposeNodeRevision",
            targetEntityId = practice.draftEntityId, targetEntityRevision = 0,
        )
        seedDraft(note, revise, baseGraphRevision = 2)
        before = everyTable()
        assertEquals("PATCH_STALE_TARGET", compose.acceptInMirror(revise))
        assertEquals(before, everyTable())
    }

    /** Every row of every table, as text. */
    private fun everyTable(): Map<String, List<String>> {
        val db = appDatabase.openHelper.readableDatabase
        fun rows(sql: String) = db.query(sql).use { cursor ->
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).joinToString { cursor.getString(it) ?: "null" } else null }.toList()
        }
        // Table names come from sqlite_master, and each name maps to that table's rows.
        return rows("SELECT name FROM sqlite_master WHERE type = 'table'").associateWith { rows("SELECT * FROM `$it`") }
    }
}
