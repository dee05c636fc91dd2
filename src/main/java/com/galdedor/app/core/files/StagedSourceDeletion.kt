/*
 * Finishes a staged delete either by deleting the tombstone or by renaming it back to the original
 * file name.
 */
package com.galdedor.app.core.files

import java.io.File

class StagedSourceDeletion(
    private val target: File,
    private val tombstone: File,
    private val staged: Boolean
) {
    fun commit(): Boolean = !staged || !tombstone.exists() || tombstone.delete()

    fun rollback(): Boolean =
        if (!staged || !tombstone.exists()) {
            true
        } else if (target.exists() && !target.delete()) {
            false
        } else {
            tombstone.renameTo(target)
        }
}
