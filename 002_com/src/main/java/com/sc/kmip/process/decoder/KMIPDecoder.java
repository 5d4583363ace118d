/*
 * Decodes a TTLV byte message in two passes. First, parse splits the bytes into a tree of Item
 * nodes, checking each header, fixed lengths, bounds and zero padding; only then does decode walk
 * that tree. decode demands a single top-level message of the expected tag, hands header items to
 * header and batch items to batch, and batch passes payloads to payload, which dispatches on each
 * child's tag to build attributes, template-attributes, managed objects and other fields. The
 * helpers structure, number, text and value enforce an item's TTLV type and throw a
 * KMIPDecoderException subclass on a mismatch. The class has no fields, so one instance can decode
 * any number of messages.
 */
package com.sc.kmip.process.decoder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.attributes.Name;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumCertificateType;
import com.sc.kmip.kmipenum.EnumKeyFormatType;
import com.sc.kmip.kmipenum.EnumSecretDataType;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.kmipenum.EnumWrappingMethod;
import com.sc.kmip.objects.Authentication;
import com.sc.kmip.objects.EncryptionKeyInformation;
import com.sc.kmip.objects.KeyMaterial;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.CommonTemplateAttribute;
import com.sc.kmip.objects.base.Data;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.base.KeyValue;
import com.sc.kmip.objects.base.KeyWrappingData;
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.PrivateKeyTemplateAttribute;
import com.sc.kmip.objects.base.PublicKeyTemplateAttribute;
import com.sc.kmip.objects.base.SignatureData;
import com.sc.kmip.objects.base.TemplateAttribute;
import com.sc.kmip.objects.base.TemplateAttributeStructure;
import com.sc.kmip.objects.managed.Certificate;
import com.sc.kmip.objects.managed.PrivateKey;
import com.sc.kmip.objects.managed.PublicKey;
import com.sc.kmip.objects.managed.SecretData;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.operationparameters.DerivationParameters;
import com.sc.kmip.types.KMIPBoolean;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPDateTime;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPInterval;
import com.sc.kmip.types.KMIPLongInteger;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.types.KMIPType;
import com.sc.kmip.utils.KMIPUtils;

/**
 * KMIP TTLV decoder, the reverse of KMIPEncoder (see there for the layout): decodeRequest for a
 * server reading a request, decodeResponse for a client reading a reply. Attribute structures
 * become the attribute class of their name (Attribute.forName; a plain Attribute for unknown
 * names), payload fields the class of their tag (Attribute.forPayloadTag); other unknown payload
 * items are skipped. Batch items keep their order, and attributes their order in the payload.
 */
public class KMIPDecoder implements KMIPDecoderInterface {

    /** One decoded TTLV item. */
    private static final class Item {
        int tag;
        int type;
        /**
         * parse sets exactly one of value and children: children for a STRUCTURE item, and the
         * unpadded value bytes for every other type.
         */
        byte[] value;
        List<Item> children;

        /**
         * Returns the first child with the tag, or null. It dereferences children, so callers run
         * structure() on the item first; that turns a non-structure into a
         * KMIPUnexpectedTypeException instead of a NullPointerException.
         */
        Item child(int childTag) {
            for (Item c : children) {
                if (c.tag == childTag) {
                    return c;
                }
            }
            return null;
        }
    }

    @Override
    public KMIPContainer decodeRequest(ArrayList<Byte> message) throws UnsupportedEncodingException, KMIPDecoderException {
        // Converts the collected bytes to an array and decodes them as a request, so the top item
        // must be a Request Message.
        return decode(KMIPUtils.convertArrayListToByteArray(message), false);
    }

    @Override
    public KMIPContainer decodeResponse(ArrayList<Byte> message) throws UnsupportedEncodingException, KMIPDecoderException {
        return decode(KMIPUtils.convertArrayListToByteArray(message), true);
    }

