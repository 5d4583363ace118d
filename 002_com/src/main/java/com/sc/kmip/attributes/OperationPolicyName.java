/*
 * Holds the Operation Policy Name as one text-string attribute. The constructor that takes a value
 * registers name, tag and type first, then stores the given KMIPTextString in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Operation Policy Name". */
public class OperationPolicyName extends Attribute {

    public OperationPolicyName() {
        super("Operation Policy Name", EnumTag.OPERATION_POLICY_NAME, EnumType.TEXT_STRING);
    }

    public OperationPolicyName(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
