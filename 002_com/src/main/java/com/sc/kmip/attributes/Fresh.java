/*
 * Holds the Fresh flag as one boolean attribute. The boolean constructor registers name, tag and
 * type first, then stores a KMIPBoolean in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPBoolean;

/** KMIP attribute "Fresh". */
public class Fresh extends Attribute {

    public Fresh() {
        super("Fresh", EnumTag.FRESH, EnumType.BOOLEAN);
    }

    public Fresh(boolean value) {
        this();
        values[0] = new KMIPBoolean(value);
    }
}
