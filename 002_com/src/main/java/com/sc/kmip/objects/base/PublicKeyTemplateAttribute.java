/*
 * Template-attribute told apart only by the Public Key Template-Attribute tag from getTag.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.kmipenum.EnumTag;

/** KMIP "Public Key Template-Attribute". */
public class PublicKeyTemplateAttribute extends TemplateAttributeStructure {

    @Override
    public int getTag() {
        return EnumTag.PUBLIC_KEY_TEMPLATE_ATTRIBUTE;
    }
}
