/*
 * Reads an init XML response with SAX and spreads its values over four objects the caller owns (a
 * station list, a settings item, an ad call item and a brand item), two shared migration
 * singletons, and this handler's own public fields. characters gathers text into one buffer.
 * startElement clears that buffer, reads attribute-bearing elements and raises flags that mark
 * which container is open. endElement matches the closing local name against an ordered chain of
 * checks and stores the buffered text. The flags let repeated child names such as name, status,
 * url and button go to different targets, so every start flag must be cleared by its end tag
 * before the next sibling container is read.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.model.migration.MigrationManager;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.google.android.gms.internal.ads.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * After the parse, the caller reads the scalar results through the getters or the public fields.
 * The structured results are already written into the objects passed to the constructor.
 */
public class InitContentHandler extends DefaultHandler {

	private static final String SETTINGS_ITEM_TAG  = "settings";
	private static final String USER_ID_ITEM_TAG = "userID";
	private static final String INIT_ITEM_TAG = "init";
	private static final String ERROR_ITEM_TAG = "error";
	private static final String STATIONS_ITEM_TAG = "stations";
	private static final String STATION_ITEM_TAG = "station";
	private static final String SPLIT_ITEM_TAG = "split";
	private static final String PODCASTS_TAG = "podcasts";
	private static final String POPUP_MESSAGE_ITEM_TAG = "popupMessage";
	
	private static final String HQ_OPTIONS_TAG = "hqOptions";
	private static final String SHOULD_NAG_TAG = "shouldNag";
	private static final String SKIP_LOGIN_TAG = "skipLogin";
	private static final String APP_LOGIN_TYPE_TAG = "appLoginType";
	private static final String STREAM_PARAMS_TAG = "streamParams";
	private static final String EXPIRE_TAG = "expireTime";
	private static final String NEWSLETTER_TAG = "newsletter";
	private static final String SPAM_TAG = "spam";
	private static final String APP_INCENTIVE_TAG = "appIncentiveText";
	
	private static final String APP_TYPE = "appType";
    private static final String APP_LANGUAGE_TAG = "appLanguage";
	
	// Tags for rate me popup
	private static final String APP_RATE_ME_TITLE_TAG = "appRateMeTitle";
	private static final String APP_RATE_ME_MESSAGE_TAG = "appRateMeMessage";
	private static final String APP_RATE_ME_YES_TAG = "appRateMeYes";
	private static final String APP_RATE_ME_NO_TAG = "appRateMeNo";
	private static final String APP_RATE_ME_LATER_TAG = "appRateMeLater";
	
	// Tags for sign in incentive
    private static final String SIGN_IN_INCENTIVE_TAG = "signInIncentive";
    private static final String SIGN_IN_INCENTIVE_BENEFIT_1_TAG = "SignInIncentiveBenefit1";
    private static final String SIGN_IN_INCENTIVE_BENEFIT_2_TAG = "SignInIncentiveBenefit2";
    private static final String SIGN_IN_INCENTIVE_BENEFIT_3_TAG = "SignInIncentiveBenefit3";
    private static final String SIGN_IN_INCENTIVE_WEB_URL_TAG = "SignInIncentiveWebUrl";
    private static final String SIGN_IN_INCENTIVE_TOTAL_SKIPS_TAG = "SignInIncentiveTotalSkips";
    private static final String SIGN_IN_INCENTIVE_MOBILE_IMAGE_TAG = "SignInIncentiveMobileImage";
    private static final String SIGN_IN_INCENTIVE_TABLET_IMAGE_TAG = "SignInIncentiveTabletImage";
	
	// Tag for playback settings
    private static final String IS_PREMIUM_ENABLED_TAG = "isPremiumEnabled";
    private static final String APP_AUDIO_PREVIEW_LENGTH_TAG = "audioPreviewLength";
    private static final String APP_AUDIO_PREVIEW_EXPIRY_TEXT_TAG = "audioPreviewExpiryText";
    private static final String AUTOPLAY_TAG = "autoPlay";
	
