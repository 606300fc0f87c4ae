/*
 * Application-wide hub that binds to a streaming service and an on-demand service, keeps each
 * binder once its connection reports it, and routes listeners, stream URLs, artwork and
 * notification updates to whichever binders are present. PlayerState gives each player state a
 * fixed integer code that works both ways: getValue maps a state to its code, and valueOf(int)
 * maps a code back through a table built once. Every method that touches a binder checks it for
 * null first, because binders stay null until onServiceConnected runs and go back to null on
 * disconnect. The application registers itself as a listener and as the streaming binder's
 * callback, so playerState, nowPlaying and trackId follow what the services report.
 */
package com.renvolia.framework.player;

import android.app.Application;
import notification.NotificationController;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;

import java.util.HashMap;
import java.util.Map;

import app.player.media.AudioEventListener;
import app.player.media.OnDemandArtTarget;
import app.player.media.OnDemandNotificationArtTarget;
import app.player.media.StreamingIconTarget;
import app.player.media.UrlResolverCallback;


import uk.co.freeradio.R;

import util.NetworkUtils;

public class StreamingApplication extends Application implements UrlResolverCallback, AudioEventListener {
	
	/**
	 * Codes run from 0 to 25 with no gaps, in declaration order, so each constant's code equals
	 * its ordinal.
	 */
	public enum PlayerState {
		
		IDLE(0), STOPPED(1), PAUSED(2), BUFFERING(3), COMPLETE(4), PLAYING(5), ERROR(6), NEXT(7), PRE_ROLL_STARTED(8), PRE_ROLL_STOPPED(9), 
		PREVIOUS(10), METADATA(11), UNMUTE_CALL_END(12), MUTE_FOR_CALL(13), UNMUTE(14), MUTE(15), PRE_ROLL_1ST_QUARTILE(16), PRE_ROLL_MIDPOINT(17), 
		PRE_ROLL_3RD_QUARTILE(18), PRE_ROLL_COMPLETE(19), CHROMECAST_HIJACK(20), PROGRESS(21), SEEK_FORWARD(22), SEEK_BACKWARD(23), 
		CLOSE(24), LOAD_COMPLETED(25);
		
		private int legNo;

		private PlayerState(int legNo) {
			this.legNo = legNo;
		}

		/**
		 * Repeats the constructor codes case by case instead of reading legNo, so adding a
		 * constant means setting both its constructor argument and a case here, or the default
		 * returns 0. A null state also yields 0, the same code as IDLE.
		 */
		public static int getValue(PlayerState playerState) {
			if (playerState == null) {
				return 0;
			} else {
				switch(playerState) {
					case IDLE:
						return 0;
					case STOPPED:
						return 1;
					case PAUSED:
						return 2;
					case BUFFERING:
						return 3;
					case COMPLETE:
						return 4;
					case PLAYING:
						return 5;
					case ERROR:
						return 6;
					case NEXT:
						return 7;
					case PRE_ROLL_STARTED:
						return 8;
					case PRE_ROLL_STOPPED:
						return 9;
					case PREVIOUS:
						return 10;
					case METADATA:
						return 11;
					case UNMUTE_CALL_END:
						return 12;
					case MUTE_FOR_CALL:
						return 13;
					case UNMUTE:
						return 14;
					case MUTE:
						return 15;
					case PRE_ROLL_1ST_QUARTILE:
						return 16;
					case PRE_ROLL_MIDPOINT:
						return 17;
					case PRE_ROLL_3RD_QUARTILE:
						return 18;
					case PRE_ROLL_COMPLETE:
						return 19;
					case CHROMECAST_HIJACK:
						return 20;
					case PROGRESS:
						return 21;
					case SEEK_FORWARD:
						return 22;
					case SEEK_BACKWARD:
						return 23;
					case CLOSE:
						return 24;
					case LOAD_COMPLETED:
						return 25;
					default:
						return 0;
				}
			}
		}

		/**
		 * Filled once when the enum class initialises, keyed by legNo; because codes are unique,
		 * each key holds exactly one constant.
		 */
		private static Map<Integer, PlayerState> map = new HashMap<Integer, PlayerState>();

		static {
			for (PlayerState legEnum : PlayerState.values()) {
				map.put(legEnum.legNo, legEnum);
			}
		}
		
		/**
		 * Overloads the built-in valueOf(String). A code outside 0 to 25 returns null: valueOf(5)
		 * gives PLAYING, while valueOf(26) gives null.
		 */
		public static PlayerState valueOf(int legNo) {
			return map.get(legNo);
		}
		
		/**
		 * True for the six basic transport states; ad, call, mute, seek, navigation and metadata
		 * events return false.
		 */
		public boolean isPlaybackState() {
			return (this == PLAYING || this == STOPPED || this == BUFFERING || this == PAUSED || this == IDLE || this == COMPLETE);
		}
		
		public boolean isCallState() {
			return (this == UNMUTE_CALL_END || this == MUTE_FOR_CALL);
		}
	}
	
	/**
	 * Lets the inner connection classes pass the application as the binder callback.
	 */
	public StreamingApplication self = this;
	
