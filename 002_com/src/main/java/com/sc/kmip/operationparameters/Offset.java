/*
 * Payload field with one INTERVAL slot; the no-argument constructor leaves it empty for decoding,
 * and the other constructor fills it.
 */
package com.sc.kmip.operationparameters;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPInterval;

/** Re-Key request field "Offset" (an interval in seconds). */
public class Offset extends Attribute {

    public Offset() {
        super("Offset", EnumTag.OFFSET, EnumType.INTERVAL);
    }

    public Offset(KMIPInteger offset) {
        this();
        // Copies the integer into an interval so the value matches the declared type.
        values[0] = new KMIPInterval(offset.getValue());
    }
}
