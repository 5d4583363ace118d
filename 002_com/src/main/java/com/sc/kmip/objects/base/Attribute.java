package com.sc.kmip.objects.base;

import java.util.HashMap;
import java.util.Map;

import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.types.KMIPBoolean;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPDateTime;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPInterval;
import com.sc.kmip.types.KMIPLongInteger;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.types.KMIPType;

/**
 * A KMIP attribute (also the payload fields Offset, VendorIdentification, ValidityIndicator and
 * ProtocolVersion): its KMIP name, its tag, and either one plain value or the values of a flat
 * structure's fields (in the order of the field tags; null where a field is absent). An
 * attribute without any value stands for its name alone (GetAttributes, DeleteAttribute).
 * <p>
 * Classes are found by name: "Cryptographic Length" is com.sc.kmip.attributes.CryptographicLength,
 * a vendor name "x-Xkeyready" is com.sc.kmip.attributes.Xkeyready.
 */
public class Attribute {

    private static final String[] PACKAGES = { "com.sc.kmip.attributes.", "com.sc.kmip.operationparameters." };

    /** Tags written straight into a payload, not wrapped in an Attribute structure. */
    private static final Map<Integer, String> PAYLOAD_FIELDS = new HashMap<>();

    static {
        String[] names = { "UniqueIdentifier", "ObjectType", "Offset", "DerivationMethod", "VendorIdentification",
                "CryptographicParameters", "PublicKeyUniqueIdentifier", "PrivateKeyUniqueIdentifier",
                "RevocationReason", "ValidityIndicator", "ProtocolVersion" };
        int[] tags = { EnumTag.UNIQUE_IDENTIFIER, EnumTag.OBJECT_TYPE, EnumTag.OFFSET, EnumTag.DERIVATION_METHOD,
                EnumTag.VENDOR_IDENTIFICATION, EnumTag.CRYPTOGRAPHIC_PARAMETERS, EnumTag.PUBLIC_KEY_UNIQUE_IDENTIFIER,
                EnumTag.PRIVATE_KEY_UNIQUE_IDENTIFIER, EnumTag.REVOCATION_REASON, EnumTag.VALIDITY_INDICATOR,
                EnumTag.PROTOCOL_VERSION };
        for (int i = 0; i < tags.length; i++) {
            PAYLOAD_FIELDS.put(tags[i], names[i]);
        }
    }

    private final String attributeName;
    private final int tag;
    private final int[] fieldTags;
    private final int[] types;
    protected KMIPType[] values;
    private KMIPInteger attributeIndex;

    /** A plain attribute of one value of the given EnumType type. */
    public Attribute(String attributeName, int tag, int type) {
        this(attributeName, tag, null, new int[] { type });
    }

    /** A structure attribute; fieldTags and types give its fields in order. */
    public Attribute(String attributeName, int tag, int[] fieldTags, int[] types) {
        this.attributeName = attributeName;
        this.tag = tag;
        this.fieldTags = fieldTags;
        this.types = types;
        this.values = new KMIPType[types.length];
    }

    public String getAttributeName() {
        return attributeName;
    }

    public int getTag() {
        return tag;
    }

    public boolean isStructure() {
        return fieldTags != null;
    }

    public int[] getFieldTags() {
        return fieldTags;
    }

    public int[] getTypes() {
        return types;
    }

    /** The value (index 0) or the structure's field values; entries are null when unset. */
    public KMIPType[] getValues() {
        return values;
    }

    public boolean hasValue() {
        for (KMIPType v : values) {
            if (v != null) {
                return true;
            }
        }
        return false;
    }

    /** Sets the plain value (for a structure, its first field). */
    public void setValue(KMIPType value) {
        values[0] = value;
    }

    /** The value of the field with this tag, or null. */
    public KMIPType getField(int fieldTag) {
        for (int i = 0; fieldTags != null && i < fieldTags.length; i++) {
            if (fieldTags[i] == fieldTag) {
                return values[i];
            }
        }
        return null;
    }

    /** Sets the field with this tag; returns false when the structure has no such field. */
    public boolean setField(int fieldTag, KMIPType value) {
        for (int i = 0; fieldTags != null && i < fieldTags.length; i++) {
            if (fieldTags[i] == fieldTag) {
                values[i] = value;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the value from text. For a structure, field is the position of the field (decimal,
     * null for the first). Numbers are decimal, byte strings Base64, dates seconds since 1970.
     */
    public void setValue(String value, String field) {
        int i = field == null ? 0 : Integer.parseInt(field);
        values[i] = parse(value, types[i]);
    }

    public KMIPInteger getAttributeIndex() {
        return attributeIndex;
    }

    public void setAttributeIndex(KMIPInteger attributeIndex) {
        this.attributeIndex = attributeIndex;
    }

    /**
     * Whether this attribute is written straight into the payload of the operation (Unique
     * Identifier, Object Type, Cryptographic Parameters ...) rather than as an Attribute structure.
     * Locate and the attribute operations carry every attribute but the Unique Identifier as
     * Attribute structures.
     */
    public boolean isPayloadField(int operation) {
        if (!hasValue() || !PAYLOAD_FIELDS.containsKey(tag)) {
            return false;
        }
        boolean attributeOperation = operation == EnumOperation.LOCATE
                || (operation >= EnumOperation.GET_ATTRIBUTES && operation <= EnumOperation.DELETE_ATTRIBUTE);
        return !attributeOperation || tag == EnumTag.UNIQUE_IDENTIFIER;
    }

    /** A new attribute for a payload field tag, or null when the tag is no payload field. */
    public static Attribute forPayloadTag(int tag) {
        String name = PAYLOAD_FIELDS.get(tag);
        return name == null ? null : forName(name);
    }

    /**
     * A new attribute for a KMIP attribute name ("Cryptographic Length", "x-Xkeyready") or a class
     * name ("CryptographicLength"); null when no class has that name.
     */
    public static Attribute forName(String name) {
        String cls = name.startsWith("x-") || name.startsWith("y-") ? name.substring(2) : name;
        cls = cls.replace(" ", "").replace("-", "");
        for (String p : PACKAGES) {
            try {
                return (Attribute) Class.forName(p + cls).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                // try the next package
            }
        }
        return null;
    }

    /** Parses text into a value of the given EnumType type. */
    public static KMIPType parse(String value, int type) {
        switch (type) {
            case EnumType.INTEGER:
                return new KMIPInteger(Integer.parseInt(value));
            case EnumType.ENUMERATION:
                return new KMIPEnumeration(Integer.parseInt(value));
            case EnumType.INTERVAL:
                return new KMIPInterval(Integer.parseInt(value));
            case EnumType.LONG_INTEGER:
                return new KMIPLongInteger(Long.parseLong(value));
            case EnumType.DATE_TIME:
                return new KMIPDateTime(Long.parseLong(value));
            case EnumType.BOOLEAN:
                return new KMIPBoolean(Boolean.parseBoolean(value));
            case EnumType.BYTE_STRING:
                return new KMIPByteString(value);
            default:
                return new KMIPTextString(value);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(attributeName).append('=');
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append(values[i] == null ? "" : values[i].getValueString());
        }
        return sb.toString();
    }
}
