/*
 * Gathers operating system details, permissions, device battery data, profile attributes and
 * notification channel flags into one object that Gson writes with nested members for permissions,
 * details, device, notification_channels and user_meta. Instances come either fully formed from
 * the 27-argument constructor or field by field from Gson after the no-arg constructor. Afterwards
 * only homeFallback, personalisation and userPasscode have setters, while userMeta, being public,
 * can also be replaced directly; everything else is read through getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Operating system and profile block of the report; every SerializedName value is a wire key, so keys
 * must stay stable while Java names may change.
 */
public class OperativeSystemStats implements Serializable
{
    private static final long serialVersionUID = -1745145755611328417L;

    /**
     * Each permission is its own string map, so the JSON holds an array of objects rather than one
     * object.
     */
    @SerializedName(value = "permissions")
    private List<Map<String, String>> permissions;

    @SerializedName(value = "details")
    private Map<String, String> details;

    @SerializedName(value = "device")
    private Device device;

    @SerializedName(value = "subscription")
    private String subscription;


    /**
     * livesIn and acornCode form the unprefixed pair, and the profile, client, haunt, cluster and
     * location groups below each repeat the same int code and lives-in string under their own key
     * prefix.
     */
    @SerializedName(value = "lives_in")
    private String livesIn;

    /**
     * A missing key on read leaves this and every other int field at 0, so 0 cannot be told apart
     * from an absent value.
     */
    @SerializedName(value = "acorn_code")
    private int acornCode;

    @SerializedName(value = "sei_version")
    private int seiVersion;

    @SerializedName(value = "home_fallback")
    private int homeFallback;

    @SerializedName(value = "user_passcode")
    private String userPasscode;

    /**
     * The key is ad_personalisation while the field is personalisation, and a missing key reads as
     * false.
     */
    @SerializedName(value = "ad_personalisation")
    private boolean personalisation;

    /**
     * vendor_ids and vendor_id are separate keys, a list and a single string, and the constructor
     * sets them independently.
     */
    @SerializedName(value = "vendor_ids")
    private List<String> vendorIds;

    @SerializedName(value = "vendor_id")
    private String vendorId;

    @SerializedName(value = "age_range")
    private String ageRange;

    @SerializedName(value = "gender")
    private String gender;




    /**
     * profileNetworkType sits only in the profile group and has no counterpart in the other
     * prefixed groups.
     */
    @SerializedName(value = "profile_acorn_code")
    private int profileAcornCode;

    @SerializedName(value = "profile_lives_in")
    private String profileLivesIn;

    @SerializedName(value = "profile_network_type")
    private String profileNetworkType;

    @SerializedName(value = "client_acorn_code")
    private int clientAcornCode;

    @SerializedName(value = "client_lives_in")
    private String clientLivesIn;

    @SerializedName(value = "haunt_acorn_code")
    private int hauntAcornCode;

    @SerializedName(value = "haunt_lives_in")
    private String hauntLivesIn;

    @SerializedName(value = "cluster_acorn_code")
    private int clusterAcornCode;

    @SerializedName(value = "cluster_lives_in")
    private String clusterLivesIn;

    @SerializedName(value = "location_acorn_code")
    private int locationAcornCode;

    @SerializedName(value = "location_lives_in")
    private String locationLivesIn;

    /**
     * Gson writes each entry as a JSON member with a true or false value.
     */
    @SerializedName(value = "notification_channels")
    private Map<String, Boolean> notificationChannels;


    /**
     * Public as well as returned by getUserMeta; Gson embeds the JsonObject tree as it is, so its
     * members appear in the output without any mapping through Java fields.
     */
    @SerializedName(value = "user_meta")
    public JsonObject userMeta;

    public OperativeSystemStats()
    {

    }

