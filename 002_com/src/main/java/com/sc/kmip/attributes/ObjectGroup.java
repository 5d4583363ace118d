/*
 * Holds the Object Group as one text-string attribute. The constructor that takes a value sets up
 * name, tag and type first, then stores the given KMIPTextString object in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Object Group". */
public class ObjectGroup extends Attribute {

    public ObjectGroup() {
        super("Object Group", EnumTag.OBJECT_GROUP, EnumType.TEXT_STRING);
    }

    public ObjectGroup(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
