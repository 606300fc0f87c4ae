package com.obleno.interactivead.helper.messages

import android.os.Parcel
import android.os.Parcelable

/** Tells the watch to start, pause, resume or stop its shake detector. */
class WearableMessageShakeToWatch(val detectorName: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(detectorName)
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageShakeToWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageShakeToWatch(source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageShakeToWatch>(size)
        }
    }
}

/** The watch's shake detector's detection or error. */
class WearableMessageShakeFromWatch(val detectorName: String, val errorMessage: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(detectorName)
        dest.writeString(errorMessage)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageShakeFromWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageShakeFromWatch(source.readString() ?: "", source.readString())
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageShakeFromWatch>(size)
        }
    }
}

/** Tells the watch to start, pause, resume or stop its tap-tap detector. */
class WearableMessageTapTapToWatch(val detectorName: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(detectorName)
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageTapTapToWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageTapTapToWatch(source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageTapTapToWatch>(size)
        }
    }
}

/** The watch's tap-tap detector's detection or error. */
class WearableMessageTapTapFromWatch(val detectorName: String, val errorMessage: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(detectorName)
        dest.writeString(errorMessage)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageTapTapFromWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageTapTapFromWatch(source.readString() ?: "", source.readString())
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageTapTapFromWatch>(size)
        }
    }
}

/** Tells the watch to start (with its listening settings), pause, resume or stop speech recognition. */
class WearableMessageSpeechToWatch(
    val detectorName: String,
    val language: String = "",
    val maxListeningMillis: Long = 0L,
    val silenceDuration: Long = -1L,
    val variableListening: Long = 0L,
    val ignoreSilenceDuration: Long = 0L
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(detectorName)
        dest.writeString(language)
        dest.writeLong(maxListeningMillis)
        dest.writeLong(silenceDuration)
        dest.writeLong(variableListening)
        dest.writeLong(ignoreSilenceDuration)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageSpeechToWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageSpeechToWatch(source.readString() ?: "", source.readString() ?: "",
                source.readLong(), source.readLong(), source.readLong(), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageSpeechToWatch>(size)
        }
    }
}

/** What the watch recognised, or its SpeechRecognizer error code. */
class WearableMessageSpeechFromWatch(val detectorName: String, val speechStringList: List<String>?, val errorMessage: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(detectorName)
        dest.writeStringList(speechStringList)
        dest.writeInt(errorMessage)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WearableMessageSpeechFromWatch> {
            override fun createFromParcel(source: Parcel) = WearableMessageSpeechFromWatch(source.readString() ?: "", source.createStringArrayList(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<WearableMessageSpeechFromWatch>(size)
        }
    }
}