	public PlayerStateMonitor playbackHelper;
	
	public StreamingServiceBinder streamingBinder;
	public OnDemandServiceBinder onDemandBinder;
	
	public String trackId;
	/**
	 * Last state pushed through onStateChanged; starts as IDLE.
	 */
	public PlayerState playerState;
	
	public String streamUrl;
	public String nowPlaying;
	
	public Class streamingServiceClass;
	public Class onDemandServiceClass;
	
	public StreamingServiceConnection streamingConnection;
	public OnDemandServiceConnection onDemandConnection;
	
	public StreamingApplication() {
		playbackHelper = null;
		streamingBinder = null;
		onDemandBinder = null;
		trackId = null;
		playerState = PlayerState.IDLE;
		nowPlaying = null;
		streamingServiceClass = StreamingService.class;
		onDemandServiceClass = OnDemandService.class;
		streamingConnection = new StreamingServiceConnection();
		onDemandConnection = new OnDemandServiceConnection();
	}
	
	/**
	 * Points the cast session at the URL even when no streaming binder is bound. If a binder is
	 * bound, the URL is only stored as pendingUrl and its pre-roll flag is cleared.
	 */
	public final void setStreamSource(String streamUrl) {
		
		AimChromecast.getInstance().setMediaId(streamUrl);
		
		if (streamingBinder != null) {
			streamingBinder.pendingUrl = streamUrl;
			streamingBinder.preRollPlaying = false;
		}
		
	}
	
	/**
	 * Registers with each bound service separately and skips a list that already holds the
	 * listener, so repeated calls add no duplicates. A service that binds later does not receive
	 * listeners added before it connected.
	 */
	public final void addListener(AudioEventListener listener) {
		
		if (onDemandBinder != null && !onDemandBinder.audioListeners.contains(listener)) {
			onDemandBinder.audioListeners.add(listener);
		}
		if (streamingBinder != null && !streamingBinder.listeners.contains(listener)) {
			streamingBinder.listeners.add(listener);
		}
		
	}
	
	public final void removeListener(AudioEventListener listener) {
		
		if (onDemandBinder != null) {
			onDemandBinder.audioListeners.remove(listener);
		}
		
		if (streamingBinder != null) {
			streamingBinder.listeners.remove(listener);
		}
	
	}
	
	public boolean isOnDemandPlaying() {
		return onDemandBinder != null && onDemandBinder.isPlaying();
	}
	
	public boolean isStreamingPlaying() {
		return streamingBinder != null && streamingBinder.isActive();
	}
	
	/**
	 * Skips local loading while a cast device is connected. A cached bitmap is applied at once and
	 * flagged through artworkPending. On a cache miss, a non-empty URL is fetched through Glide at
	 * 72 by 72 pixels, and StreamingIconTarget receives the result asynchronously.
	 */
	public final void loadStreamingArtwork(String artwork) {
		
		if (!AimChromecast.getInstance().isConnected()) {
		
			if (streamingBinder != null) {
				
				Bitmap localArt = streamingBinder.artworkCache.getBitmap(artwork);
				
				if (localArt != null) {
					streamingBinder.artwork = localArt;
					streamingBinder.artworkPending = true;
				} else if (streamingBinder.context != null && !NetworkUtils.isEmpty(artwork)) {
					RequestBuilder<Bitmap> target =  Glide.with(streamingBinder.context).asBitmap().load(artwork).apply(new RequestOptions().override(72, 72));
					target.into(new StreamingIconTarget(streamingBinder));
				}
			}
		}
	}
	
	/**
	 * Same flow as loadStreamingArtwork, except that a cached bitmap also redraws the notification
	 * immediately with the current item's title and description.
	 */
	public final void loadOnDemandArtwork(String artwork) {
		
		if (!AimChromecast.getInstance().isConnected()) {
		
			if (onDemandBinder != null && onDemandBinder.items != null) {
				
				Bitmap localArt = onDemandBinder.mediaManager.getBitmap(artwork);
				// Precondition: currentIndex must lie within items.
				OnDemandItem item = onDemandBinder.items.get(onDemandBinder.currentIndex);
				
				if (localArt != null) {
					onDemandBinder.artwork = localArt;
		
					onDemandBinder.showNotification(item.title, item.description, localArt);
				} else if (onDemandBinder.context != null && !NetworkUtils.isEmpty(artwork)) {
					RequestBuilder<Bitmap> target =  Glide.with(onDemandBinder.context).asBitmap().load(artwork).apply(new RequestOptions().override(72, 72));
					target.into(new OnDemandNotificationArtTarget(onDemandBinder));
				}
			}
		}
	}
	
