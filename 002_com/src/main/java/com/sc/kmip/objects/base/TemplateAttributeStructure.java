/*
 * Collects the Names and Attributes of one template-attribute in the order they are added.
 * Subclasses only supply the tag that tells the kinds apart.
 */
package com.sc.kmip.objects.base;

import java.util.ArrayList;

import com.sc.kmip.attributes.Name;

/** A template-attribute structure: template Names, then Attributes. Subclasses fix the tag. */
public abstract class TemplateAttributeStructure {

    private ArrayList<Name> names = new ArrayList<>();
    /**
     * Both lists start empty, and setAttributes replaces null with an empty list, so they are
     * never null.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    public abstract int getTag();

    public ArrayList<Name> getNames() {
        return names;
    }

    public void addName(Name name) {
        names.add(name);
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes == null ? new ArrayList<>() : attributes;
    }

    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }
}
