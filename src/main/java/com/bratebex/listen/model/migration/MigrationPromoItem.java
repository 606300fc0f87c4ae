package com.bratebex.listen.model.migration;

/**
 * The promotion of the app users are asked to move to, from the init feed's promo element.
 */
public class MigrationPromoItem {
    public String title;
    public String description;
    public String heroImageUrl;
    public String imageUrl;
    public String iconImageUrl;
    public String promoUrl;
    public String promoButtonText;
    public String cancelButtonText;
}