    /** Decodes a request (response false) or response message. */
    public KMIPContainer decode(byte[] message, boolean response) throws KMIPDecoderException {
        // Parsing the whole buffer first means a malformed length or padding anywhere fails before
        // any object is built.
        List<Item> top = parse(message, 0, message.length);
        int expected = response ? EnumTag.RESPONSE_MESSAGE : EnumTag.REQUEST_MESSAGE;
        // Exactly one top-level item is allowed. Trailing bytes that form further items are
        // rejected, just like a wrong tag or a non-structure message.
        if (top.size() != 1 || top.get(0).tag != expected || top.get(0).children == null) {
            throw new KMIPUnexpectedTagException("expected a " + (response ? "response" : "request") + " message");
        }
        KMIPContainer container = new KMIPContainer();
        // Children other than header and batch items are ignored, and batch items are added in the
        // order they appear.
        for (Item item : top.get(0).children) {
            if (item.tag == EnumTag.REQUEST_HEADER || item.tag == EnumTag.RESPONSE_HEADER) {
                header(container, structure(item));
            } else if (item.tag == EnumTag.BATCH_ITEM) {
                container.addBatch(batch(structure(item)));
            }
        }
        return container;
    }

    private void header(KMIPContainer container, Item header) throws KMIPDecoderException {
        // The header must carry a Protocol Version.
        Item version = header.child(EnumTag.PROTOCOL_VERSION);
        if (version == null) {
            throw new KMIPProtocolVersionException("no protocol version");
        }
        // structure(version) runs before version.child on the next line, which would otherwise
        // throw a NullPointerException on a non-structure version item.
        int major = number(structure(version).child(EnumTag.PROTOCOL_VERSION_MAJOR));
        Item minor = version.child(EnumTag.PROTOCOL_VERSION_MINOR);
        // Only major version 1 is accepted. A missing minor is recorded as 0, so major 1 without a
        // minor gives version 1.0.
        if (major != 1) {
            throw new KMIPProtocolVersionException("unsupported protocol version " + major);
        }
        container.setProtocolVersion(major, minor == null ? 0 : number(minor));
        for (Item item : header.children) {
            if (item.tag == EnumTag.BATCH_COUNT) {
                container.setBatchCount(number(item));
            } else if (item.tag == EnumTag.TIME_STAMP) {
                container.setTimeStamp(((KMIPLongInteger) value(item)).getValue());
            } else if (item.tag == EnumTag.AUTHENTICATION) {
                // Authentication is read down through Credential, then Credential Value. Only a
                // value holding a Username yields an Authentication; any other credential kind is
                // passed over without error.
                Item credential = structure(item).child(EnumTag.CREDENTIAL);
                Item credentialValue = credential == null ? null : structure(credential).child(EnumTag.CREDENTIAL_VALUE);
                if (credentialValue != null && structure(credentialValue).child(EnumTag.USERNAME) != null) {
                    // Calling child here is fine because the structure check on credentialValue
                    // already ran in the condition above. A missing Password leaves the password
                    // null.
                    Item password = credentialValue.child(EnumTag.PASSWORD);
                    container.setAuthentication(new Authentication(text(credentialValue.child(EnumTag.USERNAME)),
                            password == null ? null : text(password)));
                }
            }
        }
    }

    private KMIPBatch batch(Item item) throws KMIPDecoderException {
        KMIPBatch batch = new KMIPBatch();
        for (Item c : item.children) {
            // Unknown batch children are ignored. Both payload tags go through the same payload
            // walk, so one code path serves requests and responses.
            switch (c.tag) {
                case EnumTag.OPERATION:
                    batch.setOperation(number(c));
                    break;
                case EnumTag.UNIQUE_BATCH_ITEM_ID:
                    batch.setUniqueBatchItemID((KMIPByteString) value(c));
                    break;
                case EnumTag.RESULT_STATUS:
                    batch.setResultStatus(number(c));
                    break;
                case EnumTag.RESULT_REASON:
                    batch.setResultReason(number(c));
                    break;
                case EnumTag.RESULT_MESSAGE:
                    batch.setResultMessage(new KMIPTextString(text(c)));
                    break;
                case EnumTag.REQUEST_PAYLOAD:
                case EnumTag.RESPONSE_PAYLOAD:
                    payload(batch, structure(c));
                    break;
                default:
                    break;
            }
        }
        return batch;
    }

