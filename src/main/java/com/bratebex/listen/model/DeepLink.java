/*
 * Holds a parsed deep link: an action, up to two path segments, a play flag, and a decoded query.
 * The constructor splits the path on "/", so a leading slash leaves an empty first element and
 * real segments start at index 1. With no usable path, the host becomes segment1 and play is set.
 * getUrl takes the part of the query after its first "=".
 */
package com.bratebex.listen.model;

import java.net.URLDecoder;

public class DeepLink
{
    public DeepLinkActionType action;
    public String segment1;
    public String segment2;
    public String query;
    public String host;
    public boolean play = false;

    public boolean fromBlocksFeed = false;

    public DeepLink(DeepLinkActionType eaction, String ehost, String esegments, String equery)
    {
        action = eaction;
        String[] segments = esegments == null ? null : esegments.split("/");
        host = ehost;
        // A null path, "" (which splits to [""]) and "/" (which splits to an empty array) all fall
        // here: segment1 becomes the host and play is true.
        if (segments == null || segments.length <= 1)
        {
            segment1 = ehost;
            play = true;
        }
        if (segments != null && segments.length > 1)
        {
            // For "/shows/123/play" the split gives ["", "shows", "123", "play"], so segment1 is
            // "shows", segment2 is "123", and play is true; for "/shows/play", play is set and
            // segment2 stays null.
            segment1 = segments[1];
        }
        if (segments != null && segments.length > 2)
        {
            if (segments[2].equals("play"))
            {
                play = true;
            }
            else
            {
                segment2 = segments[2];
            }
        }
        if (segments != null && segments.length > 3)
        {
            if (segments[3].equals("play"))
            {
                play = true;
            }
        }
        if (equery != null)
        {
            try
            {
                // Decoding errors are only printed and leave query null, so getUrl then returns
                // null.
                query = URLDecoder.decode(equery, "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getHost()
    {
        return host;
    }

    public String getUrl()
    {
        String url = null;
        if (query != null)
        {
            try
            {
                // Cuts at the first "=" only: "url=abc" gives "abc", and "u=a?b=c" gives "a?b=c";
                // with no "=", the index is -1 and the whole query comes back.
                int idx = query.indexOf('=');
                url = query.substring(idx + 1);
                return url;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }


    public boolean isFromBlocksFeed()
    {
        return fromBlocksFeed;
    }


    public void setFromBlocksFeed(boolean fromBlocksFeed)
    {
        this.fromBlocksFeed = fromBlocksFeed;
    }

    @Override
    public String toString()
    {
        return "DeepLink{" +
            "action='" + action.name() + '\'' +
            ", segment1='" + (segment1 == null ? "null" : segment1) + '\'' +
            ", segment2='" + (segment2 == null ? "null" : segment2) + '\'' +
            ", query='" + (query == null ? "null" : query) + '\'' +
            ", play='" + play + '\'' +
            ", fromBlocksFeed='" + fromBlocksFeed + '\'' +
            '}';
    }
}
