/*
 * The plain template-attribute kind; getTag gives it the Template-Attribute tag.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.kmipenum.EnumTag;

/** KMIP "Template-Attribute". */
public class TemplateAttribute extends TemplateAttributeStructure {

    @Override
    public int getTag() {
        return EnumTag.TEMPLATE_ATTRIBUTE;
    }
}