    private void payload(KMIPBatch batch, Item payload) throws KMIPDecoderException {
        // last remembers the attribute added most recently, so an Attribute Index that follows it
        // in the payload can be attached to it. An index before any attribute is dropped.
        Attribute last = null;
        for (Item c : payload.children) {
            switch (c.tag) {
                case EnumTag.ATTRIBUTE:
                    last = attribute(c);
                    batch.addAttribute(last);
                    break;
                case EnumTag.ATTRIBUTE_NAME:
                    // A bare Attribute Name becomes an attribute with no value. The name item
                    // itself is handed to named, so an unknown name gets a single TEXT_STRING slot
                    // that is left empty.
                    last = named(text(c), c);
                    batch.addAttribute(last);
                    break;
                case EnumTag.ATTRIBUTE_INDEX:
                    if (last != null) {
                        last.setAttributeIndex(new KMIPInteger(number(c)));
                    }
                    break;
                case EnumTag.DERIVATION_PARAMETERS:
                    DerivationParameters dp = new DerivationParameters();
                    // Both parts are optional; structure(c) here also guards the c.child calls
                    // below.
                    Item cp = structure(c).child(EnumTag.CRYPTOGRAPHIC_PARAMETERS);
                    if (cp != null) {
                        dp.setCryptographicParameters((CryptographicParameters) fill(new CryptographicParameters(), cp));
                    }
                    if (c.child(EnumTag.DERIVATION_DATA) != null) {
                        dp.setDerivationData((KMIPByteString) value(c.child(EnumTag.DERIVATION_DATA)));
                    }
                    batch.setDerivationParameters(dp);
                    break;
                case EnumTag.TEMPLATE_ATTRIBUTE:
                    batch.addTemplateAttributeStructure(template(new TemplateAttribute(), c));
                    break;
                case EnumTag.COMMON_TEMPLATE_ATTRIBUTE:
                    batch.addTemplateAttributeStructure(template(new CommonTemplateAttribute(), c));
                    break;
                case EnumTag.PRIVATE_KEY_TEMPLATE_ATTRIBUTE:
                    batch.addTemplateAttributeStructure(template(new PrivateKeyTemplateAttribute(), c));
                    break;
                case EnumTag.PUBLIC_KEY_TEMPLATE_ATTRIBUTE:
                    batch.addTemplateAttributeStructure(template(new PublicKeyTemplateAttribute(), c));
                    break;
                case EnumTag.SYMMETRIC_KEY:
                    batch.setManagedObject(new SymmetricKey(keyBlock(structure(c))));
                    break;
                case EnumTag.PRIVATE_KEY:
                    batch.setManagedObject(new PrivateKey(keyBlock(structure(c))));
                    break;
                case EnumTag.PUBLIC_KEY:
                    batch.setManagedObject(new PublicKey(keyBlock(structure(c))));
                    break;
                case EnumTag.SECRET_DATA:
                    Item sdt = structure(c).child(EnumTag.SECRET_DATA_TYPE);
                    // keyBlock(c) finds the Key Block among the same children that hold the Secret
                    // Data Type.
                    batch.setManagedObject(new SecretData(keyBlock(c),
                            sdt == null ? null : new EnumSecretDataType(number(sdt))));
                    break;
                case EnumTag.CERTIFICATE:
                    Item ct = structure(c).child(EnumTag.CERTIFICATE_TYPE);
                    // c was already checked as a structure on the line above.
                    Item cv = c.child(EnumTag.CERTIFICATE_VALUE);
                    batch.setManagedObject(new Certificate(cv == null ? null : (KMIPByteString) value(cv),
                            ct == null ? null : new EnumCertificateType(number(ct))));
                    break;
                case EnumTag.KEY_WRAPPING_SPECIFICATION:
                    KeyWrappingSpecification kws = new KeyWrappingSpecification();
                    // Attribute Names are collected in order, and children with other tags are
                    // ignored. setNames always receives a list, which is empty when there are no
                    // names.
                    ArrayList<KMIPTextString> names = new ArrayList<>();
                    for (Item k : structure(c).children) {
                        if (k.tag == EnumTag.WRAPPING_METHOD) {
                            kws.setWrappingMethod(new EnumWrappingMethod(number(k)));
                        } else if (k.tag == EnumTag.ENCRYPTION_KEY_INFORMATION) {
                            kws.setEncryptionKeyInformation(encryptionKeyInformation(k));
                        } else if (k.tag == EnumTag.ATTRIBUTE_NAME) {
                            names.add(new KMIPTextString(text(k)));
                        }
                    }
                    kws.setNames(names);
                    batch.setKeyWrappingSpecification(kws);
                    break;
                case EnumTag.DATA:
                    batch.setData(new Data((KMIPByteString) value(c)));
                    break;
                case EnumTag.SIGNATURE_DATA:
                    batch.setSignatureData(new SignatureData((KMIPByteString) value(c)));
                    break;
                default:
                    // Any other tag is looked up among the payload fields that Attribute knows,
                    // such as Unique Identifier, Offset or Protocol Version. Tags it does not know
                    // are skipped, and a match becomes last so that a following index attaches to
                    // it.
                    Attribute field = Attribute.forPayloadTag(c.tag);
                    if (field != null) {
                        last = fill(field, c);
                        batch.addAttribute(last);
                    }
                    break;
            }
        }
    }

