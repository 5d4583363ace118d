/*
 * Holds the Lease Time as one interval attribute. The int constructor sets up name, tag and type
 * first, then stores the value as a KMIPInterval in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInterval;

/** KMIP attribute "Lease Time". */
public class LeaseTime extends Attribute {

    public LeaseTime() {
        super("Lease Time", EnumTag.LEASE_TIME, EnumType.INTERVAL);
    }

    public LeaseTime(int value) {
        this();
        values[0] = new KMIPInterval(value);
    }
}
