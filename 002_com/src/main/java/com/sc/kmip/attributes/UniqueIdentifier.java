/*
 * Holds the Unique Identifier as one text-string attribute. The constructor that takes a value
 * registers name, tag and type first, then stores the given KMIPTextString object in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Unique Identifier". */
public class UniqueIdentifier extends Attribute {

    public UniqueIdentifier() {
        super("Unique Identifier", EnumTag.UNIQUE_IDENTIFIER, EnumType.TEXT_STRING);
    }

    public UniqueIdentifier(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
