/*
 * Holds the Object Type as one enumeration attribute. The int constructor wraps the code in a
 * KMIPEnumeration in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPInteger;

/** KMIP attribute "Object Type". */
public class ObjectType extends Attribute {

    public ObjectType() {
        super("Object Type", EnumTag.OBJECT_TYPE, EnumType.ENUMERATION);
    }

    public ObjectType(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }

    /**
     * Returns the raw code held in slot 0. For example, new
     * ObjectType(EnumObjectType.SYMMETRIC_KEY) gives 2.
     */
    public int getObjectType() {
        return ((KMIPInteger) values[0]).getValue();
    }
}
