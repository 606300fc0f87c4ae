/*
 * Decides whether to show an Alexa account-linking promotion, and how large, keeping its counters
 * and flags in app.settings and committing after every write. showDialog is the entry point. It
 * checks a remote config flag, the user's opt-out, the network, the linker state and whether Alexa
 * is already enabled or linked, and only then calls checkFrequency. checkFrequency uses up one
 * tick of a stored countdown. When that tick reaches zero and fewer than six displays are
 * recorded, it picks a big promotion the first time and a small one afterwards.
 */
package com.bratebex.listen.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import analytics2.AlexaAccountLinker;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.renvolia.framework.controller.MainApplication;

import util.NetworkUtils;

public class AlexaPromotionManager
{
    private static final String TAG = "AlexaPromotionManager";

    public ListenMainApplication app;

    private static final String SETTINGS_ALEXA_HAS_BEEN_ENABLED = "settings_alexa_has_been_enabled";

    private static final String SETTINGS_ALEXA_DIALOG_SHOWN = "settings_alexa_dialog_shown";
    /**
     * Countdown of passes that reach checkFrequency: it starts at 8 before the first display and
     * is reset to 20 each time it runs out.
     */
    private static final String SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY = "settings_alexa_starts_until_next_display";
    private static final String SETTINGS_ALEXA_DISPLAY_COUNT = "settings_alexa_display_count";
    /**
     * Set through onNoAlexa; once true, showDialog returns NONE whatever the other checks say.
     */
    private static final String SETTINGS_ALEXA_DONT_SHOW_DIALOG = "settings_alexa_dont_show_dialog";

    private static final int DEFAULT_STARTS_UNTIL_FIRST_DISPLAY = 8;
    private static final int DEFAULT_STARTS_UNTIL_NEXT_DISPLAY = 20;
    private static final int DEFAULT_MAX_DISPLAY_COUNT = 6;

    private static AlexaPromotionManager instance = null;


    private AlexaPromotionManager()
    {
        int zero = ListenMainApplication.ZERO;
        app = ((ListenMainApplication)MainApplication.instance);
    }

    /**
     * Creates the single instance lazily; the constructor reads MainApplication.instance, so the
     * first call must come after that object exists.
     */
    public static AlexaPromotionManager getInstance()
    {
        if(instance == null)
        {
            instance = new AlexaPromotionManager();
        }

        return instance;
    }

    public void init()
    {

    }

    public void setAlexaEnabled()
    {
        app.settings.putBoolean(SETTINGS_ALEXA_HAS_BEEN_ENABLED, true);
        app.settings.commit();
    }

    public enum PromotionType
    {
        BIG_SIZE,
        SMALL_SIZE,
        NONE
    }

    public boolean hasDialogBeenShown()
    {
        app.settings.getBoolean(SETTINGS_ALEXA_DIALOG_SHOWN);
        return app.settings.getBoolean(SETTINGS_ALEXA_DIALOG_SHOWN);
    }

    /**
     * Reads the countdown (8 if never stored), decrements it and stores it, so every call uses up
     * one tick. A non-positive result stores 20 instead but is still returned: fresh calls return
     * 7, 6 … 1, then 0 on the eighth, then 19 down to 0.
     */
    public int getStartsUntilNextDisplay()
    {
        int starts_until_next_display = 0;

        if(app.settings.contains(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY))
        {
            starts_until_next_display = app.settings.getInt(SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY);
        }
        else
        {
            starts_until_next_display = DEFAULT_STARTS_UNTIL_FIRST_DISPLAY;
        }

        starts_until_next_display--;

        if(starts_until_next_display > 0)
        {
            app.settings.putInt(starts_until_next_display, SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY);
        }
        else
        {
            app.settings.putInt(DEFAULT_STARTS_UNTIL_NEXT_DISPLAY, SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY);
        }
        app.settings.commit();

        return starts_until_next_display;
    }

    public void setStartsUntilNextDisplay(int starts_until_next_display)
    {
        app.settings.putInt(starts_until_next_display, SETTINGS_ALEXA_STARTS_UNTIL_NEXT_DISPLAY);
        app.settings.commit();
    }

