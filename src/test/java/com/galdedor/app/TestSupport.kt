package com.galdedor.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.galdedor.app.core.database.BecomingDatabase
import org.junit.rules.ExternalResource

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
