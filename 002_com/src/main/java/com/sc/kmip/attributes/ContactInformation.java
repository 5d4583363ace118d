/*
 * Builds the Contact Information attribute; the no-argument constructor passes name, tag and
 * TEXT_STRING type to Attribute, and the other constructor stores the given KMIPTextString as is
 * in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Contact Information". */
public class ContactInformation extends Attribute {

    public ContactInformation() {
        super("Contact Information", EnumTag.CONTACT_INFORMATION, EnumType.TEXT_STRING);
    }

    public ContactInformation(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
