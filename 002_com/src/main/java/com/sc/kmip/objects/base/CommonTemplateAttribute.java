/*
 * Template-attribute that differs from the other kinds only by the Common Template-Attribute tag
 * from getTag.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.kmipenum.EnumTag;

/** KMIP "Common Template-Attribute". */
public class CommonTemplateAttribute extends TemplateAttributeStructure {

    @Override
    public int getTag() {
        return EnumTag.COMMON_TEMPLATE_ATTRIBUTE;
    }
}
