/*
 * Holds one premium benefit's title, description and icon URL. PremiumInfoFeed.getPremiumBenefits
 * fills it through the setters; there the title is always non-empty, while the other two may be
 * null.
 */
package com.bratebex.listen.model;

public class PremiumBenefitItem
{
    public String title;
    public String description;
    public String iconUrl;


    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
    public String getTitle() { return title; }
    public void setDescription ( String description ) { this.description = description; }
    public void setIconUrl ( String iconUrl ) { this.iconUrl = iconUrl; }
    public void setTitle ( String title ) { this.title = title; }

    @Override
    public String toString()
    {
        return "PremiumStatusItem{" +
                "title=" + title +
                ", description=" + description +
                ", iconUrl=" + iconUrl +
                '}';
    }
}
