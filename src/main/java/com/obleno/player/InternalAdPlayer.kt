/*
 * Wraps an ExoPlayer instance as an AdPlayer that plays a queue of ad creatives and turns
 * ExoPlayer playback, load and metadata callbacks into AdPlayer.Listener events. Each queued URL
 * is held twice, as an Asset in assets and as a source in the ConcatenatingMediaSource, at the
 * same index, and playingIndex marks the entry being played. load replaces the whole queue when
 * enqueueing is off, while enqueue inserts at an index and prepares the player only when the first
 * source arrives. When cacheAssetsHint is set, URLs are also downloaded through CacheManager,
 * progressive media is read from its cache, and downloads are released as tracks are left.
 */
package com.obleno.player

import android.net.Uri
import android.view.Surface
import cache.CacheManager
import com.obleno.common.AdPlayer
import com.obleno.common.CommonContext
import com.obleno.common.Utils
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registers itself in init as the player and analytics listener, and passes itself to
 * CacheManager.cacheAsset as the download listener, so all status changes arrive through the
 * callbacks below.
 */
class InternalAdPlayer : AdPlayer, Player.Listener, AnalyticsListener, CacheManager.DownloadListener {

    /**
     * Equality and hash include the mutable state fields, so two assets with the same URL compare
     * equal only while they are in the same states.
     */
    class Asset(var urlString: String, var assetState: AssetState) {
        /**
         * Moves only forward: NONE to LOADING in onLoadStarted, then LOADING to LOADING_FINISHED
         * in finishLoadingAsset. This lets onLoading and onLoadingFinished each fire at most once
         * per asset.
         */
        var lastLoadingCallbackSent = LastLoadingCallbackSent.NONE

        override fun equals(other: Any?): Boolean =
            this === other ||
                other is Asset && urlString == other.urlString && assetState == other.assetState && lastLoadingCallbackSent == other.lastLoadingCallbackSent

        override fun hashCode(): Int {
            var result = urlString.hashCode()
            result = 31 * result + assetState.hashCode()
            result = 31 * result + lastLoadingCallbackSent.hashCode()
            return result
        }

        override fun toString(): String =
            "Asset(urlString=$urlString, assetState=$assetState, lastLoadingCallbackSent=$lastLoadingCallbackSent)"
    }

    /**
     * INITIALIZED at creation, then set by onLoadStarted, finishLoadingAsset, onLoadError and
     * onLoadCanceled.
     */
    enum class AssetState {
        INITIALIZED, LOADING, COMPLETED, FAILED, CANCELED
    }

    enum class LastLoadingCallbackSent {
        NONE, LOADING, LOADING_FINISHED
    }

    override val name = "InternalAdPlayer"
    override val version = "1.1.0"
    /**
     * Read when a source is created, so changing it later does not rebuild sources already queued;
     * it also gates cache removal in dequeue and download release in play and
     * onPositionDiscontinuity.
     */
    override var cacheAssetsHint = true
    override val playerCapabilities: List<PlayerCapabilities> = listOf(
        PlayerCapabilities.SKIP,
        PlayerCapabilities.MUTE,
        PlayerCapabilities.FULLSCREEN
    )
    /**
     * When true, load does nothing and enqueue builds the queue; when false, enqueue only starts
     * caching. It also decides whether loading callbacks carry an index or null, and whether
     * failed sources bump trackOffset.
     */
    override var enqueueEnabledHint = true
    override val isBufferingWhilePaused = true

    override var duration: Double? = null

    /**
     * Driven mainly by onPlayerStateChanged; seekToTrackEnd, onDownloadFailed and onPlayerError
     * also set FINISHED or FAILED.
     */
    private var status = AdPlayer.Status.INITIALIZED
    /**
     * Weak references keep the player from holding listeners alive; cleared references are skipped
     * by get() and purged on add and remove.
     */
    private var listeners = ConcurrentLinkedQueue<WeakReference<AdPlayer.Listener>>()
    private val assets = CopyOnWriteArrayList<Asset>()
    /**
     * -1 while nothing is queued; enqueue, dequeue and onPositionDiscontinuity shift it to follow
     * the playing entry.
     */
    private var playingIndex = -1
    /**
     * Set before a programmatic seek or first prepare so the buffering that follows is not
     * reported; cleared when the player becomes READY after that buffering.
     */
    private var seekPending = false
    /**
     * Counts sources removed by onLoadError while enqueueing; assets keeps the failed entry, so
     * this is added to ExoPlayer window indices. Example: assets A, B, C; B fails at window 1, so
     * trackOffset becomes 1 and C, now window 1, maps to asset 2.
     */
    private var trackOffset = 0
    /**
     * Only read by playerState to report FULLSCREEN.
     */
    private var videoState: AdVideoState? = null

