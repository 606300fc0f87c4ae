/*
 * Holds the four string fields of an access-token response, with expires_in kept as text; toString
 * prints every field, including the access and refresh token values.
 */
package com.bratebex.listen.model;

public class AmazonAccessTokenItem
{

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String token_type;

    @Override
    public String toString()
    {
        return "AmazonAccessTokenItem{" +
                "access_token='" + access_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", token_type='" + token_type + '\'' +
                '}';
    }
}