    private TemplateAttributeStructure template(TemplateAttributeStructure tas, Item item) throws KMIPDecoderException {
        // Children other than Name and Attribute are ignored, and names and attributes keep their
        // payload order.
        for (Item c : structure(item).children) {
            if (c.tag == EnumTag.NAME) {
                tas.addName((Name) fill(new Name(), c));
            } else if (c.tag == EnumTag.ATTRIBUTE) {
                tas.addAttribute(attribute(c));
            }
        }
        return tas;
    }

    private KeyBlock keyBlock(Item managed) throws KMIPDecoderException {
        Item kbItem = managed.child(EnumTag.KEY_BLOCK);
        // A key managed object without a Key Block is rejected rather than built empty.
        if (kbItem == null) {
            throw new KMIPUnexpectedTagException("managed object without a key block");
        }
        // Called only for its check, which must run before the kbItem.child calls below.
        structure(kbItem);
        Item kv = kbItem.child(EnumTag.KEY_VALUE);
        // A missing Key Value or Key Material gives a KeyValue with a null KeyMaterial. A
        // structured Key Material reaches value() and throws, since value accepts no STRUCTURE
        // type.
        Item km = kv == null ? null : structure(kv).child(EnumTag.KEY_MATERIAL);
        KeyBlock kb = new KeyBlock(new KeyValue(km == null ? null : new KeyMaterial((KMIPByteString) value(km))));
        // Unrecognised key block children are ignored.
        for (Item c : kbItem.children) {
            if (c.tag == EnumTag.KEY_FORMAT_TYPE) {
                kb.setKeyFormatType(new EnumKeyFormatType(number(c)));
            } else if (c.tag == EnumTag.CRYPTOGRAPHIC_ALGORITHM) {
                kb.setCryptographicAlgorithm(new CryptographicAlgorithm(number(c)));
            } else if (c.tag == EnumTag.CRYPTOGRAPHIC_LENGTH) {
                kb.setCryptographicLength(new CryptographicLength(number(c)));
            } else if (c.tag == EnumTag.KEY_WRAPPING_DATA) {
                Item wm = structure(c).child(EnumTag.WRAPPING_METHOD);
                Item eki = c.child(EnumTag.ENCRYPTION_KEY_INFORMATION);
                kb.setKeyWrappingData(new KeyWrappingData(wm == null ? null : new EnumWrappingMethod(number(wm)),
                        eki == null ? null : encryptionKeyInformation(eki)));
            }
        }
        return kb;
    }

    private EncryptionKeyInformation encryptionKeyInformation(Item item) throws KMIPDecoderException {
        // All three parts are optional and come back null when absent; a Key item carries the
        // wrapping key itself in place of the identifier.
        Item uid = structure(item).child(EnumTag.UNIQUE_IDENTIFIER);
        Item cp = item.child(EnumTag.CRYPTOGRAPHIC_PARAMETERS);
        Item key = item.child(EnumTag.KEY);
        return new EncryptionKeyInformation(
                cp == null ? null : (CryptographicParameters) fill(new CryptographicParameters(), cp),
                uid == null ? null : new UniqueIdentifier(new KMIPTextString(text(uid))),
                key == null ? null : (KMIPByteString) value(key));
    }

