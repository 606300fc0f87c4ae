/*
 * Shows one on-demand episode as a bottom sheet with its artwork, title, duration, description,
 * expiry and three controls: play, listen later and share. The public fields showItem, episode and
 * buttonClickListener have to be set before the view is created, because onCreateView fills the
 * layout only when episode is non-null and updateButtons2 reads all of them. While resumed, the
 * fragment listens to the application and to Chromecast for audio events and redraws the controls
 * on the UI thread after each on-demand one. A listen-later tap toggles a bookmark and plays a
 * short progress animation whose listener redraws the controls when it ends.
 */
package app.ui;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ShowItem;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;

import analytics2.AnalyticsTracker;
import analytics2.PlaybackProgressBinder;
import app.player.media.AudioEventListener;
import app.ui.BaseFragment;

import uk.co.freeradio.R;

public class EpisodePreviewFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements AudioEventListener
{		
	public ListenMainApplication app = null;
	public ShowItem showItem = null;
	/**
	 * Episode being previewed. The listen-later handler and updateButtons2 use it directly, so
	 * both rely on it being set before they run.
	 */
	public AudibleOnDemandItem episode = null;
	
	/**
	 * Kept after onCreateView so the click listeners, updateButtons2 and
	 * ListenLaterProgressListener can look up child views later.
	 */
	public View rootView;
	
	public EpisodePreviewFragment ()
	{
		// The cast assumes the running application object is a ListenMainApplication; any other
		// type throws ClassCastException when the fragment is constructed.
		app = (ListenMainApplication) MainApplication.instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState2)
	{
		super.onCreate(savedInstanceState2);
		
		//Normal dialog style with the bottom sheet theme; this must run before the dialog is
		// created.
	    setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState2)
	{		
		rootView = inflater.inflate(R.layout.fragment_episode_preview, container, false);
		
		// With no episode the inflated layout is returned as is: no analytics, no content and no
		// button wiring.
		if (episode != null)
		{
			//We have a valid episode.
			if (showItem != null)
			{
				// Screen tracking needs the show's analytics type and id, so it is skipped when
				// only the episode is known.
				AnalyticsTracker.getInstance().trackScreen(showItem.getAnalyticsType(), showItem.id, episode.id);
			}
			
			ImageView imgEpisode = (ImageView) rootView.findViewById(R.id.imgEpisode);
			
			// Artwork falls back in order: the episode image, cropped and given 16 px rounded
			// corners at 800x450; else the show image at the same size with no crop or rounding;
			// else the image view keeps what the layout gave it.
			String imageToUse = episode.imageUrl;
			if (imageToUse != null)
			{
				Glide.with(app).load(imageToUse).override(800, 450).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(imgEpisode);
			}
			else if (showItem != null)
			{
				imageToUse = showItem.getImageUrl();
				if (imageToUse != null)
				{
					Glide.with(app).load(imageToUse).override(800, 450).transition(DrawableTransitionOptions.withCrossFade()).into(imgEpisode);
				}
			}
			
			TextView txtOnDemandTitle = (TextView) rootView.findViewById( R.id.txtEpisodeTitle );
			txtOnDemandTitle.setText(episode.title);
			
			TextView txtEpisodeInfo = (TextView) rootView.findViewById( R.id.txtEpisodeInfo );
			txtEpisodeInfo.setText(episode.getDurationHoursMins());
			
			TextView txtShowNotesTitle = (TextView) rootView.findViewById( R.id.txtShowNotesTitle );
			
			TextView txtDescription = (TextView) rootView.findViewById( R.id.txtEpisodeDescription );
			txtDescription.setText(episode.description);
			
			TextView txtExpiry = (TextView) rootView.findViewById( R.id.txtEpisodeExpiry );
			// The expiry line appears only when getExpiryInfo returns text, shown as the localized
			// prefix, a space, then that text; GONE otherwise removes its space from the layout.
			if (episode.getExpiryInfo() != null)
			{
				txtExpiry.setVisibility(View.VISIBLE);
				txtExpiry.setText(app.getLocalizedString("episode_preview_expires_in") + " " + episode.getExpiryInfo());
			}
			else
			{
				txtExpiry.setVisibility(View.GONE);
			}
			
			txtShowNotesTitle.setText(app.getLocalizedString("episode_preview_episode_description"));
			
			//Coloring the widgets
			ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.prgListen);
			// The listening progress bar and the play button background both take the
			// application's primary color.
			progressBar.setProgressTintList(ColorStateList.valueOf(app.getPrimaryColor()));
			
			ImageView viePlayBackground = (ImageView) rootView.findViewById(R.id.viePlayBackground);
			viePlayBackground.getDrawable().setColorFilter(app.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
	        
			
			// Button wiring runs here because rootView is now assigned and episode is known to be
			// set, and updateButtons2 needs both.
			updateButtons2();
			
		}
		
		return rootView;
	}
	