    /**
     * CommonContext.context must be set before construction, or the non-null assertion throws.
     */
    private val player = SimpleExoPlayer.Builder(CommonContext.context!!).build()
    /**
     * The same instance stays attached to the player after setMediaSource, so later add and remove
     * calls change the live playlist.
     */
    private val mediaSources = ConcatenatingMediaSource()

    /**
     * Registering here means callbacks are received from construction on, including for the first
     * prepare.
     */
    init {
        player.addListener(this)
        player.addAnalyticsListener(this)
    }

    override fun status(): AdPlayer.Status = status

    override fun toString(): String = "InternalAdPlayer (name = InternalAdPlayer, version = 1.1.0)"

    override val currentTime: Double
        get() {
        // Position is in milliseconds; 2500 becomes 2.5 seconds.
        val pos = player.currentPosition
        return pos.toDouble() / 1_000
    }

    override var volume: Float
        get() = player.volume
        set(volume) {
            player.volume = volume
        }

    override val playerState: List<PlayerState>
        get() {
        // The result always holds exactly one of FOREGROUND or BACKGROUND; MUTED only when volume
        // is exactly 0.
        val states: MutableList<PlayerState> = mutableListOf()
        if (videoState == AdVideoState.FULLSCREEN) {
            states.add(PlayerState.FULLSCREEN)
        }
        if (player.volume == 0f) {
            states.add(PlayerState.MUTED)
        }
        if (CommonContext.isInForeground) {
            states.add(PlayerState.FOREGROUND)
        } else {
            states.add(PlayerState.BACKGROUND)
        }
        return states
    }

    /**
     * Clears the player and all queue bookkeeping but keeps listeners; duration becomes null so
     * the next READY reads it again.
     */
    override fun reset() {
        player.run {
            stop()
            clearMediaItems()
            // Left false so a later prepare does not start playback unless a caller sets it.
            playWhenReady = false
        }
        status = AdPlayer.Status.INITIALIZED
        duration = null
        mediaSources.clear()
        assets.clear()
        playingIndex = -1
        seekPending = false
        trackOffset = 0
    }

    override fun load(creativeUrlString: String) {
        if (!enqueueEnabledHint) {
            // The previous playWhenReady survives reset, so a playing player starts the new
            // creative at once.
            val isPlaying = player.playWhenReady
            reset()
            player.playWhenReady = isPlaying
            assets.add(Asset(creativeUrlString, AssetState.INITIALIZED))
            val mediaSource = createMediaSource(creativeUrlString)
            mediaSources.addMediaSource(mediaSource)
            playingIndex = 0
            // The new creative's first buffering is then not reported as onBuffering.
            seekPending = true
            player.setMediaSource(mediaSources)
            player.prepare()
        }
    }

    override fun enqueue(creativeUrlString: String, index: Int) {
        // Caching starts whatever enqueueEnabledHint is, and raw resources are never cached.
        if (cacheAssetsHint) {
            if (!creativeUrlString.startsWith("rawresource://", true)) {
                CacheManager.cacheAsset(creativeUrlString, this)
            }
        }
        if (enqueueEnabledHint) {
            // index may equal assets.size to append; any other out-of-range index is ignored
            // without error.
            if (index >= 0 && index <= assets.size) {
                assets.add(index, Asset(creativeUrlString, AssetState.INITIALIZED))
                val mediaSource = createMediaSource(creativeUrlString)
                mediaSources.addMediaSource(index, mediaSource)
                // An insert at or before the playing entry shifts it; e.g. playingIndex 2 and
                // insert at 1 gives 3. With playingIndex -1 nothing shifts.
                if (playingIndex >= index) {
                    playingIndex++
                }
                // Only the first source sets and prepares the playlist; later inserts reach the
                // player through the already attached ConcatenatingMediaSource. After reset the
                // count starts again from zero.
                if (mediaSources.size == 1) {
                    playingIndex = 0
                    seekPending = true
                    player.setMediaSource(mediaSources)
                    player.prepare()
                }
            }
        }
    }

