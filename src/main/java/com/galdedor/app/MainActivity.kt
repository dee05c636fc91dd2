/*
 * Hosts the Compose app in a themed, edge-to-edge window and passes it the database and private
 * source store.
 */
package com.galdedor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.galdedor.app.core.database.BecomingDatabase
import com.galdedor.app.core.designsystem.BecomingTheme
import com.galdedor.app.core.files.PrivateSourceStore

class MainActivity : ComponentActivity() {
    /**
     * Lazy, so the database singleton is fetched on first use, once the activity context exists.
     */
    private val database by lazy { BecomingDatabase.getInstance(this) }
    private val sourceStore by lazy { PrivateSourceStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            BecomingTheme { BecomingRuntimeApp(database, sourceStore) }
        }
    }
}