	/**
	 * Not assigned in this class; whatever is set here becomes the click handler of both the play
	 * and the premium image, each tagged with the episode.
	 */
	public View.OnClickListener buttonClickListener;
	
	public static final int DEFAULT_CODE = 0;
	
	/**
	 * For an unexpired episode, a logged-in user toggles its bookmark and sees the icon replaced
	 * by a bar that fills from 0 to 100 over 500 ms; a logged-out user is sent to LoginActivity
	 * with request code 1234. Taps on expired episodes do nothing.
	 */
	public View.OnClickListener listenLaterClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if (!episode.isExpired())
			{
				AnalyticsTracker.getInstance().logEvent(episode.getCategory(), "later", episode.getAnalyticsId(), 0);

				if (app.isUserLoggedIn())
				{
					if (BookmarkManager.getInstance().containsBookmarkAudible(episode.id))
					{
						AppLog.debug("AUD deleteBookmarkAudible("+episode.id+")");
						
						BookmarkManager.getInstance().deleteBookmarkAudible(episode.id);
					}
					else
					{
						AppLog.debug("AUD addBookmarkAudible("+episode+")");
						
						// Haptic feedback and the activity's later-added animation happen only
						// when adding; removing a bookmark is silent.
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						
						BookmarkManager.getInstance().addBookmarkAudible(episode);
						
						final Fragment otherFrag = EpisodePreviewFragment.this;
						
						// The host activity is cast to MainActivity; the null check skips the
						// animation when the fragment is detached.
						if (otherFrag.getActivity() != null)
						{
							((MainActivity)otherFrag.getActivity()).startLaterAddedAnimation();
						}
					}
					
					//Run the listen later progress animation, the buttons refresh when it completes.
					final EpisodePreviewFragment otherFrag = EpisodePreviewFragment.this;
					
					ImageView imgView = (ImageView) otherFrag.rootView.findViewById( R.id.imgListenLater );
					ProgressBar progressBar = (ProgressBar) otherFrag.rootView.findViewById( R.id.prgListenLaterProgress );
					
					// The icon stays hidden while the bar runs; updateButtons2, called by the
					// listener at 100, shows it again with the new bookmark state and hides the
					// bar.
					imgView.setVisibility(View.GONE);
					
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(100);
					progressBar.setProgress(0);
					
					int initialProgress = 0;
					int finalProgress = 100;
					int animationDuration = 500;
					
					ValueAnimator animator = ValueAnimator.ofInt(initialProgress, finalProgress);
					animator.setInterpolator(new LinearInterpolator());
					animator.setStartDelay(0);
					animator.setDuration(animationDuration);

					animator.addUpdateListener(new ListenLaterProgressListener(otherFrag, progressBar));
					
					animator.start();
				}
				else
				{
					//No user credentials!
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("fromSettings", true);
					startActivityForResult(intent, 1234);
				}
			}
		}
	};
	
	/**
	 * Picks a localized template by episode.type: podcast_episode fills #TITLE#, boxset_episode
	 * fills #TITLE# and #BOX_SET#, any other type uses the handle template when episode.handle
	 * exists or the no-handle one otherwise. The subject gets the app name in place of #APP#. With
	 * no episode, message is still null when passed to share.
	 */
	public View.OnClickListener shareClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			AnalyticsTracker.getInstance().logEvent("drawer", "share", null, 0);
			
			String subject = app.getLocalizedString("share_subject").replace("#APP#", getString(R.string.app_name));
			String message = null;
			
			String link = null;
						
			if (episode != null)
			{
				// The comparison calls equals on episode.type itself, so type has to be non-null
				// here.
				if (episode.type.equals("podcast_episode"))
				{
					message = app.getLocalizedString("share_podcast_episode").replace("#TITLE#", episode.title);
				}
				else if (episode.type.equals("boxset_episode"))
				{
					message = app.getLocalizedString("share_box_set_episode").replace("#TITLE#", episode.title).replace("#BOX_SET#", episode.show != null ? episode.show : "");
				}
				else
				{
					if (episode.handle != null)
					{
						message = app.getLocalizedString("share_listen_again_show").replace("#HANDLE#", episode.handle);
					}
					else
					{
						message = app.getLocalizedString("share_listen_again_show_no_handle");
					}
				}
				// Every branch above leaves message non-null when episode is set. A null
				// episode.show or episode.smartLink is put in as an empty string.
				message = message.replace("#SHOW#", episode.show != null ? episode.show : "").replace("#SHUTTLE_LINK#", episode.smartLink != null ? episode.smartLink : "");
				
				link = episode.smartLink;
			}
			
			app.share(getActivity(), subject, message);				
		}
	};
	
	@Override
	public void onResume()
	{		
		// app is null when MainApplication.instance was null at construction; then no listeners
		// are added, and onPause skips removal to match.
		if (app != null)
		{
			// Audio and Chromecast listeners are registered here and removed again in onPause(), so the
			// two calls must stay paired.
			app.addListener(this);
			
			//Chromecast.
			AimChromecast.getInstance().addAudioEventListener(this);
		}
		
		//Mark the lifecycle callback as handled.
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		//Mark the lifecycle callback as handled.
		super.onPause();
		
		if (app != null)
		{			
			app.removeListener(this);
			
			//Chromecast.
			AimChromecast.getInstance().removeAudioEventListener(this);	
		}
		
	}
	
	@Override
	public void audioEventReceived(AudioEvent event)
	{
		// Only on-demand audio events redraw the controls; every other audio type is ignored.
		if (event.type == AudioEvent.AudioType.ON_DEMAND)
		{
			// getActivity is null once the fragment is detached, and since the redraw is posted
			// through the activity, events arriving then are dropped.
			if (getActivity() != null)
			{
				final EpisodePreviewFragment otherFrag = this;
				
				// Each listed state posts one redraw and then falls into default's break; states
				// not listed do nothing.
				switch (event.state) 
				{
					case IDLE:
					case STOPPED:
					case PAUSED:
					case BUFFERING:
					case PLAYING:
					case PROGRESS:
					case ERROR:
						// View changes have to run on the UI thread, so the redraw is posted
						// through the activity instead of running on the calling thread.
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								otherFrag.updateButtons2();
							}
						});
	
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Rewires and redraws the three control groups from current state. Each call reassigns
	 * listeners, icons, texts and visibility, so it can be repeated after any change, but it needs
	 * rootView and episode to be set.
	 */
	public void updateButtons2()
	{
		AppLog.debug("AUD updateButtons()");
		
		{			//PLAY AUDIBLE
			ImageView imgPlay = (ImageView) rootView.findViewById(R.id.imgPlay);
			ImageView imgPremium = (ImageView) rootView.findViewById(R.id.imgPremium);
			
			imgPlay.setTag(episode);
			imgPlay.setOnClickListener(buttonClickListener);
			
			imgPremium.setTag(episode);
			imgPremium.setOnClickListener(buttonClickListener);
			
			// Badge shows only for a premium-only episode with a non-premium user: premium-only
			// plus free user gives VISIBLE, a premium user gives GONE.
			if (episode.isPremiumOnly && !app.isPremiumUser())
			{
				imgPremium.setVisibility(View.VISIBLE);
			}
			else
			{
				imgPremium.setVisibility(View.GONE);
			}
			
			// Icon and spoken description follow playback: pause while this episode plays, play
			// otherwise, with #TITLE# replaced by the episode title.
			if (app.isPlayingOnDemand(episode))
			{
				imgPlay.setImageResource(R.drawable.pause_small);
				imgPlay.setContentDescription(app.getLocalizedString("access_audibles_pause_button").replace("#TITLE#", episode.title));
			}
			else
			{
				imgPlay.setImageResource(R.drawable.play_small);
				imgPlay.setContentDescription(app.getLocalizedString("access_audibles_play_button").replace("#TITLE#", episode.title));
			}
			
			//PROGRESS BAR
			ProgressBar prgListen = (ProgressBar) rootView.findViewById(R.id.prgListen);
			
			// Receives the same info text view that onCreateView filled with the duration, along
			// with the listening progress bar.
			PlaybackProgressBinder.bindProgress((TextView) rootView.findViewById(R.id.txtEpisodeInfo), prgListen, episode);
		}		
		{			//LISTEN LATER
			LinearLayout btnListenLater = (LinearLayout) rootView.findViewById(R.id.btnListenLater);
			ImageView imgListenLater = (ImageView) rootView.findViewById(R.id.imgListenLater);
			
			// Undoes what the listen-later animation left: the icon comes back and, below, the
			// progress bar is hidden.
			imgListenLater.setVisibility(View.VISIBLE);
			
			TextView txtListenLater = (TextView) rootView.findViewById(R.id.txtListenLater);
			ProgressBar prgListenLaterProgress = (ProgressBar) rootView.findViewById(R.id.prgListenLaterProgress);
			prgListenLaterProgress.setVisibility(View.GONE);
			
			// Without login support the whole button is hidden, and this method never makes it
			// visible again.
			if (app.isLoginAvailable())
	 		{
				btnListenLater.setOnClickListener(listenLaterClickListener);
				
				// Bookmarked state uses remove wording and turns haptics off on the button, in
				// line with the click handler giving feedback only when adding.
				if (BookmarkManager.getInstance().containsBookmarkAudible(episode.id))
				{
					imgListenLater.setImageResource(R.drawable.bookmarked);
					btnListenLater.setHapticFeedbackEnabled(false);
					btnListenLater.setContentDescription(app.getLocalizedPair("access_episode_preview_remove_from_to_later_button", "access_suffix_button"));
					txtListenLater.setText(app.getLocalizedString("episode_preview_bookmarked"));
				}
				else
				{
					imgListenLater.setImageResource(R.drawable.bookmark);
					btnListenLater.setHapticFeedbackEnabled(true);
					btnListenLater.setContentDescription(app.getLocalizedPair("access_episode_preview_add_to_later_button", "access_suffix_button"));
					txtListenLater.setText(app.getLocalizedString("episode_preview_bookmark"));
				}
	 		}
			else
			{
				btnListenLater.setVisibility(View.GONE);
			}
		}
				
		{			//SHARE
			LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.btnShare);
			ImageView imgSettingsShare = (ImageView) rootView.findViewById(R.id.imgShare);
			
			TextView txtListen = (TextView) rootView.findViewById( R.id.txtShare );
			
			// Share wiring does not depend on state, but is redone on each call like the other
			// groups.
			ll.setOnClickListener(shareClickListener);
			ll.setContentDescription(app.getLocalizedPair("access_episode_preview_share_button", "access_suffix_button"));
			
			txtListen.setText(app.getLocalizedString("episode_preview_share"));
		}
	}	
}
