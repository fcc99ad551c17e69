package com.garsavik.sdk.ainternal;

/** TapDB statistics: created at start; nothing calls a member of it yet. */
public class NumOneStatTapDBSDK {
}