    /** An Attribute structure { Attribute Name, [Attribute Index], [Attribute Value] }. */
    private Attribute attribute(Item item) throws KMIPDecoderException {
        // The Attribute Name is required, while Attribute Value and Attribute Index are optional.
        // A missing value leaves the attribute empty, so it stands for its name alone.
        Item name = structure(item).child(EnumTag.ATTRIBUTE_NAME);
        if (name == null) {
            throw new KMIPUnexpectedAttributeNameException("attribute without a name");
        }
        Item value = item.child(EnumTag.ATTRIBUTE_VALUE);
        Attribute a = named(text(name), value);
        if (value != null) {
            fill(a, value);
        }
        Item index = item.child(EnumTag.ATTRIBUTE_INDEX);
        if (index != null) {
            a.setAttributeIndex(new KMIPInteger(number(index)));
        }
        return a;
    }

    /** The attribute class of the name, or a plain Attribute shaped like the value item. */
    private static Attribute named(String name, Item value) {
        // A known attribute class wins even when the value item is shaped differently; fill then
        // drops any fields the class does not declare.
        Attribute a = Attribute.forName(name);
        if (a != null) {
            return a;
        }
        if (value == null || value.children == null) {
            // With no value item the slot is typed TEXT_STRING; otherwise it takes the value
            // item's own type.
            return new Attribute(name, EnumTag.ATTRIBUTE_VALUE, value == null ? EnumType.TEXT_STRING : value.type);
        }
        // For a structure value, the field tags and types are copied in order, e.g. a value with
        // two INTEGER children tagged A and B gives fieldTags {A, B} and types {2, 2}.
        int[] tags = new int[value.children.size()];
        int[] types = new int[tags.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = value.children.get(i).tag;
            types[i] = value.children.get(i).type;
        }
        return new Attribute(name, EnumTag.ATTRIBUTE_VALUE, tags, types);
    }

    /** Sets the attribute's value (or fields) from the item. */
    private static Attribute fill(Attribute a, Item item) throws KMIPDecoderException {
        // A plain attribute takes the item's typed value directly; if the item is a structure,
        // value() throws here.
        if (!a.isStructure()) {
            a.setValue(value(item));
            return a;
        }
        // Each child fills the field with its tag. Children whose tag the attribute lacks are
        // dropped, because setField just returns false, and a repeated tag overwrites the earlier
        // value.
        for (Item c : structure(item).children) {
            a.setField(c.tag, value(c));
        }
        return a;
    }

    private static Item structure(Item item) throws KMIPUnexpectedTypeException {
        // Structures are exactly the items that parse gave children, so a null list means the item
        // has some other type.
        if (item.children == null) {
            throw new KMIPUnexpectedTypeException(String.format("item 0x%06X is not a structure", item.tag));
        }
        return item;
    }

    private static int number(Item item) throws KMIPDecoderException {
        KMIPType v = value(item);
        // Only a KMIPInteger result is accepted; the error message prints the tag as six hex
        // digits.
        if (!(v instanceof KMIPInteger)) {
            throw new KMIPUnexpectedTypeException(String.format("item 0x%06X is not an integer", item.tag));
        }
        return ((KMIPInteger) v).getValue();
    }

    private static String text(Item item) throws KMIPDecoderException {
        // Checks the raw type byte rather than calling value(), then decodes the bytes as UTF-8.
        if (item.type != EnumType.TEXT_STRING) {
            throw new KMIPUnexpectedTypeException(String.format("item 0x%06X is not a text string", item.tag));
        }
        return new String(item.value, StandardCharsets.UTF_8);
    }

    /** The typed value of a non-structure item. */
    private static KMIPType value(Item item) throws KMIPDecoderException {
        byte[] v = item.value;
        switch (item.type) {
            case EnumType.INTEGER:
                // The 4-byte types are narrowed to int after toLong has sign-extended them.
                return new KMIPInteger((int) toLong(v));
            case EnumType.ENUMERATION:
                return new KMIPEnumeration((int) toLong(v));
            case EnumType.INTERVAL:
                return new KMIPInterval((int) toLong(v));
            case EnumType.LONG_INTEGER:
                return new KMIPLongInteger(toLong(v));
            case EnumType.DATE_TIME:
                return new KMIPDateTime(toLong(v));
            case EnumType.BOOLEAN:
                // Any non-zero 8-byte value is true.
                return new KMIPBoolean(toLong(v) != 0);
            case EnumType.TEXT_STRING:
                return new KMIPTextString(new String(v, StandardCharsets.UTF_8));
            case EnumType.BYTE_STRING:
            // Big Integers are kept as their raw bytes in a byte string, not converted to a
            // number.
            case EnumType.BIG_INTEGER:
                return new KMIPByteString(v);
            default:
                // Structures also end up here, since a structure item has no value bytes.
                throw new KMIPUnexpectedTypeException(String.format("item 0x%06X: unexpected type %d", item.tag, item.type));
        }
    }

