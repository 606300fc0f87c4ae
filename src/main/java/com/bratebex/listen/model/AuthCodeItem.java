/*
 * Holds one OAuth 2 authorization code as a public field.
 */
package com.bratebex.listen.model;

public class AuthCodeItem {

    public String oAuth2AuthorizationCode;
}
