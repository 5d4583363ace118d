/*
 * Holds the Derivation Method as one enumeration attribute. The int constructor wraps the raw code
 * in a KMIPEnumeration in slot 0, and nothing checks the code against EnumDerivationMethod.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** KMIP attribute "Derivation Method". */
public class DerivationMethod extends Attribute {

    public DerivationMethod() {
        super("Derivation Method", EnumTag.DERIVATION_METHOD, EnumType.ENUMERATION);
    }

    public DerivationMethod(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
