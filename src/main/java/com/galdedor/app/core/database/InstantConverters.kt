/*
 * Converts between Instant and epoch-millisecond Long so Room can store timestamps, dropping
 * sub-millisecond precision.
 */
package com.galdedor.app.core.database

import androidx.room.TypeConverter
import java.time.Instant

class InstantConverters {
    @TypeConverter fun fromEpochMillis(value: Long): Instant = Instant.ofEpochMilli(value)
    @TypeConverter fun toEpochMillis(value: Instant): Long = value.toEpochMilli()
}
