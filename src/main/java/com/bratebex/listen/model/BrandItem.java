/*
 * A bean of brand settings and URLs with getters and setters; the only logic is in getColor, which
 * returns a default when the stored colour is not a seven-character hash code.
 */
package com.bratebex.listen.model;

public class BrandItem
{
    private String name;
    private String code;
    private String color;
    private String splashLogoImageUrl;
    private String whiteLogoImageUrl;
    private String privacyUrl;
    private String termsUrl;
    private String podcastContentPriority;


    public String getCode()
    {
        return code;
    }


    public void setCode(String code)
    {
        this.code = code;
    }


    /**
     * Checks only the "#" prefix and the length, not the hex digits: "#FF8800" is returned as is,
     * while "#F80", "red" or null give "#000000".
     */
    public String getColor()
    {
        if (color != null && color.startsWith("#") && color.length() == 7)
        {
            return color;
        }
        return "#000000";
    }


    public void setColor(String color)
    {
        this.color = color;
    }


    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * Returned as stored; nothing here interprets it.
     */
    public String getPodcastContentPriority()
    {
        return podcastContentPriority;

    }


    public void setPodcastContentPriority(String podcastContentPriority)
    {
        this.podcastContentPriority = podcastContentPriority;
    }

    public String getPrivacyUrl()
    {
        return privacyUrl;
    }


    public void setPrivacyUrl(String privacyUrl)
    {
        this.privacyUrl = privacyUrl;
    }


    public String getSplashLogoImageUrl()
    {
        return splashLogoImageUrl;
    }


    public void setSplashLogoImageUrl(String splashLogoImageUrl)
    {
        this.splashLogoImageUrl = splashLogoImageUrl;
    }

    public String getTermsUrl()
    {
        return termsUrl;
    }


    public void setTermsUrl(String termsUrl)
    {
        this.termsUrl = termsUrl;
    }


    public String getWhiteLogoImageUrl()
    {
        return whiteLogoImageUrl;
    }


    public void setWhiteLogoImageUrl(String whiteLogoImageUrl)
    {
        this.whiteLogoImageUrl = whiteLogoImageUrl;
    }
}