    private static long toLong(byte[] v) {
        long r = 0;
        // Reads the bytes big-endian: each step shifts the sum left by one byte and adds the next
        // byte unsigned.
        for (byte b : v) {
            r = (r << 8) | (b & 0xFF);
        }
        // A 4-byte value is narrowed to int so its top bit acts as the sign: FF FF FF FE builds
        // 0xFFFFFFFE = 4294967294, which becomes -2. Eight bytes already fill the long.
        return v.length == 4 ? (int) r : r;
    }

    /** Parses the TTLV items in b[from, to). */
    private static List<Item> parse(byte[] b, int from, int to) throws KMIPDecoderException {
        List<Item> items = new ArrayList<>();
        int p = from;
        while (p < to) {
            // Every item needs a full 8-byte header, so fewer bytes left in the range is an error.
            // An empty range gives an empty list.
            if (to - p < 8) {
                throw new KMIPPaddingExpectedException("truncated item header at " + p);
            }
            Item item = new Item();
            // Header layout: bytes 0 to 2 hold the tag, byte 3 the type and bytes 4 to 7 the
            // length, all big-endian.
            item.tag = ((b[p] & 0xFF) << 16) | ((b[p + 1] & 0xFF) << 8) | (b[p + 2] & 0xFF);
            item.type = b[p + 3] & 0xFF;
            // The length is built in a long, with 0xFFL on the top byte, so values of 2^31 and
            // above stay positive and reach the bounds check instead of wrapping negative.
            long len = ((b[p + 4] & 0xFFL) << 24) | ((b[p + 5] & 0xFF) << 16) | ((b[p + 6] & 0xFF) << 8) | (b[p + 7] & 0xFF);
            int fixed = fixedLength(item.type);
            if (fixed < 0) {
                throw new KMIPUnexpectedTypeException(String.format("item 0x%06X: unknown type %d", item.tag, item.type));
            }
            // Fixed-size types must state their exact size, e.g. an INTEGER must have length 4.
            if (fixed > 0 && len != fixed) {
                throw new KMIPUnexpectedTypeException(String.format("item 0x%06X: length %d for type %d", item.tag, len, item.type));
            }
            // Rounds the length up to a multiple of 8: 5 gives 8, 8 stays 8, 13 gives 16 and 0
            // gives 0.
            long padded = (len + 7) / 8 * 8;
            // The check uses long arithmetic before any int cast, so a huge length cannot overflow
            // past it.
            if (p + 8 + padded > to) {
                throw new KMIPPaddingExpectedException(String.format("item 0x%06X: value of %d bytes exceeds its container", item.tag, len));
            }
            int start = p + 8;
            // The bytes between the value and the 8-byte boundary must all be zero.
            for (long i = start + len; i < start + padded; i++) {
                if (b[(int) i] != 0) {
                    throw new KMIPPaddingExpectedException(String.format("item 0x%06X: non-zero padding", item.tag));
                }
            }
            if (item.type == EnumType.STRUCTURE) {
                // A structure's children are parsed within its stated length, not its padded
                // length.
                item.children = parse(b, start, start + (int) len);
            } else {
                item.value = java.util.Arrays.copyOfRange(b, start, start + (int) len);
            }
            items.add(item);
            // Advances past the header, value and padding to the next sibling.
            p = start + (int) padded;
        }
        return items;
    }

    /** The value length a type requires: 0 for any length, -1 for an unknown type. */
    private static int fixedLength(int type) {
        // Callers treat 0 as any length, so only the 4-byte and 8-byte types are checked for size.
        switch (type) {
            case EnumType.INTEGER:
            case EnumType.ENUMERATION:
            case EnumType.INTERVAL:
                return 4;
            case EnumType.LONG_INTEGER:
            case EnumType.BOOLEAN:
            case EnumType.DATE_TIME:
                return 8;
            case EnumType.STRUCTURE:
            case EnumType.TEXT_STRING:
            case EnumType.BYTE_STRING:
            case EnumType.BIG_INTEGER:
                return 0;
            default:
                return -1;
        }
    }
}
