/*
 * Holds the Private Key Unique Identifier as one text-string attribute. The String constructor
 * sets up name, tag and type first, then wraps the plain string in a new KMIPTextString in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Private Key Unique Identifier". */
public class PrivateKeyUniqueIdentifier extends Attribute {

    public PrivateKeyUniqueIdentifier() {
        super("Private Key Unique Identifier", EnumTag.PRIVATE_KEY_UNIQUE_IDENTIFIER, EnumType.TEXT_STRING);
    }

    public PrivateKeyUniqueIdentifier(String value) {
        this();
        values[0] = new KMIPTextString(value);
    }
}
