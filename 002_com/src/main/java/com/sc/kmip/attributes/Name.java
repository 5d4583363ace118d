/*
 * Holds the Name structure with a text name value in slot 0 and an enumeration name type in slot
 * 1.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumNameType;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPType;

/** KMIP attribute "Name": Name Value (text) and Name Type (1 = uninterpreted text string). */
public class Name extends Attribute {

    public Name() {
        super("Name", EnumTag.NAME, new int[] { EnumTag.NAME_VALUE, EnumTag.NAME_TYPE },
                new int[] { EnumType.TEXT_STRING, EnumType.ENUMERATION });
    }

    public Name(KMIPType nameValue, int nameType) {
        this();
        values[0] = nameValue;
        values[1] = new KMIPEnumeration(nameType);
    }

    @Override
    public void setValue(String value, String field) {
        // The inherited per-field update runs first. After it, a still-empty name type defaults to
        // 1, uninterpreted text string, so setting only the value still leaves slot 1 filled. A
        // name type that is already present is kept.
        super.setValue(value, field);
        if (values[1] == null) {
            values[1] = new KMIPEnumeration(EnumNameType.UNINTERPRETED_TEXT_STRING);
        }
    }
}
