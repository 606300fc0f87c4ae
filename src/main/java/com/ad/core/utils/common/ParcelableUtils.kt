/*
 * Converts a Parcelable to bytes through an obtained Parcel and back, rewinding before reading.
 * The Parcel returned by the one-argument unmarshall stays open for the caller to read and
 * recycle.
 */
package com.ad.core.utils.common

import android.os.Parcel
import android.os.Parcelable

object ParcelableUtils {
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    fun unmarshall(bytes: ByteArray): Parcel {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        return parcel
    }

    fun <T : Parcelable> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        return creator.createFromParcel(unmarshall(bytes))
    }
}