    // Tags for Ad call response.
    private static final String AD_CALL_ITEM_TAG  = "adcall";
    private static final String INTERSTITIAL_ID_TAG = "DFPAndroidId";
    private static final String BANNER_ID_TAG = "AndroidBannerAdId";
    private static final String TRANSITIONAL_ID_TAG = "AndroidTransitionalAdId";
    
    // Tags for ObleNo values
    private static final String APP_OBLENO_INSTALL_ID_TAG = "adswizzinstallid";
    private static final String APP_OBLENO_PLAYER_ID_TAG = "playerid";
    private static final String APP_OBLENO_GDPR_TAG = "gdpr";
    
    // Tags for brand
    private static final String BRAND_ITEM_TAG = "brand";
    private static final String BRAND_CODE_TAG = "code";
    private static final String BRAND_NAME_TAG = "name";
    private static final String BRAND_COLOR_TAG = "color";
    private static final String BRAND_STRAPLINE_TAG = "strapline";
    private static final String BRAND_FACEBOOK_URL_TAG = "facebookUrl";
    private static final String BRAND_TWITTER_URL_TAG = "twitterUrl";
    private static final String BRAND_WEBSITE_URL_TAG = "websiteUrl";
    private static final String BRAND_WHITE_LOGO_IMAGE_URL_TAG = "whiteLogoImageUrl";
    private static final String BRAND_SPLASH_LOGO_IMAGE_URL_TAG = "splashLogoImageUrl";
    private static final String BRAND_MOBILE_HERO_IMAGE_URL_TAG = "mobileHeroImageUrl";
    private static final String BRAND_PRIVACY_URL_TAG = "privacyUrl";
    private static final String BRAND_TERMS_URL_TAG = "termsUrl";
    private static final String BRAND_PODCAST_CONTENT_PRIORITY_TAG = "podcastContentPriority";
    
    // MIGRATION
    private static final String MIGRATION_TAG = "migration";
    /**
     * The names status, title, description, url, button and name each occur under more than one
     * container, so endElement chooses their target from the context flags rather than from the
     * name alone.
     */
    private static final String MIGRATION_STATUS_TAG = "status";
    private static final String MIGRATION_TITLE_TAG = "title";
    private static final String MIGRATION_DESCRIPTION_TAG = "description";
    private static final String MIGRATION_APP_TAG = "app";
    private static final String MIGRATION_ICON_TAG = "icon";
    private static final String MIGRATION_NAME_TAG = "name";
    private static final String MIGRATION_PUBLISHER_TAG = "publisher";
    private static final String MIGRATION_TARGET_TAG = "target";
    private static final String MIGRATION_GOOGLE_TAG = "google";
    private static final String MIGRATION_URL_TAG = "url";    
    private static final String MIGRATION_BUTTON_TAG = "button";
    private static final String MIGRATION_SEGMENTS = "segments";
    private static final String MIGRATION_SEGMENT_ON = "on";
    private static final String MIGRATION_SEGMENT_SKIP = "skip";
    
    private static final String MIGRATION_PROMO = "promo";
    private static final String MIGRATION_PROMO_FREQUENCY = "frequency";
    private static final String MIGRATION_PROMO_HERO_URL = "hero_url";
    private static final String MIGRATION_PROMO_IMAGE_URL = "image_url";
    private static final String MIGRATION_PROMO_ICON_URL = "icon_url";
    private static final String MIGRATION_PROMO_ACTIVATE = "activate";
    private static final String MIGRATION_PROMO_CANCEL = "cancel";
	
	/**
	 * Pattern for expireTime: a date, a literal T, the time, and a numeric zone offset (for
	 * example +0000) straight after the seconds.
	 */
	private SimpleDateFormat dateTimeFormat;
	
	/**
	 * The caller's list is filled in place and is not copied. A stations element empties it first,
	 * so after a response that contains stations it holds only that response's stations.
	 */
	private ArrayList<StationItem> stationItems;
	private SettingsItem settingsItem;
	private AdCallItem adCallItem;
    private BrandItem brandItem;
	
