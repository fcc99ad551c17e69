/*
 * A plain pair of a product id and how many units to grant.
 */
package com.garsavik.sdk.ainternal.iap;

/** A bought item for the game to hand over, sent with OnGameShippingItem. */
public class IapShippingItem {
    public String itemId;
    public int count;
}
