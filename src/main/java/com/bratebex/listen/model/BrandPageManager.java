/*
 * Builds the ordered list of page rows for a brand page, using the items list and app fields from
 * HomePageManager. updateItems clears the list and then adds, in order: top promos, a header, one
 * row per station, an optional premium banner, an optional shows row, and the recommended blocks
 * with ads mixed in. A large divider always comes last. getItems returns that same list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

public class BrandPageManager extends HomePageManager
{

    public BrandPageManager()
    {
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public ArrayList<PageItem> getItems()
    {
        return items;
    }

    @Override
    public void updateItems(ArrayList<StationListItem> allStationItems, ArrayList<BlockItem> topBlockItems, ArrayList<BlockItem> blockItems, String brandName, int titleResId)
    {
        // Clearing first makes repeated calls rebuild the list instead of appending to it.
        items.clear();

        if (topBlockItems != null && topBlockItems.size() > 0)
        {
            // A single top block becomes one PROMO_TOP row; two or more are wrapped as PROMO_TOP
            // rows inside one PROMO_TOP_LIST row.
            if (topBlockItems.size() == 1)
            {
                items.add(new PageItem(PageItemType.PROMO_TOP, topBlockItems.get(0)));
            }
            else
            {
                ArrayList<PageItem> promoItems = new ArrayList<PageItem>();
                for (BlockItem promoItem : topBlockItems)
                {
                    promoItems.add(new PageItem(PageItemType.PROMO_TOP, promoItem));
                }
                items.add(new PageItem(PageItemType.PROMO_TOP_LIST,promoItems, false));
            }
        }

        String homeHeader = app.getLocalizedString("home_header");
        items.add(new PageItem(PageItemType.TITLE, homeHeader));

        boolean premiumStationInList = false;
        // allStationItems must be non-null. The premium flag turns on if any station has
        // premiumEnabled or premiumOnlyStation equal to 1.
        for (StationListItem stationItem : allStationItems)
        {
            items.add(new PageItem(PageItemType.STATION,stationItem));
            if (stationItem.premiumEnabled == 1 || stationItem.premiumOnlyStation == 1 )
            {
                premiumStationInList = true;
            }

        }



        // add the premium promo banner onto the page
        String promoPremiumMsg = app.getLocalizedString("premium_promo_brand_info");
        promoPremiumMsg = promoPremiumMsg.replace("#BRAND#", brandName);
        // The banner needs both the app setting and at least one premium station in this list.
        if (app.isPremiumHomeBannerEnabled() && premiumStationInList)
        {
            items.add(new PageItem(PageItemType.PROMO_PREMIUM, promoPremiumMsg));
        }

        ArrayList<Integer> stationList = new ArrayList<Integer>();
        for (StationListItem station : allStationItems)
        {
            stationList.add(station.stationId);
        }

		if(app.secondaryShowsFeed.hasShows())
		{
			items.add(new PageItem(PageItemType.SHOWS, brandName, titleResId));
		}

        // With no blocks, a single AD_NO_BLOCKS row stands in for the ads that would be mixed into
        // the block list.
        if((blockItems == null || blockItems.size() == 0) && app.hasDfpAndroidId())
        {
            items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getDfpAndroidId()));
        }

        if (blockItems != null && blockItems.size() > 0)
        {
            String recHeader = app.getLocalizedString("home_recommends_header");
            recHeader = recHeader.replace("#STATION#", brandName);
            items.add(new PageItem(PageItemType.TITLE, recHeader));

            // The ad goes before block index 3 when there are four or more blocks, and before
            // index 1 when there are one to three. With five blocks the order is B0 B1 B2 AD B3
            // B4; with two it is B0 AD B1; a single block gets no ad, since i never reaches 1.
            for (int i = 0; i < blockItems.size(); i++)
            {
                if(app.hasDfpAndroidId())
                {
                    if(blockItems.size() >= 4)
                    {
                        if(i == 3)
                        {
                            items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));
                        }
                    }
                    else if (blockItems.size() >= 1 && blockItems.size() < 4)
                    {
                        if(i == 1)
                        {
                            items.add(new PageItem(PageItemType.AD, app.getDfpAndroidId()));
                        }
                    }
                }

                BlockItem blockItem = blockItems.get(i);
                // Each block's row type comes from BlockItem.getType, so audio-like types become
                // PROMO_AUDIO rows.
                items.add(new PageItem(blockItem.getType(), blockItem));
            }
        }


        items.add(new PageItem(PageItemType.LARGE_DIVIDER));

    }


}
