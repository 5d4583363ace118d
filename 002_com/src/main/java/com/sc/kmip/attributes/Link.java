/*
 * Holds the Link structure with an enumeration link type in slot 0 and the linked object's
 * identifier, typed as a text string, in slot 1.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPType;

/** KMIP attribute "Link": Link Type (see EnumLinkType) and Linked Object Identifier. */
public class Link extends Attribute {

    public Link() {
        super("Link", EnumTag.LINK, new int[] { EnumTag.LINK_TYPE, EnumTag.LINKED_OBJECT_IDENTIFIER },
                new int[] { EnumType.ENUMERATION, EnumType.TEXT_STRING });
    }

    /**
     * Only the link type int is wrapped, for example EnumLinkType.PUBLIC_KEY_LINK, which is 0x102.
     * The identifier object is stored as passed in.
     */
    public Link(int linkType, KMIPType linkedObjectIdentifier) {
        this();
        values[0] = new KMIPEnumeration(linkType);
        values[1] = linkedObjectIdentifier;
    }
}
