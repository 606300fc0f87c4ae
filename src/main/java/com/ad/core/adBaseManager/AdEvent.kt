package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.Tracking

/**
 * An event of an ad manager: its type, the ad it is about and extra data.
 */
interface AdEvent {
    val type: Type
    val ad: AdData?
    val extraAdData: Map<String, Any?>?

    sealed class Type {

        sealed class State : Type() {
            object Initialized : State()
            object PreparingForPlay : State()
            object ReadyForPlay : State()
            object DidStartPlaying : State()
            object DidPausePlaying : State()
            object DidResumePlaying : State()
            object WillStartBuffering : State()
            object DidFinishBuffering : State()
            object DidFinishPlaying : State()
            object DidSkip : State()
            object NotUsed : State()
            object Completed : State()
            object AllAdsCompleted : State()
            object FirstAdWillInitialize : State()
            object AdUpdated : State()
            object PlaybackError : State()
            object Unknown : State()

            /**
             * The VAST tracking event a state fires, or null for states that fire none.
             */
            fun toTrackingEvent(): Tracking.EventType? = when (this) {
                DidStartPlaying -> Tracking.EventType.START
                DidPausePlaying -> Tracking.EventType.PAUSE
                DidResumePlaying -> Tracking.EventType.RESUME
                DidSkip -> Tracking.EventType.SKIP
                NotUsed -> Tracking.EventType.NOT_USED
                else -> null
            }

            override fun toString(): String = javaClass.simpleName
        }

        sealed class Position : Type() {
            object Loaded : Position()
            object FirstQuartile : Position()
            object Midpoint : Position()
            object ThirdQuartile : Position()
            object Complete : Position()

            /** A progress offset, as a fraction (0..1) of the ad's duration. */
            class Progress(val position: Double) : Position() {
                override fun equals(other: Any?): Boolean = other is Progress && other.position == position
                override fun hashCode(): Int = position.hashCode()
            }

            fun toTrackingEvent(): Tracking.EventType = when (this) {
                Loaded -> Tracking.EventType.LOADED
                FirstQuartile -> Tracking.EventType.FIRST_QUARTILE
                Midpoint -> Tracking.EventType.MIDPOINT
                ThirdQuartile -> Tracking.EventType.THIRD_QUARTILE
                Complete -> Tracking.EventType.COMPLETE
                is Progress -> Tracking.EventType.PROGRESS
            }

            override fun toString(): String = if (this is Progress) "Progress($position)" else javaClass.simpleName

            companion object {
                fun defaultPositions(): List<Position> = listOf(Loaded, FirstQuartile, Midpoint, ThirdQuartile, Complete)
            }
        }

        sealed class Other : Type() {
            object AdAdded : Other()
            object AdRemoved : Other()
            object EmptyAd : Other()
            object Error : Other()
            object Prepare : Other()
            object VolumeChanged : Other()

            override fun toString(): String = javaClass.simpleName
        }
    }

    enum class ExtraAdDataKeys(val rawValue: String) {
        EVENT_NO_AD_URL_KEY("noAdUrl"),
        EVENT_VOLUME_KEY("volume"),
        EVENT_DELAY_KEY("delay")
    }
}