	/**
	 * Resets each present binder and the cast service to the launcher icon and rebuilds its
	 * media-button receiver for the given class. Only the streaming binder gets artworkPending set
	 * for the new icon.
	 */
	public final void updateServiceClass(Class serviceClass) {
	
		if (onDemandBinder != null) {
			onDemandBinder.artwork = BitmapFactory.decodeResource(onDemandBinder.context.getResources(), R.drawable.launcher);
			onDemandBinder.mediaButtonReceiver = new ComponentName(onDemandBinder.service, serviceClass);
		}
		if (streamingBinder != null) {
			streamingBinder.artwork = BitmapFactory.decodeResource(streamingBinder.context.getResources(), R.drawable.launcher);
			streamingBinder.artworkPending = true;
			streamingBinder.mediaButtonReceiver = new ComponentName(streamingBinder.service, serviceClass);
		}
		
		// Reaches the cast service through a cast to AimChromecast; that service may be null, so
		// it is checked before use.
		final AimChromecastService cs = ((AimChromecast)AimChromecast.getInstance()).service;
		if (cs != null) {
			cs.artwork = BitmapFactory.decodeResource(cs.getResources(), R.drawable.launcher);
			cs.mediaButtonReceiver = new ComponentName(cs, serviceClass);
		}
	}
	
	/**
	 * Updates only the on-demand binder. The artwork argument is stored in artist and, when
	 * non-null, is used as a cache key and URL: a cached hit becomes defaultArtwork, while a miss
	 * with a non-empty URL is fetched through Glide into OnDemandArtTarget. With null artwork, the
	 * notification is redrawn directly with the status icon and no image.
	 */
	public final void updateNotification(String artwork, String contentTitle, String contentText, String smallText) {
		
		if (onDemandBinder != null) {
			onDemandBinder.notificationIcon = R.drawable.status;
			
			onDemandBinder.artist = artwork;
			onDemandBinder.title = contentTitle;
			onDemandBinder.description = contentText;
		
			if (artwork != null) {
				
				Bitmap localArt = onDemandBinder.mediaManager.getBitmap(artwork);
				
				if (localArt != null) {
					onDemandBinder.defaultArtwork = localArt;
				} else if (onDemandBinder.context != null && !NetworkUtils.isEmpty(onDemandBinder.artist)) {
					RequestBuilder<Bitmap> target =  Glide.with(onDemandBinder.context).asBitmap().load(onDemandBinder.artist).apply(new RequestOptions().override(72, 72));
					target.into(new OnDemandArtTarget(onDemandBinder));
				}
			} else {
				
				NotificationController notification = onDemandBinder.notificationManager;
				if (notification != null) {
					notification.update(R.drawable.status, null, contentTitle, contentText, onDemandBinder.isPlaying(), onDemandBinder.paused);
				}
			}
		} 
	}
	
	/**
	 * Acts only on the player that is active, checking streaming first; if neither is playing,
	 * nothing happens.
	 */
	public final void togglePlayPause() {
		
		if (isStreamingPlaying()) {
			
			if (streamingBinder != null) streamingBinder.sendUnmute();
		
		} else if (isOnDemandPlaying()) {
			
			if (onDemandBinder != null) {
				onDemandBinder.onReleased();
			}
		}
	}
	
	/**
	 * Edits the cast route's notification details in place and returns silently when no route info
	 * exists.
	 */
	public static void setChromecastTitle(String ccTitle) {
		
		final NotificationController.Builder details = AimChromecast.getInstance().getRouteInfo();
		if (details == null) return;
		details.title = ccTitle;
	
	}
	
	/**
	 * Returns null when the on-demand service is unbound or has no database.
	 */
	public OnDemandInfo findOnDemandInfo(String dbId) {
		
		if (onDemandBinder != null && onDemandBinder.database != null) {
			return onDemandBinder.database.getOnDemandInfo(dbId);
		} else {
			return null;
		}
	}
	
	// client callbacks
	
	public class StreamingServiceConnection implements ServiceConnection 
	{
		/**
		 * Stores the binder, adds the application as a listener only once and registers it as the
		 * binder's callback, so service events reach the fields above.
		 */
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			
			streamingBinder = (StreamingServiceBinder)service;
			if (!streamingBinder.listeners.contains(StreamingApplication.this)) streamingBinder.listeners.add(StreamingApplication.this);
	        streamingBinder.setCallback(self);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			
			// Detaches before dropping the reference, so later calls see null and skip the
			// streaming service.
			streamingBinder.setCallback(null);
			streamingBinder.listeners.remove(StreamingApplication.this);
			streamingBinder = null;
		}
	}
			
	public class OnDemandServiceConnection implements ServiceConnection 
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			
			// Only adds the audio listener; unlike the streaming connection, no callback is set
			// here.
			onDemandBinder = (OnDemandServiceBinder)service;
			if (!onDemandBinder.audioListeners.contains(StreamingApplication.this)) onDemandBinder.audioListeners.add(StreamingApplication.this);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			
			// Clears the binder's single listener field as well as removing the application from
			// audioListeners.
			onDemandBinder.listener = null;
			onDemandBinder.audioListeners.remove(StreamingApplication.this);
			onDemandBinder = null;
		}
	}		
	
	@Override
	public final void showError(String message) {
		trackId = message;
	}
	
	@Override
	public final void onStateChanged(PlayerState state) {
		playerState = state;
	}
	
	@Override
	public final void onUrlResolved(String url) {
		nowPlaying = url;
	}
	
	@Override
	public void audioEventReceived(AudioEvent event) {
	}
}
