package com.galdedor.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.database.entity.DraftEvidenceLinkEntity
import com.galdedor.app.core.database.entity.DraftOperationDependencyEntity
import com.galdedor.app.core.database.entity.DraftOperationEntity
import com.galdedor.app.core.database.entity.DraftPatchEntity
import com.galdedor.app.core.evidence.ManualEvidenceRepository
import com.galdedor.app.core.evidence.SavedManualEvidence
import com.galdedor.app.core.files.PrivateSourceStore
import com.galdedor.app.feature.mirror.MirrorReviewViewModel
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

internal val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** The database the app itself opens (MainActivity's getInstance). */
internal val appDatabase: BecomingDatabase get() = BecomingDatabase.getInstance(appContext)

/**
 * Robolectric keeps the app's static fields from test to test, but gives each test a new data
 * folder: this closes and forgets the app's database singleton around each test, so every test
 * starts on a fresh local database. Put it before the compose rule (order 0).
 */
class FreshDatabase : ExternalResource() {
    override fun before() = forget()
    override fun after() = forget()

    private fun forget() {
        val field = BecomingDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as BecomingDatabase?)?.close()
        field.set(null, null)
    }
}

/** Every text the screen shows, dialogs included, in the semantics tree's order. */
internal fun ComposeTestRule.screenText(): List<String> =
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { it.texts() }

private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        children.flatMap { it.texts() }

/** Waits until [text] shows; the app's reads run on Room's threads, which compose does not track. */
internal fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) = try {
    waitUntil(timeoutMillis) { screenText().any { text in it } }
} catch (error: ComposeTimeoutException) {
    throw AssertionError("\"$text\" never showed; the screen shows ${screenText()}", error)
}

/**
 * Waits for the [screen] tag (it shows once the screen has loaded), scrolls its list to the node
 * tagged [tag] (a lazy list composes only what is in view) and taps that node.
 */
internal fun ComposeTestRule.tapIn(screen: String, tag: String) {
    waitUntil(10_000) { onAllNodesWithTag(screen).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag(screen).performScrollToNode(hasTestTag(tag))
    onNodeWithTag(tag).performClick()
}

/** Saves a note through the app's own repository, as Home's "留下一段此刻" does. */
internal fun saveNote(text: String): SavedManualEvidence =
    runBlocking { ManualEvidenceRepository(appDatabase, PrivateSourceStore(appContext)).save(text) }

/** One operation of a seeded draft; the defaults make a new capability node titled [title]. */
internal data class DraftSpec(
    val title: String = "持续练习",
    val id: UUID = UUID.randomUUID(),
    val type: String = "createNodeDraft",
    val draftEntityId: UUID? = UUID.randomUUID(),
    val nodeType: String? = "capability",
    val edgeType: String? = null,
    val targetEntityId: UUID? = null,
    val targetEntityRevision: Long? = null,
    val fieldsJson: String = """{"title":"$title"}""",
    val dependsOn: List<UUID> = emptyList(),
)

/**
 * Writes a draft graph patch waiting for review through the app's own ReviewDao, each operation
 * supported by [evidence]; returns the patch id.
 */
internal fun seedDraft(
    evidence: SavedManualEvidence,
    vararg operations: DraftSpec,
    baseGraphRevision: Long = 0,
    status: String = "in_review",
): UUID = runBlocking {
    val dao = appDatabase.reviewDao()
    val patchId = UUID.randomUUID()
    dao.insertPatch(
        DraftPatchEntity(
            patchId.toString(), UUID.randomUUID().toString(), "draft-graph-patch/v1", baseGraphRevision,
            """["${evidence.contentSha256}"]""", status, System.currentTimeMillis(),
        ),
    )
    operations.forEachIndexed { ordinal, op ->
        dao.insertOperation(
            DraftOperationEntity(
                op.id.toString(), patchId.toString(), ordinal, op.type, op.draftEntityId?.toString(), op.nodeType,
                op.edgeType, op.targetEntityId?.toString(), op.targetEntityRevision, op.fieldsJson, 0.8,
                "来自本地证据", "test-generator/1", "pending",
            ),
        )
        dao.insertEvidenceLink(DraftEvidenceLinkEntity(op.id.toString(), evidence.fragmentId.toString(), "supporting"))
    }
    operations.forEach { op ->
        op.dependsOn.forEach { dao.insertDependency(DraftOperationDependencyEntity(op.id.toString(), it.toString())) }
    }
    patchId
}

/**
 * Accepts [operations] of the newest waiting draft through Mirror's own view model, as its accept
 * button does; returns the result code it shows.
 */
internal fun ComposeTestRule.acceptInMirror(vararg operations: DraftSpec): String {
    val mirror = MirrorReviewViewModel(appDatabase)
    // With no activity, nothing else runs the main looper, where the view model's work resumes.
    waitUntil(10_000) { ShadowLooper.idleMainLooper().let { !mirror.state.value.loading } }
    mirror.accept(operations.map { it.id.toString() }.toSet())
    waitUntil(10_000) { ShadowLooper.idleMainLooper().let { mirror.state.value.resultCode != null } }
    return mirror.state.value.resultCode!!
}