    /**
     * Parameter order does not follow field order: acornCode and seiVersion come before livesIn,
     * and userMeta precedes notificationChannels. With many adjacent int and String parameters, a
     * swapped argument often compiles unnoticed. Maps, lists, the device and userMeta are stored
     * as the caller's objects, not copies.
     */
    public OperativeSystemStats(List<Map<String, String>> permissions, Map<String, String> details, Device device, String subscription, int acornCode, int seiVersion, String livesIn, int homeFallback, String userPasscode, boolean personalisation, List<String> vendorIds, String vendorId, String ageRange, String gender, int profileAcornCode, String profileLivesIn, String profileNetworkType, int clientAcornCode, String clientLivesIn, int hauntAcornCode, String hauntLivesIn, int clusterAcornCode, String clusterLivesIn, int locationAcornCode, String locationLivesIn, JsonObject userMeta, Map<String, Boolean> notificationChannels)
    {
        this.permissions = permissions;
        this.details = details;
        this.device = device;
        this.subscription = subscription;
        this.livesIn = livesIn;
        this.acornCode = acornCode;
        this.seiVersion = seiVersion;
        this.homeFallback = homeFallback;
        this.userPasscode = userPasscode;
        this.personalisation = personalisation;
        this.vendorIds = vendorIds;
        this.ageRange = ageRange;
        this.gender = gender;
        this.profileAcornCode = profileAcornCode;
        this.profileLivesIn = profileLivesIn;
        this.profileNetworkType = profileNetworkType;
        this.clientAcornCode = clientAcornCode;
        this.clientLivesIn = clientLivesIn;
        this.hauntAcornCode = hauntAcornCode;
        this.hauntLivesIn = hauntLivesIn;
        this.clusterAcornCode = clusterAcornCode;
        this.clusterLivesIn = clusterLivesIn;
        this.locationAcornCode = locationAcornCode;
        this.locationLivesIn = locationLivesIn;
        this.userMeta = userMeta;
        this.notificationChannels = notificationChannels;
        this.vendorId = vendorId;
    }

    public int getAcornCode()
    {
        return acornCode;
    }

    public String getAgeRange()
    {
        return ageRange;
    }

    public int getClientAcornCode()
    {
        return clientAcornCode;
    }

    public String getClientLivesIn()
    {
        return clientLivesIn;
    }

    public int getClusterAcornCode()
    {
        return clusterAcornCode;
    }

    public String getClusterLivesIn()
    {
        return clusterLivesIn;
    }

    public Map<String, String> getDetails()
    {
        return details;
    }

    public Device getDevice()
    {
        return device;
    }

    public String getGender()
    {
        return gender;
    }

    public int getHauntAcornCode()
    {
        return hauntAcornCode;
    }

    public String getHauntLivesIn()
    {
        return hauntLivesIn;
    }

    public int getHomeFallback()
    {
        return homeFallback;
    }

    public String getLivesIn()
    {
        return livesIn;
    }

    public int getLocationAcornCode()
    {
        return locationAcornCode;
    }

    public String getLocationLivesIn()
    {
        return locationLivesIn;
    }

    public Map<String, Boolean> getNotificationChannels()
    {
        return notificationChannels;
    }

    public List<Map<String, String>> getPermissions()
    {
        return permissions;
    }

    public int getProfileAcornCode()
    {
        return profileAcornCode;
    }

    public String getProfileLivesIn()
    {
        return profileLivesIn;
    }

    public String getProfileNetworkType()
    {
        return profileNetworkType;
    }

    public int getSeiVersion()
    {
        return seiVersion;
    }

    public String getSubscription()
    {
        return subscription;
    }

    public JsonObject getUserMeta()
    {
        return userMeta;
    }

    public String getUserPasscode()
    {
        return userPasscode;
    }

    public String getVendorId()
    {
        return vendorId;
    }

    public List<String> getVendorIds()
    {
        return vendorIds;
    }

    public boolean isPersonalisation()
    {
        return personalisation;
    }

    /**
     * One of only three setters here; together with setPersonalisation and setUserPasscode it lets
     * a value change after construction without rebuilding the object.
     */
    public void setHomeFallback(int homeFallback)
    {
        this.homeFallback = homeFallback;
    }

    public void setPersonalisation(boolean personalisation)
    {
        this.personalisation = personalisation;
    }

    public void setUserPasscode(String userPasscode)
    {
        this.userPasscode = userPasscode;
    }
}
