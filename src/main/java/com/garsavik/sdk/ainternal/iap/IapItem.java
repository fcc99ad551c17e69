/*
 * A plain holder with public, unchecked fields. Because price is in micros, 1990000 stands for
 * 1.99 in the given currency.
 */
package com.garsavik.sdk.ainternal.iap;

import java.util.Map;

/** A store product as Unity gets it from GetIapItems_Json; price is in micros. */
public class IapItem {
    public String itemId;
    public String itemType;
    public long price;
    public String currency;
    public String formattedPrice;
    public String formattedOriginalPrice;
    public Map<String, String> methodItemMap;
}