    /**
     * These public fields hold the results of the parse and are also exposed through the getters
     * further down.
     */
    public String userId = null;
    public String toastMessage;
    public String popupMessage;
    public String popupMessageId;
    /**
     * Becomes true once an error element has been seen. This handler never sets it back to false.
     */
    public boolean error = false;
    
    /**
     * True between the start and end of a brand element. It lets code, name, color and the URL
     * tags update brandItem, and it keeps isPremiumEnabled inside a brand from reaching
     * settingsItem.
     */
    private boolean parsingBrandItem = false;
    
    // migration
    private boolean parsingMigrationItem = false;
    /**
     * Each migration flag is set in startElement and cleared in endElement for its element.
     * endElement relies on the app, google, segments, promo, activate and cancel flags to route
     * shared child names.
     */
    private boolean parsingMigrationAppItem = false;
    private boolean parsingMigrationGoogleItem = false;
    private boolean parsingMigrationTargetItem= false;
    private boolean parsingSegmentsItem = false;
    private boolean parsingMigrationPromoItem = false;
    private boolean parsingMigrationPromoActivateItem=false;
    private boolean parsingMigrationPromoCancelItem=false;
    
	/**
	 * Text of the element being parsed. startElement clears it, so when a leaf element closes it
	 * holds only that leaf's text.
	 */
	private StringBuffer buffer;
	/**
	 * The most recently started station. Later split elements add their attributes to it.
	 */
	private StationItem station = null;

	/**
	 * brandItem may be null, in which case brand values are dropped. stationItems, settingsItem
	 * and adCallItem are used without null checks, so they must be non-null.
	 */
	public InitContentHandler(ArrayList<StationItem> stationItems, SettingsItem settingsItem, AdCallItem adCallItem, BrandItem brandItem) {
		this.buffer = new StringBuffer();
		this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		this.stationItems = stationItems;
		this.settingsItem = settingsItem;
		this.adCallItem = adCallItem;
		this.brandItem = brandItem;
	}

