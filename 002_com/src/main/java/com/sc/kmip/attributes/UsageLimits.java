/*
 * Holds the Usage Limits structure of three fields whose tags and types are fixed at construction.
 * Each setter fills one slot, so callers set only the parts they need.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPLongInteger;

/** KMIP attribute "Usage Limits": total, count and unit (1 = byte, 2 = object). */
public class UsageLimits extends Attribute {

    public UsageLimits() {
        // The tag and type arrays line up by position. Slot 0 is the total and slot 1 is the
        // count, both long integers. Slot 2 is the unit, an enumeration.
        super("Usage Limits", EnumTag.USAGE_LIMITS,
                new int[] { EnumTag.USAGE_LIMITS_TOTAL, EnumTag.USAGE_LIMITS_COUNT, EnumTag.USAGE_LIMITS_UNIT },
                new int[] { EnumType.LONG_INTEGER, EnumType.LONG_INTEGER, EnumType.ENUMERATION });
    }

    public void setUsageLimitsTotal(KMIPLongInteger total) {
        values[0] = total;
    }

    public void setUsageLimitsCount(KMIPLongInteger count) {
        values[1] = count;
    }

    public void setUsageLimitsUnit(EnumType unit) {
        values[2] = unit;
    }
}
