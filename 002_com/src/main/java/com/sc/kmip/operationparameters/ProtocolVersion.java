/*
 * Two-field structure attribute whose fields come in the order major, then minor.
 */
package com.sc.kmip.operationparameters;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInteger;

/** Discover Versions payload field "Protocol Version" (major, minor). */
public class ProtocolVersion extends Attribute {

    public ProtocolVersion() {
        super("Protocol Version", EnumTag.PROTOCOL_VERSION,
                new int[] { EnumTag.PROTOCOL_VERSION_MAJOR, EnumTag.PROTOCOL_VERSION_MINOR },
                new int[] { EnumType.INTEGER, EnumType.INTEGER });
    }

    public ProtocolVersion(int major, int minor) {
        this();
        // values follow the field tag order: index 0 is major and index 1 is minor, e.g.
        // ProtocolVersion(1, 2) gives values {1, 2}.
        values[0] = new KMIPInteger(major);
        values[1] = new KMIPInteger(minor);
    }
}
