package com.bratebex.listen.model;

import json.JsonName;

/**
 * Maps the premium info JSON; each field takes its value from the key named in its annotation, and
 * keys absent from the JSON leave the field null, or 0 for premiumId.
 */
public class PremiumInfoItem
{
    @JsonName( "PremiumBannerButton" )
    public String premiumBannerButton;

    @JsonName( "PremiumBannerDescription" )
    public String premiumBannerDescription;

    @JsonName( "PremiumBannerHeader" )
    public String premiumBannerHeader;

    @JsonName( "PremiumBenefit1" )
    public String premiumBenefit1;

    @JsonName( "PremiumBenefit2" )
    public String premiumBenefit2;

    @JsonName( "PremiumBenefit3" )
    public String premiumBenefit3;

    @JsonName( "PremiumBenefit4" )
    public String premiumBenefit4;

    @JsonName( "PremiumBenefit5" )
    public String premiumBenefit5;

    @JsonName( "PremiumButtonActivate" )
    public String premiumButtonActivate;

    @JsonName( "PremiumButtonDismiss" )
    public String premiumButtonDismiss;

    @JsonName( "PremiumButtonTrial" )
    public String premiumButtonTrial;

    @JsonName( "PremiumConfirmationButtonText" )
    public String premiumConfirmationButtonText;

    @JsonName( "PremiumConfirmationDescription" )
    public String premiumConfirmationDescription;

    @JsonName( "PremiumConfirmationTitle" )
    public String premiumConfirmationTitle;

    @JsonName( "PremiumConversionBenefit1Description" )
    public String premiumConversionBenefit1Description;

    @JsonName( "PremiumConversionBenefit1ImageUrl" )
    public String premiumConversionBenefit1ImageUrl;

    @JsonName( "PremiumConversionBenefit1Title" )
    public String premiumConversionBenefit1Title;

    @JsonName( "PremiumConversionBenefit2Description" )
    public String premiumConversionBenefit2Description;

    @JsonName( "PremiumConversionBenefit2ImageUrl" )
    public String premiumConversionBenefit2ImageUrl;

    @JsonName( "PremiumConversionBenefit2Title" )
    public String premiumConversionBenefit2Title;

    @JsonName( "PremiumConversionBenefit3Description" )
    public String premiumConversionBenefit3Description;

    @JsonName( "PremiumConversionBenefit3ImageUrl" )
    public String premiumConversionBenefit3ImageUrl;

    @JsonName( "PremiumConversionBenefit3Title" )
    public String premiumConversionBenefit3Title;

    @JsonName( "PremiumConversionBenefit4Description" )
    public String premiumConversionBenefit4Description;

    @JsonName( "PremiumConversionBenefit4ImageUrl" )
    public String premiumConversionBenefit4ImageUrl;

    @JsonName( "PremiumConversionBenefit4Title" )
    public String premiumConversionBenefit4Title;

    @JsonName( "PremiumConversionBenefit5Description" )
    public String premiumConversionBenefit5Description;

    @JsonName( "PremiumConversionBenefit5ImageUrl" )
    public String premiumConversionBenefit5ImageUrl;

    @JsonName( "PremiumConversionBenefit5Title" )
    public String premiumConversionBenefit5Title;

    @JsonName( "PremiumConversionBenefit6Description" )
    public String premiumConversionBenefit6Description;

    @JsonName( "PremiumConversionBenefit6ImageUrl" )
    public String premiumConversionBenefit6ImageUrl;

    @JsonName( "PremiumConversionBenefit6Title" )
    public String premiumConversionBenefit6Title;

    @JsonName( "PremiumConversionButtonActivationText" )
    public String premiumConversionButtonActivationText;

    @JsonName( "PremiumConversionButtonDismissText" )
    public String premiumConversionButtonDismissText;

    @JsonName( "PremiumConversionButtonSupportText" )
    public String premiumConversionButtonSupportText;

    @JsonName( "PremiumConversionButtonTrialText" )
    public String premiumConversionButtonTrialText;

    @JsonName( "PremiumConversionHeroImageUrl" )
    public String premiumConversionHeroImageUrl;

    @JsonName( "PremiumConversionTitle" )
    public String premiumConversionTitle;

    @JsonName( "PremiumFooter" )
    public String premiumFooter;

    @JsonName( "PremiumHeader" )
    public String premiumHeader;

    @JsonName( "PremiumHeaderDownload" )
    public String premiumHeaderDownload;

    @JsonName( "PremiumHeaderGeneric" )
    public String premiumHeaderGeneric;

    @JsonName( "PremiumHeaderShows" )
    public String premiumHeaderShows;

    @JsonName( "PremiumHeaderSkips" )
    public String premiumHeaderSkips;

    @JsonName( "PremiumHeaderStations" )
    public String premiumHeaderStations;

    @JsonName( "PremiumId" )
    public int premiumId;

    @JsonName( "PremiumMultiOfferTrialNotUsedText" )
    public String premiumMultiOfferTrialNotUsedText;

    @JsonName( "PremiumMultiOfferTrialUsedText" )
    public String premiumMultiOfferTrialUsedText;

    @JsonName( "PremiumPrice" )
    public String premiumPrice;


    public int getPremiumId() { return premiumId; }


    /**
     * Fills a template by replacing #HEADER# and #BENEFIT1# to #BENEFIT5# with header and benefit
     * texts, and removes #FOOTER# entirely.
     */
    public String getAccessibilityText( String header, String includeCustomDetails )
    {
        // String.replace throws NullPointerException when a replacement is null, so the template,
        // header and all five benefits must be set. Example: "#HEADER#: #BENEFIT1#" with header
        // "Go" and benefit1 "Skips" gives "Go: Skips".
        return includeCustomDetails.replace( "#HEADER#", header )
                .replace( "#BENEFIT1#", premiumBenefit1 )
                .replace( "#BENEFIT2#", premiumBenefit2 )
                .replace( "#BENEFIT3#", premiumBenefit3 )
                .replace( "#BENEFIT4#", premiumBenefit4 )
                .replace( "#BENEFIT5#", premiumBenefit5 )
                .replace( "#FOOTER#", "" );
    }


    @Override
    public String toString()
    {
        // Only the id, the title, the hero image and the first benefit are printed.
        return "PremiumInfoItem{" +
                "premiumId=" + premiumId +
                ", premiumConversionTitle='" + premiumConversionTitle + '\'' +
                ", premiumConversionHeroImageUrl='" + premiumConversionHeroImageUrl + '\'' +
                ", premiumConversionBenefit1Title='" + premiumConversionBenefit1Title + '\'' +
                ", premiumConversionBenefit1Description='" + premiumConversionBenefit1Description + '\'' +
                ", premiumConversionBenefit1ImageUrl='" + premiumConversionBenefit1ImageUrl + '\'' +
                '}';
    }
}
