/*
 * Holds the Original Creation Date as one date-time attribute. The long constructor runs the
 * no-argument one for name, tag and type, then wraps the value in a KMIPDateTime in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Original Creation Date". */
public class OriginalCreationDate extends Attribute {

    public OriginalCreationDate() {
        super("Original Creation Date", EnumTag.ORIGINAL_CREATION_DATE, EnumType.DATE_TIME);
    }

    public OriginalCreationDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
