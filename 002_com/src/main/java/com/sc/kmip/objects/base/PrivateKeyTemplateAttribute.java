/*
 * Template-attribute told apart from the other kinds only by the Private Key Template-Attribute
 * tag from getTag.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.kmipenum.EnumTag;

/** KMIP "Private Key Template-Attribute". */
public class PrivateKeyTemplateAttribute extends TemplateAttributeStructure {

    @Override
    public int getTag() {
        return EnumTag.PRIVATE_KEY_TEMPLATE_ATTRIBUTE;
    }
}
