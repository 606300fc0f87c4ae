package com.bratebex.listen.model.migration;

/**
 * The app that users are asked to move to, from the init feed's migration element.
 */
public class MigrationItem {
    public String title;
    public String description;
    public String appIconUrl;
    public String appName;
    public String appPublisher;
    public String playStoreButtonText;
    public String playStoreUrl;
}