    public int getDisplayCount()
    {
        int display_count = 0;

        if(app.settings.contains(SETTINGS_ALEXA_DISPLAY_COUNT))
        {
            display_count = app.settings.getInt(SETTINGS_ALEXA_DISPLAY_COUNT);
        }
        else
        {
            display_count = 0;
        }
        return display_count;
    }

    public boolean isDontShowDialog()
    {
        app.settings.getBoolean(SETTINGS_ALEXA_DONT_SHOW_DIALOG);
        return app.settings.getBoolean(SETTINGS_ALEXA_DONT_SHOW_DIALOG);
    }

    /**
     * Either the local flag or a Welredor link stops the promotion.
     */
    public boolean hasAlexaBeenEnabled()
    {
        app.settings.getBoolean(SETTINGS_ALEXA_HAS_BEEN_ENABLED);
        WelredorManager.getInstance().isAlexaLinked();
        return app.settings.getBoolean(SETTINGS_ALEXA_HAS_BEEN_ENABLED) || WelredorManager.getInstance().isAlexaLinked();
    }

    /**
     * A promotion is chosen only on the tick that returns exactly 0 while fewer than 6 displays
     * are recorded. The first display is BIG_SIZE and later ones are SMALL_SIZE, and
     * setDialogShown records each choice.
     */
    public PromotionType checkFrequency()
    {
        PromotionType promotionType = PromotionType.NONE;
        app.isPremiumUser();

        int starts_until_next_display = getStartsUntilNextDisplay();
        int display_count = getDisplayCount();

        if(starts_until_next_display == 0 && getDisplayCount() < DEFAULT_MAX_DISPLAY_COUNT)
        {
            if (hasDialogBeenShown())
            {
                promotionType = PromotionType.SMALL_SIZE;
            }
            else
            {
                promotionType = PromotionType.BIG_SIZE;
            }

            setDialogShown();
        }

        return promotionType;
    }

    /**
     * Sets the shown flag, so later promotions are SMALL_SIZE, and adds one to the display count,
     * treating a missing count as 0.
     */
    public void setDialogShown()
    {
        app.settings.putBoolean(SETTINGS_ALEXA_DIALOG_SHOWN, true);

        int display_count = 0;
        if(app.settings.contains(SETTINGS_ALEXA_DISPLAY_COUNT))
        {
            display_count = app.settings.getInt(SETTINGS_ALEXA_DISPLAY_COUNT);
        }
        else
        {
            display_count = 0;
        }
        app.settings.putInt(display_count + 1, SETTINGS_ALEXA_DISPLAY_COUNT);
        app.settings.commit();
    }

    public void setDontShowDialog()
    {
        app.settings.putBoolean(SETTINGS_ALEXA_DONT_SHOW_DIALOG, true);
        app.settings.commit();
    }

    /**
     * The guards apply in order: config alexaAccountLinkingEnabled for app.streamUrl equals true,
     * no opt-out, a network available and not mobile, linker state non-zero, and Alexa not enabled
     * or linked. The countdown advances only when every guard passes.
     */
    public PromotionType showDialog()
    {
        PromotionType promotionType = PromotionType.NONE;

        if(app.globalConfigFeed.getConfigValue(app.streamUrl, "alexaAccountLinkingEnabled") != null)
        {
            if (app.globalConfigFeed.getConfigValue(app.streamUrl, "alexaAccountLinkingEnabled").equals("true"))
            {
                if (!isDontShowDialog())
                {
                    if (NetworkUtils.isNetworkAvailable(app))
                    {
                        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        // A null or disconnected active network counts as not mobile here.
                        boolean isMobile = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

                        if (!isMobile)
                        {
                            if (AlexaAccountLinker.getInstance().linkingState != 0)
                            {
                                if (!hasAlexaBeenEnabled())
                                {
                                    promotionType = checkFrequency();
                                }
                            }
                        }
                    }
                }
            }
        }

        promotionType.name();

        return promotionType;
    }

    public void onLink()
    {

    }

    public void onRemind()
    {

    }

    /**
     * Sets the opt-out flag that showDialog checks first among the user guards.
     */
    public void onNoAlexa()
    {
        setDontShowDialog();
    }
}
