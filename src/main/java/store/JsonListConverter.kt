package store

import com.obleno.core.podcast.internal.rad.db.RadEventDatabase

/**
 * The RAD store the podcast tasks share: the open database (null while closed) and how long, in
 * seconds, sessions and unsent events are kept.
 */
object JsonListConverter {
    @Volatile
    var database: RadEventDatabase? = null

    var retentionCutoff: Long = 7 * 24 * 60 * 60L
}
