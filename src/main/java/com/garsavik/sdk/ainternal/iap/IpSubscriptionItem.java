/*
 * A plain pair of the item id and the store product id.
 */
package com.garsavik.sdk.ainternal.iap;

/** A valid subscription, sent with OnRefreshValidUserSubscription. */
public class IpSubscriptionItem {
    public String itemId;
    public String productId;
}
