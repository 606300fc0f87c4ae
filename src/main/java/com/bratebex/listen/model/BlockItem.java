/*
 * A content block read from a JSON feed by Gson, together with helpers that turn its raw fields
 * into what a page needs. Image and button helpers pick URLs and labels out of nested "data"
 * arrays. The type string is mapped to a page item type and to a drawable resource. The targeting
 * string decides whether the block suits premium users, other users, or both. Equality and hashing
 * use only title, subtitle and url, so two blocks that differ only in type, images or dates count
 * as the same.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

import uk.co.freeradio.R;

public class BlockItem
{

    /**
     * Positions in the buttons array, passed as pos to getButtonText and getButtonUrl.
     */
    public static final int BUTTON1_IDX = 0;
    public static final int BUTTON2_IDX = 1;

    /**
     * Has no SerializedName, so Gson fills it from a JSON key spelled the same way; only
     * isPremiumBlock and isNonPremiumBlock read it.
     */
    private String targeting;

    @SerializedName(value = "published_at")
    public String publishedAt;
    @SerializedName(value = "expires_at")
    public String expiresAt;
    @SerializedName(value = "highlighted_until")
    public String highlightedUntil;
    @SerializedName(value = "application_id")
    public String applicationId;


    public String title;
    public String subtitle;
    public String url;
    public String status;
    public String type;
    public String slug;

    @SerializedName(value = "is_premium_only")
    public boolean isPremiumOnly;

    public ImagesItem images;
    public ButtonsItem buttons;

    public boolean closed = false;

    /**
     * Matches hashCode, which uses the same three fields, so blocks can be used in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockItem blockItem = (BlockItem) o;


        if (Objects.equals(title, blockItem.title)
            && Objects.equals(subtitle, blockItem.subtitle)
            && Objects.equals(url, blockItem.url)
            )
            return true;

        return false;
    }


    public String getButtonText(int pos)
    {
        // Returns null when there is no buttons object or data list, or when pos is past the end;
        // with one button, pos 1 gives null.
        if (buttons != null && buttons.data != null && buttons.data.size() > pos)
        {
            return buttons.data.get(pos).text;
        }

        return null;
    }


    public String getButtonUrl(int pos)
    {
        if (buttons != null && buttons.data != null && buttons.data.size() > pos)
        {
            return buttons.data.get(pos).url;
        }

        return null;
    }

    public String getHighlightedImageUrl()
    {
        String imageUrl = null;
        // The first image is always taken as a fallback, and each later image whose type is
        // "highlighted" replaces it, so the last match wins; for [feed A, highlighted B,
        // highlighted C] the result is C, and for [feed A] it is A.
        if (images != null && images.data != null && images.data.size() > 0)
        {
            for (BlockImageItem imageItem : images.data)
            {
                if (imageUrl == null || imageItem.type.equals("highlighted"))
                {
                    imageUrl = imageItem.url;
                }
            }
        }
        return imageUrl;
    }

    public String getImageUrl()
    {
        String imageUrl = null;
        if (images != null && images.data != null && images.data.size() > 0)
        {
            for (BlockImageItem imageItem : images.data)
            {
                // Same selection as getHighlightedImageUrl but keyed on "feed"; for [highlighted
                // A, feed B] the result is B.
                if (imageUrl == null || imageItem.type.equals("feed"))
                {
                    imageUrl = imageItem.url;
                }
            }
        }
        return imageUrl;
    }

    public String getInfoText()
    {
        if (subtitle != null)
        {
            return subtitle.trim();
        }
        return null;
    }

    public PageItemType getType()
    {
        // Uses substring matching, so "podcast_episode" also gives PROMO_AUDIO; type must be
        // non-null.
        if (type.contains("episode")
            || type.contains("listenagain")
            )
        {
            return PageItemType.PROMO_AUDIO;
        }
        return PageItemType.PROMO_GENERIC;
    }


    public int getTypeImageResId()
    {
        // Uses exact matches; any other value, including "episode", falls through to the audio
        // drawable.
        if (type.equals("video"))
        {
            return R.drawable.video;
        }
        if (type.equals("news"))
        {
            return R.drawable.news;
        }
        if (type.equals("competition"))
        {
            return R.drawable.competition;
        }
        if (type.equals("tickets"))
        {
            return R.drawable.tickets;
        }
        if (type.equals("offer"))
        {
            return R.drawable.offer;
        }
        if (type.equals("coming_up"))
        {
            return R.drawable.coming_up;
        }

        return R.drawable.audio;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(title, subtitle, url);
    }

    public boolean isPremiumBlock()
    {
        // A null targeting gives false here but true in isNonPremiumBlock, and "all_users" passes
        // both checks, so untargeted blocks go only to non-premium users.
        return (targeting != null && (targeting.equals("all_users") || targeting.equals("premium_users")));
    }

    public boolean isNonPremiumBlock()
    {
        return (targeting == null || targeting.equals("all_users") || targeting.equals("non_premium_users"));
    }

    @Override
    public String toString()
    {
        return "BlockItem{" +
            "title='" + title + '\'' +
            ", type='" + type + '\'' +
            '}';
    }

    /**
     * Wraps the nested "data" array that the JSON puts under "images"; ButtonsItem does the same
     * for "buttons".
     */
    public static class ImagesItem
    {
        public ArrayList<BlockImageItem> data;
    }

    public static class ButtonsItem
    {
        public ArrayList<BlockButtonItem> data;
    }


}
