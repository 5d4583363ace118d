package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Interval: a number of seconds, 4 bytes. */
public class KMIPInterval extends KMIPInteger {

    public KMIPInterval(int seconds) {
        super(seconds);
    }

    @Override
    public int getType() {
        return EnumType.INTERVAL;
    }
}
