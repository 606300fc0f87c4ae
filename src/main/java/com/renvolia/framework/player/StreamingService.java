/*
 * Bound service that hands out one of two player binders, chosen per bind request, and forwards
 * notification and media-button actions to whichever binder exists. onBind reads a boolean EXO
 * extra when one is present and otherwise falls back to the static defaultLibrary, creating a
 * PlayerServiceBinder for EXO or a StreamingPlayer for native. onStartCommand matches the intent
 * action against the service's package name plus a suffix such as .action.PLAY and checks
 * nativeBinder before exoBinder, so the native binder takes precedence if both exist. Actions are
 * ignored while a cast device is connected, and every call returns START_NOT_STICKY.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.chromecast.AimChromecast;

public class StreamingService extends AudioService {

	/**
	 * Static, so changing it affects every later bind that carries no EXO extra.
	 */
	public static AudioLibrary defaultLibrary = AudioLibrary.NATIVE;
	
	public StreamingPlayer nativeBinder;
	public PlayerServiceBinder exoBinder;
	
	public StreamingService() {
		nativeBinder = null;
		exoBinder = null;
	}
	
    @Override
    public final void onCreate() {
        super.onCreate();
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
    	
    	// An EXO extra set to false picks the native player even when defaultLibrary is EXO.
    	if (intent.getExtras() != null && intent.getExtras().containsKey("EXO")) {
    		final boolean exo = intent.getExtras().getBoolean("EXO");
    		if (exo) {
    			exoBinder = new PlayerServiceBinder(this);
    			exoBinder.initialize(this);
    			return exoBinder;
    		} else {
    			nativeBinder = new StreamingPlayer();
		        nativeBinder.initialize(this);
    			return nativeBinder;
    		}
    	} else {
	    	if (defaultLibrary == AudioLibrary.EXO) {
	    		exoBinder = new PlayerServiceBinder(this);
    			exoBinder.initialize(this);
    			return exoBinder;
	    	} else {
	    		nativeBinder = new StreamingPlayer();
		        nativeBinder.initialize(this);
	    		return nativeBinder;
	    	}
    	}
    }

    @Override
    public final void onDestroy() {
    	
        // Shuts down both binders, if both exist, before the base service is destroyed.
        if (nativeBinder != null) nativeBinder.shutdown();
        if (exoBinder != null) exoBinder.shutdown();
        super.onDestroy();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
    	
    	return super.onUnbind(intent);
    }
    
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null && !AimChromecast.getInstance().isConnected()) {
			
			String action = intent.getAction();
	
			if (action != null) {
	
		        // The prefix comes from the runtime class's package, so a subclass in another
		        // package expects actions under that package's name.
		        if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
		
		            if (nativeBinder != null) {
		            	nativeBinder.onBufferStall();
		            } else if (exoBinder != null) {
		            	// On the exo binder, a pending retry resumes through onStarted; otherwise
		            	// onBufferStall handles the play request.
		            	if (exoBinder.retryPending) exoBinder.onStarted();
		            	else exoBinder.onBufferStall();
		            }
		            
		        } else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
		
		            if (nativeBinder != null) {
		            	nativeBinder.stopPlayback();
		            } else if (exoBinder != null) {
		            	exoBinder.stopPlayback();
		            }
		            
		        } else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
		
		            // Acts on the exo binder only; with a native binder, this action does nothing.
		            if (nativeBinder == null && exoBinder != null) {
		            	exoBinder.onStarted();
		            }
		            
		        } else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
		            
		        	if (nativeBinder != null) {
		        		nativeBinder.dispatchEvent(StreamingApplication.PlayerState.NEXT, null);
		        	} else if (exoBinder != null) {
		        		exoBinder.dispatchEvent(StreamingApplication.PlayerState.NEXT, null);
		        	}
		            
		        } else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
		            
		        	if (nativeBinder != null) {
		        		nativeBinder.dispatchEvent(StreamingApplication.PlayerState.PREVIOUS, null);
		        	} else if (exoBinder != null) {
		        		exoBinder.dispatchEvent(StreamingApplication.PlayerState.PREVIOUS, null);
		        	}
		        	
		        } else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
		            
		        	// active decides between stopping and starting. idle comes from keepAlive and
		        	// stays false when no binder exists, so with no binder the last branch runs
		        	// and finds nothing to call.
		        	boolean active;
		        	boolean idle = false;
		        	
		        	if (nativeBinder != null) {
		        		active = nativeBinder.isActive();
		        		idle = nativeBinder.keepAlive;
		        	} else if (exoBinder != null) {
		        		active = exoBinder.isActive();
		        		idle = exoBinder.keepAlive;
		            } else {
		            	active = false;
		            }
		        	
		        	if (active) {
		        		
		        		if (nativeBinder != null) {
			            	nativeBinder.stopPlayback();
			            } else if (exoBinder != null) {
			            	exoBinder.stopPlayback();
			            }
		        		
		        	} else if (idle) {
		        		
		        		if (nativeBinder == null && exoBinder != null) {
			            	exoBinder.onStarted();
			            }
		        		
		        	} else {
		        		
		        		if (nativeBinder != null) {
			            	nativeBinder.onBufferStall();
			            } else if (exoBinder != null) {
			            	if (exoBinder.retryPending) exoBinder.onStarted();
			            	else exoBinder.onBufferStall();
			            }
		        	}
		        	
		        } else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
		            
		        	if (nativeBinder != null) {
		        		nativeBinder.stopPlayback();
		        	} else if (exoBinder != null) {
		        		exoBinder.onStarted();
		        	}
		        	
		        } else if (action.equals(getClass().getPackage().getName() + ".action.CLOSE")) {
		            
		        	if (nativeBinder != null) {
		        		nativeBinder.dispatchEvent(StreamingApplication.PlayerState.CLOSE, null);
		        	} else if (exoBinder != null) {
		        		exoBinder.dispatchEvent(StreamingApplication.PlayerState.CLOSE, null);
		        	}
		        }
			}
    	}
       // The system does not recreate the service with a new start request after killing it.
       return START_NOT_STICKY;
    }
    
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        
    	// When the app task is removed, playback stops and the notification is cleared, on the
    	// native binder in preference to the exo binder.
    	if (nativeBinder != null) {
    		nativeBinder.stopPlayback();
    		nativeBinder.cancelNotification();
    	} else if (exoBinder != null) {
    		exoBinder.stopPlayback();
    		exoBinder.cancelNotification();
        }
    }
}
