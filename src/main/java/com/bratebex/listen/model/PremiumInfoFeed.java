/*
 * Parses the premium info response into one PremiumInfoItem and turns its raw fields into values
 * ready for display. Each text getter returns null unless its field is present and non-empty, and
 * the header image getter also demands an "http" prefix. getPremiumBenefits returns a list and
 * never null. Until a parse succeeds the item is null, so every getter returns null or an empty
 * list. A failed parse leaves the last good item in place and passes the exception to observers
 * instead.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.advert.Feed;

public class PremiumInfoFeed extends Feed
{
    private static final String TAG = PremiumInfoFeed.class.getSimpleName();

    /**
     * Replaced by each successful parseData. It is null before the first one, and also after a
     * body that Gson reads as empty.
     */
    private PremiumInfoItem premiumInfoItem;
    private Gson gson = new Gson();

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public String getPremiumBenefitHeaderImageUrl()
    {
        // Starts as null, so a missing item, a missing URL or a URL not starting with "http" all
        // return null. A value beginning "https" passes, while a relative path such as
        // "/img/hero.png" does not.
        String imageUrl = null;

        // Premium Image
        if ( premiumInfoItem != null
                && premiumInfoItem.premiumConversionHeroImageUrl != null
                && premiumInfoItem.premiumConversionHeroImageUrl.startsWith( "http" ) )
            imageUrl = premiumInfoItem.premiumConversionHeroImageUrl;

        return imageUrl;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public String getPremiumBenefitHeaderTitle()
    {
        // An empty title is also returned as null, so callers need only one check.
        String title = null;

        // Premium Title
        if ( premiumInfoItem != null
                && premiumInfoItem.premiumConversionTitle != null
                && !premiumInfoItem.premiumConversionTitle.isEmpty() )
            title = premiumInfoItem.premiumConversionTitle;

        return title;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public List<PremiumBenefitItem> getPremiumBenefits()
    {
        // Built fresh on each call, so callers may change the returned list. With no parsed item
        // it stays empty.
        List<PremiumBenefitItem> premiumBenefitItems = new ArrayList<>();

        if ( premiumInfoItem != null )
        {
            // Benefit 1
            if ( premiumInfoItem.premiumConversionBenefit1Title != null
                    && !premiumInfoItem.premiumConversionBenefit1Title.isEmpty() )
            {
                // A slot is added only when its title is non-empty. Its description and icon URL
                // are copied as they are, even when null.
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit1Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit1Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit1ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }

            // Benefit 2
            if ( premiumInfoItem.premiumConversionBenefit2Title != null
                    && !premiumInfoItem.premiumConversionBenefit2Title.isEmpty() )
            {
                // Slots are tested in order 1 to 6, so skipped slots close up. With titles only in
                // slots 1 and 3, the list has two entries, and slot 3's benefit sits at index 1.
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit2Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit2Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit2ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }

            // Benefit 3
            if ( premiumInfoItem.premiumConversionBenefit3Title != null
                    && !premiumInfoItem.premiumConversionBenefit3Title.isEmpty() )
            {
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit3Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit3Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit3ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }

            // Benefit 4
            if ( premiumInfoItem.premiumConversionBenefit4Title != null
                    && !premiumInfoItem.premiumConversionBenefit4Title.isEmpty() )
            {
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit4Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit4Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit4ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }

            // Benefit 5
            if ( premiumInfoItem.premiumConversionBenefit5Title != null
                    && !premiumInfoItem.premiumConversionBenefit5Title.isEmpty() )
            {
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit5Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit5Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit5ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }

            // Benefit 6
            if ( premiumInfoItem.premiumConversionBenefit6Title != null
                    && !premiumInfoItem.premiumConversionBenefit6Title.isEmpty() )
            {
                PremiumBenefitItem benefitItem = new PremiumBenefitItem();
                benefitItem.setTitle( premiumInfoItem.premiumConversionBenefit6Title );
                benefitItem.setDescription( premiumInfoItem.premiumConversionBenefit6Description );
                benefitItem.setIconUrl( premiumInfoItem.premiumConversionBenefit6ImageUrl );
                premiumBenefitItems.add( benefitItem );
            }
        }

        // Holds at most six entries, in slot order.
        return premiumBenefitItems;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public String getPremiumConfirmationButtonText()
    {
        // Same rule as the header title: absent or empty text gives null.
        String premiumConfirmationButtonText = null;

        // premiumConfirmationButtonText
        if ( premiumInfoItem != null
                && premiumInfoItem.premiumConfirmationButtonText != null
                && !premiumInfoItem.premiumConfirmationButtonText.isEmpty() )
            premiumConfirmationButtonText = premiumInfoItem.premiumConfirmationButtonText;

        return premiumConfirmationButtonText;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public String getPremiumConfirmationDescription()
    {
        // Absent or empty description gives null.
        String premiumConfirmationDescription = null;

        // Premium Confirmation Description
        if ( premiumInfoItem != null
                && premiumInfoItem.premiumConfirmationDescription != null
                && !premiumInfoItem.premiumConfirmationDescription.isEmpty() )
            premiumConfirmationDescription = premiumInfoItem.premiumConfirmationDescription;

        return premiumConfirmationDescription;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public String getPremiumConfirmationTitle()
    {
        String premiumConfirmationTitle = null;

        // Premium Confirmation Title
        if ( premiumInfoItem != null
                && premiumInfoItem.premiumConfirmationTitle != null
                && !premiumInfoItem.premiumConfirmationTitle.isEmpty() )
            premiumConfirmationTitle = premiumInfoItem.premiumConfirmationTitle;

        return premiumConfirmationTitle;
    }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    public PremiumInfoItem getPremiumInfoItem() { return premiumInfoItem; }

    /*--------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public void parseData( InputStream is )
    {
        // The catch below takes any exception raised while reading or parsing, not only malformed
        // JSON.
        try
        {
            BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
            // Gson returns null for an empty body, which leaves the item null and sends null to
            // observers.
            premiumInfoItem = ( PremiumInfoItem ) gson.fromJson( reader, PremiumInfoItem.class );
        }
        catch ( Exception j )
        {
            j.getMessage();
            // Observers get the exception object here. The stored item keeps its previous value
            // because the assignment above never ran.
            setChanged();
            notifyObservers( j );
            return;
        }

        Objects.toString( premiumInfoItem );
        setChanged();
        // On success observers get the same object that getPremiumInfoItem returns.
        notifyObservers( premiumInfoItem );
    }
}
