/*
 * Maps the premium info JSON onto public fields, one per key. Gson's SerializedName lets the JSON
 * keys keep their capitalised spelling while the Java names use camel case. A key missing from the
 * response leaves its string null and premiumId 0. PremiumInfoFeed reads the conversion,
 * confirmation and hero fields, and getAccessibilityText fills a template from a header and the
 * five plain benefit fields.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PremiumInfoItem
{
    /**
     * Gson matches the JSON key in each annotation, so a Java field can be renamed freely.
     * Changing the annotation string stops that field being filled.
     */
    @SerializedName( "PremiumBannerButton" )
    public String premiumBannerButton;

    @SerializedName( "PremiumBannerDescription" )
    public String premiumBannerDescription;

    @SerializedName( "PremiumBannerHeader" )
    public String premiumBannerHeader;

    /**
     * These five values go into #BENEFIT1# to #BENEFIT5# in getAccessibilityText, and none may be
     * null when it runs.
     */
    @SerializedName( "PremiumBenefit1" )
    public String premiumBenefit1;

    @SerializedName( "PremiumBenefit2" )
    public String premiumBenefit2;

    @SerializedName( "PremiumBenefit3" )
    public String premiumBenefit3;

    @SerializedName( "PremiumBenefit4" )
    public String premiumBenefit4;

    @SerializedName( "PremiumBenefit5" )
    public String premiumBenefit5;

    @SerializedName( "PremiumButtonActivate" )
    public String premiumButtonActivate;

    @SerializedName( "PremiumButtonDismiss" )
    public String premiumButtonDismiss;

    @SerializedName( "PremiumButtonTrial" )
    public String premiumButtonTrial;

    /**
     * Confirmation texts; PremiumInfoFeed returns each as null when it is absent or empty.
     */
    @SerializedName( "PremiumConfirmationButtonText" )
    public String premiumConfirmationButtonText;

    @SerializedName( "PremiumConfirmationDescription" )
    public String premiumConfirmationDescription;

    @SerializedName( "PremiumConfirmationTitle" )
    public String premiumConfirmationTitle;

    /**
     * Six slots of title, description and image URL follow. PremiumInfoFeed keeps a slot only when
     * its title is non-empty, and the description and image URL may be null.
     */
    @SerializedName( "PremiumConversionBenefit1Description" )
    public String premiumConversionBenefit1Description;

    @SerializedName( "PremiumConversionBenefit1ImageUrl" )
    public String premiumConversionBenefit1ImageUrl;

    @SerializedName( "PremiumConversionBenefit1Title" )
    public String premiumConversionBenefit1Title;

    @SerializedName( "PremiumConversionBenefit2Description" )
    public String premiumConversionBenefit2Description;

    @SerializedName( "PremiumConversionBenefit2ImageUrl" )
    public String premiumConversionBenefit2ImageUrl;

    @SerializedName( "PremiumConversionBenefit2Title" )
    public String premiumConversionBenefit2Title;

    @SerializedName( "PremiumConversionBenefit3Description" )
    public String premiumConversionBenefit3Description;

    @SerializedName( "PremiumConversionBenefit3ImageUrl" )
    public String premiumConversionBenefit3ImageUrl;

    @SerializedName( "PremiumConversionBenefit3Title" )
    public String premiumConversionBenefit3Title;

    @SerializedName( "PremiumConversionBenefit4Description" )
    public String premiumConversionBenefit4Description;

    @SerializedName( "PremiumConversionBenefit4ImageUrl" )
    public String premiumConversionBenefit4ImageUrl;

    @SerializedName( "PremiumConversionBenefit4Title" )
    public String premiumConversionBenefit4Title;

    @SerializedName( "PremiumConversionBenefit5Description" )
    public String premiumConversionBenefit5Description;

    @SerializedName( "PremiumConversionBenefit5ImageUrl" )
    public String premiumConversionBenefit5ImageUrl;

    @SerializedName( "PremiumConversionBenefit5Title" )
    public String premiumConversionBenefit5Title;

    @SerializedName( "PremiumConversionBenefit6Description" )
    public String premiumConversionBenefit6Description;

    @SerializedName( "PremiumConversionBenefit6ImageUrl" )
    public String premiumConversionBenefit6ImageUrl;

    @SerializedName( "PremiumConversionBenefit6Title" )
    public String premiumConversionBenefit6Title;

    @SerializedName( "PremiumConversionButtonActivationText" )
    public String premiumConversionButtonActivationText;

    @SerializedName( "PremiumConversionButtonDismissText" )
    public String premiumConversionButtonDismissText;

    @SerializedName( "PremiumConversionButtonSupportText" )
    public String premiumConversionButtonSupportText;

    @SerializedName( "PremiumConversionButtonTrialText" )
    public String premiumConversionButtonTrialText;

    /**
     * Used as the header image only when it starts with "http"; any other value is treated as
     * absent.
     */
    @SerializedName( "PremiumConversionHeroImageUrl" )
    public String premiumConversionHeroImageUrl;

    @SerializedName( "PremiumConversionTitle" )
    public String premiumConversionTitle;

    @SerializedName( "PremiumFooter" )
    public String premiumFooter;

    @SerializedName( "PremiumHeader" )
    public String premiumHeader;

    @SerializedName( "PremiumHeaderDownload" )
    public String premiumHeaderDownload;

    @SerializedName( "PremiumHeaderGeneric" )
    public String premiumHeaderGeneric;

    @SerializedName( "PremiumHeaderShows" )
    public String premiumHeaderShows;

    @SerializedName( "PremiumHeaderSkips" )
    public String premiumHeaderSkips;

    @SerializedName( "PremiumHeaderStations" )
    public String premiumHeaderStations;

    /**
     * Declared as an int, so a missing or null key leaves 0 rather than null.
     */
    @SerializedName( "PremiumId" )
    public int premiumId;

    @SerializedName( "PremiumMultiOfferTrialNotUsedText" )
    public String premiumMultiOfferTrialNotUsedText;

    @SerializedName( "PremiumMultiOfferTrialUsedText" )
    public String premiumMultiOfferTrialUsedText;

    @SerializedName( "PremiumPrice" )
    public String premiumPrice;


    public int getPremiumId() { return premiumId; }


    /**
     * Replaces each token with its value in a fixed order and removes #FOOTER#; a token absent
     * from the template leaves it unchanged. For example, header "Go" and template "#HEADER#:
     * #BENEFIT1#" with premiumBenefit1 "No ads" give "Go: No ads". String.replace throws
     * NullPointerException on a null argument, so the template, the header and all five benefit
     * fields must be set.
     */
    public String getAccessibilityText( String header, String includeCustomDetails )
    {
        return includeCustomDetails.replace( "#HEADER#", header )
                .replace( "#BENEFIT1#", premiumBenefit1 )
                .replace( "#BENEFIT2#", premiumBenefit2 )
                .replace( "#BENEFIT3#", premiumBenefit3 )
                .replace( "#BENEFIT4#", premiumBenefit4 )
                .replace( "#BENEFIT5#", premiumBenefit5 )
                .replace( "#FOOTER#", "" );
    }


    /**
     * Lists only the id, the conversion title, the hero image URL and the first benefit slot, not
     * every field.
     */
    @Override
    public String toString()
    {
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
