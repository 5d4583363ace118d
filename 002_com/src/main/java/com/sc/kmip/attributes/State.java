/*
 * Holds the State as one enumeration attribute. The int constructor sets up name, tag and type
 * first, then wraps the code in a KMIPEnumeration in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** KMIP attribute "State". */
public class State extends Attribute {

    public State() {
        super("State", EnumTag.STATE, EnumType.ENUMERATION);
    }

    public State(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