	/**
	 * A SAX parser may deliver one run of text in several calls, so the text is appended, and it
	 * is only read at the matching end tag.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}
	
    /**
     * The checks run in order and the first match wins. Guards like parsingBrandItem therefore
     * decide which branch gets a shared name. For example, name inside a brand calls
     * brandItem.setName, while name inside a migration app reaches MigrationManager.setAppName
     * further down.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	// All matching uses localName, which the SAX parser fills in only when it is
    	// namespace-aware, as InitFeed makes it.
    	if (localName.equals(USER_ID_ITEM_TAG)) {
    		try {
    			this.userId = this.buffer.toString();
    			AppLog.debug("REG userId: "+this.userId);
			} catch (NumberFormatException e) {
			}
    	} else if (localName.equals(POPUP_MESSAGE_ITEM_TAG)) {
    		this.popupMessage = this.buffer.toString();
    	} else if (localName.equals(HQ_OPTIONS_TAG)) {
    		// Yes flags ignore case: "YES" or "Yes" gives true, while "y", "true" or empty text
    		// gives false.
    		this.settingsItem.hqOptions = this.buffer.toString().equalsIgnoreCase("yes");
    	} else if (localName.equals(SHOULD_NAG_TAG)) {
    		this.settingsItem.shouldNag = this.buffer.toString().equalsIgnoreCase("yes");
    	} else if (localName.equals(SKIP_LOGIN_TAG)) {
    		this.settingsItem.skipLogin = this.buffer.toString().equalsIgnoreCase("yes");
    	} else if (localName.equals(APP_LOGIN_TYPE_TAG)) {
    		// The match here is case-sensitive and exact. A value such as "Enabled" or "off"
    		// matches no branch and leaves appLoginType as it was.
    		String appLoginType = this.buffer.toString();
    		if(appLoginType != null) {
	    		if(appLoginType.equals("enabled")) {
	    			this.settingsItem.appLoginType = SettingsItem.AppLoginType.ENABLED;
	    		} else if(appLoginType.equals("optional")) {
	    			this.settingsItem.appLoginType = SettingsItem.AppLoginType.OPTIONAL;
	    		} else if(appLoginType.equals("disabled")) {
	    			this.settingsItem.appLoginType = SettingsItem.AppLoginType.DISABLED;
	    		}
    		}
    	} else if (localName.equals(STREAM_PARAMS_TAG)) {
    		this.settingsItem.streamParams = this.buffer.toString();
    	} else if (localName.equals(EXPIRE_TAG)) {
    		try {
				// Parsing is strict about the pattern. Text that does not fit, including empty
				// text, throws and is replaced by the current time, so expireTime is set whenever
				// the tag is present.
				this.settingsItem.expireTime = dateTimeFormat.parse(this.buffer.toString());
			} catch (Exception e) {
				this.settingsItem.expireTime = new Date();
			}
    	} else if (localName.equals(NEWSLETTER_TAG)) {
    		// Only the exact text "1" gives true, so "true" or "yes" would give false.
    		this.settingsItem.newsletter = this.buffer.toString().equalsIgnoreCase("1");
    	} else if (localName.equals(SPAM_TAG)) {
    		this.settingsItem.spam = this.buffer.toString().equalsIgnoreCase("1");
    	} else if (localName.equals(APP_INCENTIVE_TAG)) {
    		this.settingsItem.appIncentiveText = this.buffer.toString();
    	} else if (localName.equals(APP_RATE_ME_TITLE_TAG)) {
    		this.settingsItem.appRateMeTitle = this.buffer.toString();
    	} else if (localName.equals(APP_RATE_ME_MESSAGE_TAG)) {
    		this.settingsItem.appRateMeMessage = this.buffer.toString();
    	} else if (localName.equals(APP_RATE_ME_YES_TAG)) {
    		this.settingsItem.appRateMeYes = this.buffer.toString();
    	} else if (localName.equals(APP_RATE_ME_NO_TAG)) {
    		this.settingsItem.appRateMeNo = this.buffer.toString();
    	} else if (localName.equals(APP_RATE_ME_LATER_TAG)) {
    		this.settingsItem.appRateMeLater = this.buffer.toString();
        } else if (localName.equals(APP_LANGUAGE_TAG)) {
                this.settingsItem.appLanguage = this.buffer.toString();
    	} else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_1_TAG)) {
    		// These benefit, URL, skips and image tags write into the SignInIncentiveItem that the
    		// signInIncentive start tag created in startElement. That object must exist before
    		// these tags close.
    		this.settingsItem.signInIncentiveItem.signInIncentiveBenefit1 = this.buffer.toString();
    	} else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_2_TAG)) {
    		this.settingsItem.signInIncentiveItem.signInIncentiveBenefit2 = this.buffer.toString();
    	} else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_3_TAG)) {
    		this.settingsItem.signInIncentiveItem.signInIncentiveBenefit3 = this.buffer.toString();
		} else if (localName.equals(SIGN_IN_INCENTIVE_WEB_URL_TAG)) {
    		this.settingsItem.signInIncentiveItem.signInIncentiveWebUrl = this.buffer.toString();
		} else if (localName.equals(SIGN_IN_INCENTIVE_TOTAL_SKIPS_TAG)) {
    		// The total skips value is stored as text here and is not parsed into a number.
    		this.settingsItem.signInIncentiveItem.signInIncentiveTotalSkips = this.buffer.toString();
		} else if (localName.equals(SIGN_IN_INCENTIVE_MOBILE_IMAGE_TAG)) {
    		this.settingsItem.signInIncentiveItem.signInIncentiveMobileImage = this.buffer.toString();
		} else if (localName.equals(SIGN_IN_INCENTIVE_TABLET_IMAGE_TAG)) {
    		this.settingsItem.signInIncentiveItem.signInIncentiveTabletImage = this.buffer.toString();
		} else if (localName.equals(APP_AUDIO_PREVIEW_LENGTH_TAG)) {
    		try {
				// parseInt does not trim, so "30" gives 30 but " 30" or "30s" throws. When it
				// throws, audioPreviewLength keeps its previous value.
				this.settingsItem.audioPreviewLength = Integer.parseInt(this.buffer.toString());
			} catch (Exception e) {}
    	} else if (localName.equals(APP_AUDIO_PREVIEW_EXPIRY_TEXT_TAG)) {
    		this.settingsItem.audioPreviewExpiryText = this.buffer.toString();
    	} else if (localName.equals(AUTOPLAY_TAG)) {
    		this.settingsItem.autoplay = this.buffer.toString().equalsIgnoreCase("yes");
    	} else if (!parsingBrandItem && (localName.equals(IS_PREMIUM_ENABLED_TAG))) {
            this.settingsItem.isPremiumEnabled = this.buffer.toString().equalsIgnoreCase("yes");   	
        } else if (localName.equals(INTERSTITIAL_ID_TAG)) {
            this.adCallItem.appAndroidInterstitialAdId = this.buffer.toString();
        } else if (localName.equals(BANNER_ID_TAG)) {
            this.adCallItem.appAndroidBannerAdId = this.buffer.toString();
        } else if (localName.equals(TRANSITIONAL_ID_TAG)) {
            this.adCallItem.appAndroidTransitionalAdId = this.buffer.toString();
        } else if (localName.equals(APP_OBLENO_INSTALL_ID_TAG)) {
            this.settingsItem.oblenoInstallId = this.buffer.toString();
        } else if (localName.equals(APP_OBLENO_PLAYER_ID_TAG)) {
            this.settingsItem.oblenoPlayerId = this.buffer.toString();
        } else if (localName.equals(APP_OBLENO_GDPR_TAG)) {
            // Unlike the other yes flags this match is case-sensitive. It can only set oblenoGdpr
            // to true and never resets it to false.
            String gdpr = this.buffer.toString();
            if(gdpr != null && gdpr.equals("yes")) {
                this.settingsItem.oblenoGdpr = true;
            }
        } else if (localName.equals(APP_TYPE)) {
            this.settingsItem.appType = this.buffer.toString();
        } else if (localName.equals(BRAND_ITEM_TAG)) {
            // Closing the brand element stops the brand-only branches below, so later code or name
            // tags are matched elsewhere or ignored.
            parsingBrandItem = false;
        } else if (parsingBrandItem && localName.equals(BRAND_CODE_TAG)) {
            if (brandItem != null){
                brandItem.setCode(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_NAME_TAG)) {
            if (brandItem != null){
                brandItem.setName(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_COLOR_TAG)) {
            if (brandItem != null){
                brandItem.setColor(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_WHITE_LOGO_IMAGE_URL_TAG)) {
            if (brandItem != null){
                brandItem.setWhiteLogoImageUrl(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_SPLASH_LOGO_IMAGE_URL_TAG)) {
            if (brandItem != null){
                brandItem.setSplashLogoImageUrl(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_PRIVACY_URL_TAG)) {
            if (brandItem != null){
                brandItem.setPrivacyUrl(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_TERMS_URL_TAG)) {
            if (brandItem != null){
                brandItem.setTermsUrl(this.buffer.toString());
            }
        } else if (parsingBrandItem && localName.equals(BRAND_PODCAST_CONTENT_PRIORITY_TAG)) {
            if (brandItem != null){
                brandItem.setPodcastContentPriority(this.buffer.toString());
            }
        } else if(localName.equals(MIGRATION_TAG)){
  			parsingMigrationItem = false;
        }else if(localName.equals(MIGRATION_APP_TAG)){
   			parsingMigrationAppItem = false;
        }else if(localName.equals(MIGRATION_TARGET_TAG)){
   			parsingMigrationTargetItem = false;
        }else if(localName.equals(MIGRATION_GOOGLE_TAG)){
			parsingMigrationGoogleItem = false;
        }else if(localName.equals(MIGRATION_PROMO)){
        	parsingMigrationPromoItem = false;
        }else if(localName.equals(MIGRATION_PROMO_ACTIVATE)){
   			parsingMigrationPromoActivateItem = false;
        }else if(localName.equals(MIGRATION_PROMO_CANCEL)){
			parsingMigrationPromoCancelItem = false;
        }else if(localName.equals(MIGRATION_SEGMENTS)){
			parsingSegmentsItem = false;
        }else if(parsingMigrationAppItem && !parsingMigrationPromoItem){
 			if(localName.equals(MIGRATION_STATUS_TAG)){
				MigrationManager.getInstance().setStatus(this.buffer.toString());
			}else if(localName.equals(MIGRATION_TITLE_TAG)){
				MigrationManager.getInstance().setTitle(this.buffer.toString());
			}else if(localName.equals(MIGRATION_DESCRIPTION_TAG)){
				MigrationManager.getInstance().setDescription(this.buffer.toString());
			}else if(localName.equals(MIGRATION_ICON_TAG)){
				MigrationManager.getInstance().setAppIconUrl(this.buffer.toString());
			}else if(localName.equals(MIGRATION_NAME_TAG)){
				MigrationManager.getInstance().setAppName(this.buffer.toString());
			}else if(localName.equals(MIGRATION_PUBLISHER_TAG)){
				MigrationManager.getInstance().setAppPublisher(this.buffer.toString());
			}else if(parsingMigrationGoogleItem){
				if(localName.equals(MIGRATION_URL_TAG)){
					MigrationManager.getInstance().setPlayStoreUrl(this.buffer.toString());
				}else if(localName.equals(MIGRATION_BUTTON_TAG)){
					MigrationManager.getInstance().setPlayStoreButtonText(this.buffer.toString());
				}
			}else if(parsingSegmentsItem){
				if(localName.equals(MIGRATION_SEGMENT_ON)){
					MigrationManager.getInstance().addSegmentOn(this.buffer.toString());
				}else if(localName.equals(MIGRATION_SEGMENT_SKIP)){
					MigrationManager.getInstance().addSegmentSkip(this.buffer.toString());
				}
			}
        }else if(parsingMigrationPromoItem){
			if(localName.equals(MIGRATION_STATUS_TAG)){
				MigrationPromoManager.getInstance().setStatus(this.buffer.toString());
			}else if(localName.equals(MIGRATION_TITLE_TAG)){
				MigrationPromoManager.getInstance().setTitle(this.buffer.toString());
			}else if(localName.equals(MIGRATION_DESCRIPTION_TAG)){
				MigrationPromoManager.getInstance().setDescription(this.buffer.toString());
			}else if(localName.equals(MIGRATION_PROMO_HERO_URL)){
				MigrationPromoManager.getInstance().setHeroImageUrl(this.buffer.toString());
			}else if(localName.equals(MIGRATION_PROMO_IMAGE_URL)){
				MigrationPromoManager.getInstance().setImageUrl(this.buffer.toString());
			}else if(localName.equals(MIGRATION_PROMO_ICON_URL)){
				MigrationPromoManager.getInstance().setIconImageUrl(this.buffer.toString());
			}else if(localName.equals(MIGRATION_PROMO_FREQUENCY)){
				MigrationPromoManager.getInstance().setFrequency(this.buffer.toString());
			}else if(parsingMigrationPromoActivateItem){
				if(localName.equals(MIGRATION_URL_TAG)){
					MigrationPromoManager.getInstance().setPromoUrl(this.buffer.toString());
				}else if(localName.equals(MIGRATION_BUTTON_TAG)){
					MigrationPromoManager.getInstance().setPromoButtonText(this.buffer.toString());
				}
			}else if(parsingMigrationPromoCancelItem){
				if(localName.equals(MIGRATION_BUTTON_TAG)){
					MigrationPromoManager.getInstance().setCancelButtonText(this.buffer.toString());
				}
			}else if(parsingSegmentsItem){
				if(localName.equals(MIGRATION_SEGMENT_ON)){
					MigrationPromoManager.getInstance().addSegmentOn(this.buffer.toString());
				}
			}
        }
    }

    /**
     * Returns true once an error element has been read. toastMessage then holds that element's
     * message attribute.
     */
    public boolean getError() {
        return this.error;
    }
    
