/*
 * Fills one station row with the station's logo, name, premium badge, artwork and two or three
 * lines of text, plus click handlers and a spoken description. bind decides between two paths. The
 * first is for the station that matches the application's current station: it uses the live
 * now-playing data and shows an animated speaker only while playback is in the PLAYING state.
 * Every other station uses its own track, show or strapline fields. Each path sets every view it
 * shows or hides, so a recycled holder never keeps stale content. The card and more button carry
 * the station as their tag for the listeners the caller passes in.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationItem;
import com.renvolia.framework.player.StreamingApplication;

import uk.co.freeradio.R;

public final class NowPlayingViewHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public ImageView artwork;
    public ImageView stationLogo;
    public ImageView speakerIcon;
    public ImageView premiumBadge;
    public TextView line1;
    public TextView line2;
    public TextView line3;
    public ImageView moreButton;
    public FrameLayout button;
    /**
     * The application supplies the Glide context, the premium state, the current station and
     * player state, and the localized strings.
     */
    public ListenMainApplication app;

    public NowPlayingViewHolder(final View itemView) {
        super(itemView);

        card = (CardView) itemView;
        artwork = itemView.findViewById(R.id.imgNowPlaying);
        stationLogo = itemView.findViewById(R.id.imgStation);
        speakerIcon = itemView.findViewById(R.id.imgSpeaker);
        premiumBadge = itemView.findViewById(R.id.imgPremium);
        line1 = itemView.findViewById(R.id.txtNowPlayingLine1);
        line2 = itemView.findViewById(R.id.txtNowPlayingLine2);
        line3 = itemView.findViewById(R.id.txtNowPlayingLine3);
        moreButton = itemView.findViewById(R.id.btnMore);
        button = itemView.findViewById(R.id.lytButton);
        // View lookups happen once here, so bind only sets content.
        app = (ListenMainApplication) ListenMainApplication.getInstance();
    }

    /**
     * The caller passes both listeners on each bind. The card and more button take them directly,
     * with the station stored as each view's tag.
     */
    public void bind(final PageItem item,
                     final View.OnClickListener onCardClick,
                     final View.OnClickListener onPlusClick) {
        // The logo comes from the station code and is passed through p4.LogoTransform before
        // fading in.
        Glide.with(app).load(app.getStationLogo(item.station.stationCode))
                .transform(new p4.LogoTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(stationLogo);

        line1.setText(item.station.getName());

        // The badge shows when the station itself is premium, or when a premium user sees a
        // station whose premiumEnabled flag is 1. For example, a non-premium station with
        // premiumEnabled 1 shows the badge only to premium users.
        if (item.station.isPremium() || (app.isPremiumUser() && item.station.premiumEnabled == 1)) {
            premiumBadge.setVisibility(View.VISIBLE);

            // Premium users see the gold crown; everyone else sees the crown with title.
            premiumBadge.setImageResource(app.isPremiumUser() ? R.drawable.crown_gold : R.drawable.crown_and_title);
        } else {
            premiumBadge.setVisibility(View.GONE);
        }

        // A row counts as the current station when the current station's "name" root attribute
        // equals this station's name. The null check comes first, so nothing is compared when no
        // station is selected.
        if (app.currentStation != null && app.currentStation.getRootAttribute("name").equals(item.station.stationName)) {
            if (app.lastPlayerState == StreamingApplication.PlayerState.PLAYING) {
                speakerIcon.setVisibility(View.VISIBLE);

                // The image is set again on every bind, so the drawable cast on the next line
                // always sees the animation resource.
                speakerIcon.setImageResource(R.drawable.anim_live_pulse);
                AnimationDrawable speakerAnim = (AnimationDrawable) speakerIcon.getDrawable();
                // Passing true as the restart flag rewinds the AnimationDrawable to its first
                // frame before start runs it.
                speakerAnim.setVisible(true, true);
                speakerAnim.start();
            } else {
                speakerIcon.setVisibility(View.GONE);
            }

            // Live now-playing data takes priority over the station's own fields for the current
            // station.
            NowPlayingItem np = app.getCurrentNowPlaying();
            if (np != null) {

                // Artwork falls back to the current station's hero image. Because the station was
                // matched by name above, that is this row's station.
                if (np.eventImageUrlSmall != null) {
                    Glide.with(app).load(np.eventImageUrlSmall)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(artwork);
                } else {
                    Glide.with(app).load(app.currentStation.getHeroUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(artwork);
                }
                line2.setText(np.eventSongTitle);
                line2.setMaxLines(1);
                line3.setText(np.eventSongArtist);
                line3.setVisibility(View.VISIBLE);
            } else {
                if (item.station.getShowImageUrl() != null) {
                    Glide.with(app).load(item.station.getShowImageUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(artwork);
                } else {
                    Glide.with(app).load(app.currentStation.getHeroUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(artwork);
                }
                // With no now-playing data, the row falls back to the station's show image and
                // show info.
                line2.setText(item.station.getShowInfo());
                line2.setMaxLines(2);
                line3.setVisibility(View.GONE);
            }
        } else {
            // Display Now Playing
            String npImageUrl = item.station.getNowPlayingSmallImageUrl();
            // The station's own small now-playing image is tried first.
            if (npImageUrl != null) {
                Glide.with(app).load(npImageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(artwork);
            } else {
                // With no now-playing image and no station in initFeed, the artwork is cleared so
                // this recycled view does not keep an earlier image.
                String urlStr = null;
                // The station is looked up in initFeed by its code. A missing entry or a null hero
                // URL both end in the clear below.
                StationItem si = app.initFeed.getStation(item.station.stationCode);
                if (si != null) {
                    urlStr = si.getHeroUrl();
                }
                if (urlStr != null) {
                    Glide.with(app).load(urlStr)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(artwork);
                } else {
                    Glide.with(app).clear(artwork);
                }
            }
            // Only the current station's row can show the speaker, so it is always hidden here.
            speakerIcon.setVisibility(View.GONE);
            // Text is chosen in order: track and artist when track info exists and is valid, then
            // show info when a valid show exists, otherwise the strapline. For example, a station
            // with track info marked invalid but a valid show shows the show info on up to two
            // lines.
            if (item.station.hasTrackInfo() && item.station.isTrackValid()) {
                line2.setText(item.station.getTrack());
                line2.setMaxLines(1);
                line3.setText(item.station.getArtist());
                line3.setVisibility(View.VISIBLE);
            } else {
                if (item.station.hasShow() && item.station.isShowValid()) {
                    line2.setText(item.station.getShowInfo());
                    line2.setMaxLines(2);
                    line3.setVisibility(View.GONE);
                } else {
                    line2.setText(item.station.stationStrapline);
                    line2.setMaxLines(2);
                    line3.setVisibility(View.GONE);
                }
            }
        }

        // The tag is the station, not the PageItem, so the card and more-button listeners read a
        // station from the clicked view.
        card.setOnClickListener(onCardClick);
        // Turns on haptic feedback for the card view.
        card.setHapticFeedbackEnabled(true);
        card.setTag(item.station);

        moreButton.setOnClickListener(onPlusClick);
        moreButton.setContentDescription(app.getLocalizedString("access_now_playing_more_button"));
        moreButton.setTag(item.station);

        // The plain template covers stations without track info. When hasTrackInfo is true, a
        // template with track and artist placeholders replaces it, even if isTrackValid is false.
        String contentDescription = app.getLocalizedPair("access_home_station_button", "access_suffix_button");
        if (item.station.hasTrackInfo()) {
            contentDescription = app.getLocalizedPair("access_home_station_with_track_button", "access_suffix_button");
            // String.replace throws on a null replacement. For example, a null track stops before
            // the artist, and the description keeps the template with its #TRACK# and #ARTIST#
            // placeholders unfilled.
            try {
                contentDescription = contentDescription.replace("#TRACK#", item.station.getTrack());
                contentDescription = contentDescription.replace("#ARTIST#", item.station.getArtist());
            } catch (Exception e) {}
        }
        // The station name fills #STATION# in whichever template was chosen, outside the try.
        contentDescription = contentDescription.replace("#STATION#", item.station.stationName);

        button.setContentDescription(contentDescription);
    }

}