    override fun dequeue(index: Int) {
        // The URL is read from the media source at the same index, which relies on assets and
        // mediaSources staying aligned.
        if (index >= 0 && index < assets.size) {
            if (cacheAssetsHint) {
                val mediaSource = mediaSources.getMediaSource(index)
                val urlString = mediaSource.mediaItem.mediaId
                if (!urlString.startsWith("rawresource://", true)) {
                    CacheManager.cache.removeResource(urlString)
                    CacheManager.listenersByUrl[urlString]?.clear()
                }
            }
            assets.removeAt(index)
            mediaSources.removeMediaSource(index)
            // Removing at or before the playing entry, including the playing entry itself, moves
            // playingIndex back one; e.g. playing 2 and removing 0 gives 1.
            if (playingIndex >= index) {
                playingIndex--
            }
        }
    }

    /**
     * Seconds become milliseconds, e.g. 3.25 gives 3250, within the current window; seekPending is
     * cleared again if the seek throws.
     */
    override fun seekTo(time: Double) {
        try {
            seekPending = true
            player.seekTo(player.currentWindowIndex, (time * 1_000).toLong())
        } catch (e: Exception) {
            seekPending = false
        }
    }

    /**
     * Seeks to the start of the next window; success is reported through onPositionDiscontinuity.
     * If the seek throws, the queue is treated as finished and listeners get onSeekToTrackEnd
     * once.
     */
    override fun seekToTrackEnd() {
        try {
            seekPending = true
            val currentIndex = playingIndex
            player.seekTo(currentIndex + 1, 0)
        } catch (e: Exception) {
            seekPending = false
            if (status != AdPlayer.Status.FINISHED) {
                status = AdPlayer.Status.FINISHED
                listeners.forEach {
                    it.get()?.onSeekToTrackEnd(playingIndex)
                }
            }
        }
    }

    override fun pause() {
        // The PAUSED status and onPause follow later from onPlayerStateChanged.
        player.playWhenReady = false
    }

    override fun play() {
        // With caching on, every current download is released through CacheManager before playback
        // starts.
        if (cacheAssetsHint) {
            CacheManager.downloadManager?.let {
                it.currentDownloads?.let { downloads ->
                    for (task in downloads) {
                        CacheManager.releaseDownload(task.request.id)
                        task.request.uri.toString()
                        task.percentDownloaded
                    }
                }
            }
        }
        // PLAYING and onPlay or onResume follow from onPlayerStateChanged.
        player.playWhenReady = true
    }

    override fun setVideoSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override fun clearVideoSurface(surface: Surface) {
        player.clearVideoSurface(surface)
    }

    // CacheManager.DownloadListener
    override fun onDownloadFailed(url: String, error: Error) {
        // Any download failure marks the whole player FAILED, not one asset; the URL is used when
        // the error has no localized message.
        status = AdPlayer.Status.FAILED
        listeners.forEach {
            it.get()?.onError(error.localizedMessage ?: "Download Failed for $url")
        }
    }

    // Player.Listener
    override fun onPlayerError(error: PlaybackException) {
        // The message embeds the stack trace as text.
        status = AdPlayer.Status.FAILED
        val message = "Something went wrong with obleno ad player: ${Utils.printStackTraceInString(error)}"
        listeners.forEach {
            it.get()?.onError(message)
        }
    }