    public String getPopupMessage() {
    	return this.popupMessage;
    }

    /**
     * Comes from the id attribute of the popupMessage start tag. The message text itself is read
     * at the end tag.
     */
    public String getPopupMessageId() {
    	return this.popupMessageId;
    }
      
    public String getToastMessage() {
    	return this.toastMessage;
    }

    public String getUserId() {
    	return this.userId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	// Clearing the buffer here, before any branch, makes each leaf's text start fresh. Without
    	// it, one tag's text would run into the next.
    	this.buffer.setLength(0);
    	if (localName.equals(INIT_ITEM_TAG)) {
    		// init and error both supply the toast text through a message attribute. If both
    		// appear, the later one wins, and an absent attribute sets the field to null.
    		this.toastMessage = attributes.getValue("message");
    	} else if (localName.equals(ERROR_ITEM_TAG)) {
    		this.toastMessage = attributes.getValue("message");
    		this.error = true;
    	} else if (localName.equals(STATIONS_ITEM_TAG)) {
    		// The list is emptied when the stations container opens, and before any station
    		// element adds to it.
    		this.stationItems.clear();
    	} else if (localName.equals(STATION_ITEM_TAG)) {
    		// Each station element makes a new StationItem from its attributes and appends it. It
    		// also becomes the target for any split elements that follow.
    		this.station = new StationItem();
    		this.station.add(attributes);
    		this.stationItems.add(this.station);
    	} else if (localName.equals(SPLIT_ITEM_TAG)) {
    		// Split attributes go onto the last station started, so a split must come after at
    		// least one station element.
    		this.station.add(attributes);
    	} else if (localName.equals(PODCASTS_TAG)) {
    		try {
				// A missing new attribute makes parseInt see null and throw NumberFormatException,
				// as does text such as "3a". In both cases newPodcasts keeps its previous value.
				this.settingsItem.newPodcasts = Integer.parseInt(attributes.getValue("new"));
			} catch (NumberFormatException e) {
			}
    	} else if (localName.equals(SIGN_IN_INCENTIVE_TAG)) {
    		// A fresh item per signInIncentive element, so benefit values from an earlier response
    		// or element are not carried over.
    		this.settingsItem.signInIncentiveItem = new SignInIncentiveItem();
    	} else if (localName.equals(POPUP_MESSAGE_ITEM_TAG)) {
    		this.popupMessageId = attributes.getValue("id");
    	} else if (localName.equals(BRAND_ITEM_TAG)) {
    	    parsingBrandItem = true;
    	} else if(localName.equals(MIGRATION_TAG)){
    		// The shared MigrationManager is initialised when migration opens, before any of its
    		// children reach the setters in endElement.
    		MigrationManager.getInstance().init();
  			parsingMigrationItem = true;
        }else if(localName.equals(MIGRATION_APP_TAG)){
   			parsingMigrationAppItem = true;
        }else if(localName.equals(MIGRATION_TARGET_TAG)){
   			parsingMigrationTargetItem = true;
        }else if(localName.equals(MIGRATION_GOOGLE_TAG)){
			parsingMigrationGoogleItem = true;
        }else if(localName.equals(MIGRATION_SEGMENTS)){
			parsingSegmentsItem = true;
        }else if(localName.equals(MIGRATION_PROMO)){
        	// MigrationPromoManager is likewise initialised when promo opens. Its fields are then
        	// filled by the promo branch of endElement.
        	MigrationPromoManager.getInstance().init();
        	parsingMigrationPromoItem = true;
        }else if(parsingMigrationPromoItem && localName.equals(MIGRATION_PROMO_ACTIVATE)){
   			parsingMigrationPromoActivateItem = true;
        }else if(parsingMigrationPromoItem && localName.equals(MIGRATION_PROMO_CANCEL)){
			parsingMigrationPromoCancelItem = true;
        }	
    }

}
