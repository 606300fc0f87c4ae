/*
 * Plain holder for sign-in incentive content: three benefit texts, a web URL, a skip count kept as
 * text and two image references. It has one getter per field and a toString that lists all seven
 * fields.
 */
package com.bratebex.listen.model;

public class SignInIncentiveItem {

    public String signInIncentiveBenefit1;
    public String signInIncentiveBenefit2;
    public String signInIncentiveBenefit3;
    public String signInIncentiveWebUrl;
    public String signInIncentiveTotalSkips;
    public String signInIncentiveMobileImage;
    public String signInIncentiveTabletImage;

    public String getBenefit1 () {
        return signInIncentiveBenefit1;
    }

    public String getBenefit2 () {
        return signInIncentiveBenefit2;
    }

    public String getBenefit3 () { return signInIncentiveBenefit3; }

    public String getWebUrl () {
        return signInIncentiveWebUrl;
    }

    /**
     * Parses the stored text on each call, so 5 gives 5; null or non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getTotalSkips () { return Integer.parseInt(signInIncentiveTotalSkips); }

    public String getMobileImage () {
        return signInIncentiveMobileImage;
    }

    public String getTabletImage () {
        return signInIncentiveTabletImage;
    }

    @Override
    public String toString() {
        // Shows the skip count as the stored text in quotes, without parsing it.
        return "SignInIncentiveItem{" +
                "benefit1='" + signInIncentiveBenefit1 + '\'' +
                ", benefit2='" + signInIncentiveBenefit2 + '\'' +
                ", benefit3='" + signInIncentiveBenefit3 + '\'' +
                ", webUrl='" + signInIncentiveWebUrl + '\'' +
                ", totalSkips='" + signInIncentiveTotalSkips + '\'' +
                ", mobileImage='" + signInIncentiveMobileImage + '\'' +
                ", tabletImage='" + signInIncentiveTabletImage + '\'' +
                '}';
    }

}
