/*
 * Parses a blocks feed body into a list of BlockItem objects and filters it for the current user.
 * parseData reads the stream with Gson and keeps the result only if it has a data array. Observers
 * get the parsed BlocksItem on success, or the JsonSyntaxException on failure. getBlocks and
 * getHighlightedBlocks filter the last good result by status and by the app's premium flag, which
 * is read at the time of each call.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.advert.Feed;

public class BlocksFeed extends Feed
{
    /**
     * Holds the last successful parse; a failed parse leaves it unchanged, so the getters keep
     * serving the earlier data.
     */
    private BlocksItem blocks;
    private Gson gson = new Gson();


    /**
     * Keeps blocks with status "active", then applies targeting: premium users get premium or
     * all-user blocks, and others get non-premium, all-user or untargeted blocks. Each status must
     * be non-null.
     */
    public ArrayList<BlockItem> getBlocks()
    {
        ArrayList<BlockItem> fullBlocks = new ArrayList<BlockItem>();
        ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
        boolean premiumuser = app.isPremiumUser();
        if (blocks != null && blocks.data != null)
        {
            for (BlockItem blockItem : blocks.data)
            {
                if (blockItem.status.equals("active"))
                {
                    if (premiumuser)
                    {
                        if (blockItem.isPremiumBlock())
                        {
                            fullBlocks.add(blockItem);
                        }
                    }
                    else
                    {
                        if (blockItem.isNonPremiumBlock())
                        {
                            fullBlocks.add(blockItem);
                        }
                    }
                }
            }
        }
        return fullBlocks;
    }



    /**
     * Same filter as getBlocks, but on status "highlighted".
     */
    public ArrayList<BlockItem> getHighlightedBlocks()
    {
        ArrayList<BlockItem> highlightedBlocks = new ArrayList<BlockItem>();
        ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
        boolean premiumuser = app.isPremiumUser();
        if (blocks != null && blocks.data != null)
        {
            for (BlockItem blockItem : blocks.data)
            {
                if(blockItem.status.equals("highlighted"))
                {
                    if (premiumuser)
                    {
                        if (blockItem.isPremiumBlock())
                        {
                            highlightedBlocks.add(blockItem);
                        }
                    }
                    else
                    {
                        if (blockItem.isNonPremiumBlock())
                        {
                            highlightedBlocks.add(blockItem);
                        }
                    }
                }
            }
        }
        return highlightedBlocks;
    }

    /**
     * Ignores targeting, so it can return true while getHighlightedBlocks returns an empty list
     * for this user.
     */
    public boolean hasHighlightedBlocks()
    {
        if (blocks != null && blocks.data != null)
        {
            for (BlockItem blockItem : blocks.data)
            {
                if (blockItem.status.equals("highlighted"))
                {
                    return true;
                }
            }
        }

        return false;

    }


    @Override
    public void parseData(InputStream inputStream)
    {
        try
        {
            AppLog.debug("BLO parseData()");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            BlocksItem parsed = gson.fromJson(reader, BlocksItem.class);
            // A null result or a missing data array is rejected here, so blocks never holds a feed
            // without a data array.
            if (parsed == null || parsed.data == null)
            {
                throw new JsonSyntaxException("No data array");
            }
            blocks = parsed;
        }
        catch (JsonSyntaxException e)
        {
            AppLog.debug("BLO JsonSyntaxException: " + e.getMessage());
            setChanged();
            // Observers get the exception object rather than the blocks, so they must check the
            // argument's type.
            notifyObservers(e);
            return;
        }
        // An empty body or a missing data array is reported above as a JsonSyntaxException.
        AppLog.debug("BLO Loaded [" + blocks.data.size());
        setChanged();
        notifyObservers(blocks);
    }


    /**
     * Mirrors the top-level JSON object, whose "data" array holds the blocks.
     */
    public static class BlocksItem
    {
        public ArrayList<BlockItem> data;
    }
}
