/*
 * Abstract Room database whose only member hands out the ad DAO.
 */
package com.obleno.core.db.internal

import androidx.room.RoomDatabase
import dao.AdDao

internal abstract class OblenoCoreDatabase : RoomDatabase() {
    abstract fun getAdDao(): AdDao
}
