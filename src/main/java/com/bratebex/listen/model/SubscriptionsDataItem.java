/*
 * Gson target for the subscriptions response; its data array is what SubscriptionsFeed hands out.
 */
package com.bratebex.listen.model;

import java.util.ArrayList;

class SubscriptionsDataItem {
    public ArrayList<Subscription> data;
}