    /**
     * Scans every format's metadata for TextInformationFrames described as RAD. Each match sends
     * its own onMetadata with one item, so several tracks carrying the frame give several
     * callbacks.
     */
    override fun onTracksChanged(tracks: Tracks) {
        for (trackGroup in tracks.groups) {
            for (formatIndex in 0 until trackGroup.length) {
                val format = trackGroup.getTrackFormat(formatIndex)
                format.metadata?.let { metadata ->
                    for (idx in 0 until metadata.length()) {
                        val entry = metadata[idx]
                        if (entry is TextInformationFrame) {
                            val list: MutableList<AdPlayer.MetadataItem> = ArrayList()
                            if (entry.description == "RAD") {
                                list.add(AdPlayer.MetadataItem("RAD", entry.value))
                                listeners.forEach {
                                    it.get()?.onMetadata(list)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                status = AdPlayer.Status.INITIALIZED
            }

            Player.STATE_BUFFERING -> {
                // Buffering before anything is queued is ignored.
                if (playingIndex >= 0) {
                    status = AdPlayer.Status.BUFFERING
                    // Buffering caused by a seek or the first prepare is not reported.
                    if (!seekPending) {
                        listeners.forEach {
                            it.get()?.onBuffering()
                        }
                    }
                }
            }

            Player.STATE_READY -> {
                // Read once per creative in milliseconds, e.g. 15000 gives 15.0; reset and
                // onPositionDiscontinuity refresh it.
                if (duration == null) {
                    duration = player.duration.toDouble() / 1_000
                }

                // When a seek was pending, its flag is consumed here instead of sending
                // onBufferingFinished.
                if (status == AdPlayer.Status.BUFFERING) {
                    status = AdPlayer.Status.BUFFERING_FINISHED
                    if (seekPending) {
                        seekPending = false
                    } else {
                        listeners.forEach {
                            it.get()?.onBufferingFinished()
                        }
                    }
                }

                // Any earlier status other than PAUSED, including BUFFERING_FINISHED after a stall
                // mid-play, takes the onPlay branch and also finishes the playing asset's loading.
                if (playWhenReady) {
                    if (status != AdPlayer.Status.PLAYING) {
                        val oldStatus = status
                        status = AdPlayer.Status.PLAYING
                        if (oldStatus == AdPlayer.Status.PAUSED) {
                            listeners.forEach {
                                it.get()?.onResume()
                            }
                        } else {
                            // load finished
                            finishLoadingAsset(playingIndex)
                            listeners.forEach {
                                it.get()?.onPlay()
                            }
                        }
                    }
                } else if (status == AdPlayer.Status.PLAYING) {
                    // A pause is reported only when the player was PLAYING.
                    status = AdPlayer.Status.PAUSED
                    listeners.forEach {
                        it.get()?.onPause()
                    }
                }
            }

            Player.STATE_ENDED -> {
                // Clearing playWhenReady makes ExoPlayer report ENDED again with playWhenReady
                // false; that second call sets FINISHED and sends onEnded once.
                if (playWhenReady) {
                    player.playWhenReady = false
                } else if (status != AdPlayer.Status.FINISHED) {
                    status = AdPlayer.Status.FINISHED
                    listeners.forEach {
                        it.get()?.onEnded()
                    }
                }
            }
        }
    }

    override fun onVolumeChanged(volume: Float) {
        listeners.forEach {
            it.get()?.onVolumeChanged(volume)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        listeners.forEach {
            // Passes this so a listener shared by several players can tell which one changed size.
            it.get()?.onVideoSizeChanged(this, videoSize.width, videoSize.height)
        }
    }

    override fun addListener(listener: AdPlayer.Listener) {
        purgeClearedListeners()
        // Duplicates by equals are ignored, so each listener is held once.
        if (!listeners.any { it.get() == listener }) {
            listeners.add(WeakReference(listener))
        }
    }

    override fun removeListener(listener: AdPlayer.Listener) {
        purgeClearedListeners()
        // Only the first match is removed, which is enough because addListener keeps at most one.
        listeners.firstOrNull { it.get() == listener }?.let {
            listeners.remove(it)
        }
    }

    override fun setVideoState(state: AdVideoState?) {
        videoState = state
    }

    /**
     * Out-of-range indices are ignored. The asset always becomes COMPLETED, but onLoadingFinished
     * fires only when onLoading was sent before, and the index is null when not enqueueing.
     */
    private fun finishLoadingAsset(index: Int) {
        if (index < 0 || index >= assets.size) {
            return
        }
        val asset = assets[index]
        asset.assetState = AssetState.COMPLETED
        if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.LOADING) {
            asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING_FINISHED
            val ind = if (enqueueEnabledHint) index else null
            listeners.forEach { listener ->
                listener.get()?.onLoadingFinished(ind)
            }
        }
    }

    // AnalyticsListener
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // The window index is checked against assets.size and then shifted by trackOffset to find
        // the asset. onLoading fires only on the first load of an asset.
        eventTime.windowIndex.takeIf { it >= 0 && it < assets.size }?.let { index ->
            val asset = assets[index + trackOffset]
            asset.assetState = AssetState.LOADING
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.NONE) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING
                val ind = if (enqueueEnabledHint) index + trackOffset else null
                listeners.forEach { listener ->
                    listener.get()?.onLoading(ind)
                }
            }
        }
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // trackOffset maps the window to its asset; finishLoadingAsset drops indices outside
        // assets, such as -1.
        finishLoadingAsset(eventTime.windowIndex + trackOffset)
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Marks the mapped asset FAILED, then removes the window's source only when its URL equals
        // the failing load URI; a failure on any other URI leaves the source in place.
        eventTime.windowIndex.takeIf { it >= 0 && it < assets.size }?.let { index ->
            assets.getOrNull(index + trackOffset)?.assetState = AssetState.FAILED
            if (index >= 0 && index < mediaSources.size) {
                val mediaSource = mediaSources.getMediaSource(index)
                if (mediaSource.mediaItem.mediaId == loadEventInfo.uri.toString()) {
                    mediaSources.removeMediaSource(index)
                    if (enqueueEnabledHint) {
                        // assets keeps the failed entry, so later window indices need one more
                        // step of offset.
                        trackOffset++
                    }
                }
            }

            // Listeners are told in every case, but status is not changed here.
            val message =
                "ExoPlayer failed to load media: ${loadEventInfo.uri} with ${error.message}"

            listeners.forEach {
                it.get()?.onError(message)
            }
        }
    }

    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Uses the raw window index, without trackOffset.
        eventTime.windowIndex.takeIf { it >= 0 && it < assets.size }?.let { index ->
            assets[index].assetState = AssetState.CANCELED
        }
    }

    /**
     * On an automatic move to the next track or on a seek to another track, playingIndex advances
     * and the duration is read again. The cached download of the track just left is then released.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        // Set when a track has been left, so its download can be released below.
        var cached = false
        when (reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                // ExoPlayer moved on by itself; e.g. playingIndex 0 becomes 1 and the new track's
                // duration is read.
                playingIndex++
                duration = player.duration.toDouble() / 1_000
                listeners.forEach {
                    it.get()?.onTrackChanged(playingIndex)
                }
                cached = true
            }

            // A seek that lands in another window is reported with the old index, then
            // playingIndex advances one, matching seekToTrackEnd's seek to the next window.
            Player.DISCONTINUITY_REASON_SEEK -> if (player.currentWindowIndex != playingIndex) {
                listeners.forEach {
                    it.get()?.onSeekToTrackEnd(playingIndex)
                }
                playingIndex++
                duration = player.duration.toDouble() / 1_000
                cached = true
            }
        }

        // Releases the download of the track just left; e.g. playingIndex 1 releases source 0's
        // URL. The range check skips indices outside the playlist.
        if (cacheAssetsHint && cached && playingIndex - 1 in 0 until mediaSources.size) {
            val mediaSource = mediaSources.getMediaSource(playingIndex - 1)
            val urlString = mediaSource.mediaItem.mediaId
            CacheManager.releaseDownload(urlString)
        }
    }

    private fun createMediaSource(url: String): MediaSource {
        val uri = Uri.parse(url)
        // The type is inferred without the query, so a URL ending in .m3u8 followed by a query is
        // still seen as HLS.
        val urlWithoutQueryParams = Uri.parse(url).buildUpon()
            .clearQuery()
            .build()
        val mediaItem = MediaItem.Builder()
            .setMediaId(url)
            .setUri(uri)
            .build()
        if (url.startsWith("rawresource://", true)) {
            return ProgressiveMediaSource.Factory(
                DataSource.Factory { RawResourceDataSource(CommonContext.context!!) },
                DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
            ).createMediaSource(mediaItem)
        }
        if (url.startsWith("file:///", true)) {
            return ProgressiveMediaSource.Factory(
                DataSource.Factory { FileDataSource() },
                DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
            ).createMediaSource(mediaItem)
        }
        // One HTTP factory with the default user agent serves both the streaming and the
        // progressive cases.
        val mediaSourceFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(Utils.getDefaultUserAgent())
        }
        // DASH, SmoothStreaming and HLS sources never read through the cache, even with
        // cacheAssetsHint set.
        return when (Util.inferContentType(urlWithoutQueryParams)) {
            C.TYPE_DASH -> {
                DashMediaSource.Factory(mediaSourceFactory)
                    .createMediaSource(mediaItem)
            }

            C.TYPE_SS -> {
                SsMediaSource.Factory(mediaSourceFactory)
                    .createMediaSource(mediaItem)
            }

            C.TYPE_HLS -> {
                HlsMediaSource.Factory(mediaSourceFactory)
                    .createMediaSource(mediaItem)
            }

            else -> {
                // Constant bitrate seeking lets files without a seek table still be seeked by
                // estimating positions.
                val extractorsFactory = DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
                // FLAG_BLOCK_ON_CACHE makes a read wait while a cache span is locked rather than
                // going to the network.
                if (cacheAssetsHint) {
                    // Read-only cache: assets are written to it by CacheManager's downloads
                    val cacheDataSourceFactory = CacheDataSource.Factory()
                        .setUpstreamDataSourceFactory(mediaSourceFactory)
                        .setCache(CacheManager.cache)
                        .setCacheReadDataSourceFactory(FileDataSource.Factory())
                        .setCacheWriteDataSinkFactory(null)
                        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
                    ProgressiveMediaSource.Factory(cacheDataSourceFactory, extractorsFactory)
                        .createMediaSource(mediaItem)
                } else {
                    ProgressiveMediaSource.Factory(mediaSourceFactory, extractorsFactory)
                        .createMediaSource(mediaItem)
                }
            }
        }
    }

    /**
     * ConcurrentLinkedQueue iterators tolerate removal during iteration, so entries can be dropped
     * in the loop.
     */
    private fun purgeClearedListeners() {
        for (weakRef in listeners) {
            if (weakRef.get() === null) {
                listeners.remove(weakRef)
            }
        }
    }


    /**
     * Turns known metadata entry types into key and value items; other types add nothing, and
     * listeners receive the list even when it is empty.
     */
    override fun onMetadata(metadata: Metadata) {
        val metadataItems = mutableListOf<AdPlayer.MetadataItem>()
        for (i in 0 until metadata.length()) {
            when (val entry = metadata[i]) {
                is IcyInfo -> {
                    val title = entry.title
                    val url = entry.url
                    title?.let { metadataItems.add(AdPlayer.MetadataItem("title", it)) }
                    url?.let { metadataItems.add(AdPlayer.MetadataItem("url", it)) }
                }

                is TextInformationFrame -> {
                    if (entry.value.isNotEmpty()) {
                        metadataItems.add(AdPlayer.MetadataItem("value", entry.value))
                    }
                    if (entry.description.isNullOrEmpty().not()) {
                        metadataItems.add(AdPlayer.MetadataItem("description", entry.description.toString()))
                    }
                }

                is UrlLinkFrame, is PrivFrame, is GeobFrame -> {
                }

                is ApicFrame -> {
                    if (entry.description.isNullOrEmpty().not()) {
                        metadataItems.add(AdPlayer.MetadataItem("description", entry.description.toString()))
                    }
                    if (entry.mimeType.isNotEmpty()) {
                        metadataItems.add(AdPlayer.MetadataItem("description", entry.mimeType))
                    }
                }

                is CommentFrame -> {
                    if (entry.text.isNotEmpty()) {
                        metadataItems.add(AdPlayer.MetadataItem("text", entry.text))
                    }
                }

                is Id3Frame -> {
                }

                is EventMessage -> {
                }
            }
        }

        listeners.forEach {
            it.get()?.onMetadata(metadataItems)
        }
    }
}
