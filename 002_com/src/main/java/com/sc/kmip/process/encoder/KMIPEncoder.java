/*
 * Serializes a KMIPContainer into KMIP TTLV bytes by building each structure from the inside out.
 * Each structure's body is written into its own ByteArrayOutputStream first and only then wrapped
 * by structure(), because an item's length field comes before its value and needs the finished
 * body size. All writing goes through value() and structure() into item(), which writes the tag,
 * type, length, value and padding. The encoder has no fields, so calls share no state; the
 * response flag passed through encode and batchItem switches the message, header and payload tags
 * and adds the time stamp and result fields.
 */
package com.sc.kmip.process.encoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import com.sc.kmip.attributes.Name;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumResultStatus;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.Authentication;
import com.sc.kmip.objects.EncryptionKeyInformation;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.TemplateAttributeStructure;
import com.sc.kmip.objects.managed.Certificate;
import com.sc.kmip.objects.managed.ManagedObject;
import com.sc.kmip.objects.managed.SecretData;
import com.sc.kmip.operationparameters.DerivationParameters;
import com.sc.kmip.types.KMIPDateTime;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.types.KMIPType;
import com.sc.kmip.utils.KMIPUtils;

/**
 * KMIP TTLV encoder for requests and responses. Use: a client builds a KMIPContainer with
 * KMIPBatch items and calls encodeRequest; a server builds its reply the same way (each batch
 * with setOperation, setResultStatus, optionally setResultReason / setResultMessage and the
 * payload parts) and calls encodeResponse. KMIPDecoder reads both back (decodeRequest /
 * decodeResponse), so encode and decode are symmetric.
 * <p>
 * Each item: a 3-byte tag (0x42XXXX, see EnumTag), a type byte (EnumType), a 4-byte big-endian
 * length, the value, zero-padded to a multiple of 8. Message: Request/Response Message {
 * Request/Response Header { Protocol Version { Major, Minor }, [Authentication] (request),
 * Time Stamp (response), Batch Count }, Batch Item* { Operation, [Unique Batch Item ID],
 * Result Status, [Result Reason], [Result Message] (response), Request/Response Payload } }.
 * <p>
 * Payload: each attribute of the batch, in list order, goes in as a payload field under its own
 * tag when Attribute.isPayloadField(operation) says so (Unique Identifier, Object Type ...), as an
 * Attribute Name (plus Attribute Index) when it has no value, else as an Attribute structure {
 * Attribute Name, [Attribute Index], Attribute Value }. Then Derivation Parameters,
 * template-attribute structures { Name*, Attribute* }, the managed object, Key Wrapping
 * Specification, Data, Signature Data.
 */
public class KMIPEncoder implements KMIPEncoderInterface {

    @Override
    public ArrayList<Byte> encodeRequest(KMIPContainer container) {
        // The byte array from encode is converted into a boxed list, one Byte per element, to
        // match the interface's return type.
        return KMIPUtils.convertByteArrayToArrayList(encode(container, false));
    }

    @Override
    public ArrayList<Byte> encodeResponse(KMIPContainer container) {
        return KMIPUtils.convertByteArrayToArrayList(encode(container, true));
    }

    /** The TTLV bytes of a request (response false) or response message. */
    public byte[] encode(KMIPContainer container, boolean response) {
        // Header children are appended in a fixed order: Protocol Version, then Authentication for
        // requests or Time Stamp for responses, then Batch Count.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        // Both version numbers are encoded as KMIP integers inside their own Protocol Version
        // structure, which must be complete before it is wrapped.
        value(version, EnumTag.PROTOCOL_VERSION_MAJOR, new KMIPInteger(container.getProtocolVersionMajor()));
        value(version, EnumTag.PROTOCOL_VERSION_MINOR, new KMIPInteger(container.getProtocolVersionMinor()));
        structure(header, EnumTag.PROTOCOL_VERSION, version);
        // Authentication is written only for requests; on a response it is ignored even when the
        // container holds one.
        if (!response && container.getAuthentication() != null) {
            authentication(header, container.getAuthentication());
        }
        if (response) {
            // The current time is truncated from milliseconds to whole seconds, e.g. 5999 ms
            // becomes 5; it is used only when the container has no time stamp of its own.
            long now = System.currentTimeMillis() / 1000;
            value(header, EnumTag.TIME_STAMP, new KMIPDateTime(container.getTimeStamp() == null ? now : container.getTimeStamp()));
        }
        // The count comes from container.getBatchCount() and is not derived by counting
        // getBatches().
        value(header, EnumTag.BATCH_COUNT, new KMIPInteger(container.getBatchCount()));

        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // The finished header is written first, and each batch item is then appended after it in
        // list order.
        structure(message, response ? EnumTag.RESPONSE_HEADER : EnumTag.REQUEST_HEADER, header);
        for (KMIPBatch batch : container.getBatches()) {
            batchItem(message, batch, response);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The outermost message structure is written last, because its length covers the header
        // and every batch item.
        structure(out, response ? EnumTag.RESPONSE_MESSAGE : EnumTag.REQUEST_MESSAGE, message);
        return out.toByteArray();
    }

    private void authentication(ByteArrayOutputStream out, Authentication auth) {
        ByteArrayOutputStream credentialValue = new ByteArrayOutputStream();
        value(credentialValue, EnumTag.USERNAME, new KMIPTextString(auth.getUsername()));
        // The username is always written; the password item is added only when one is set.
        if (auth.getPassword() != null) {
            value(credentialValue, EnumTag.PASSWORD, new KMIPTextString(auth.getPassword()));
        }
        ByteArrayOutputStream credential = new ByteArrayOutputStream();
        // The credential type is written as enumeration 1 no matter whether a password is present.
        value(credential, EnumTag.CREDENTIAL_TYPE, new KMIPEnumeration(1));
        // Three nested layers (Credential Value, Credential, Authentication) are each buffered and
        // then wrapped, innermost first.
        structure(credential, EnumTag.CREDENTIAL_VALUE, credentialValue);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        structure(body, EnumTag.CREDENTIAL, credential);
        structure(out, EnumTag.AUTHENTICATION, body);
    }

    private void batchItem(ByteArrayOutputStream out, KMIPBatch batch, boolean response) {
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        // With no operation set, 0 is passed to isPayloadField, so each attribute is judged
        // against operation 0 and no Operation item is written.
        int operation = batch.getOperation() == null ? 0 : batch.getOperation().getValue();
        if (batch.getOperation() != null) {
            value(item, EnumTag.OPERATION, batch.getOperation());
        }
        if (batch.getUniqueBatchItemID() != null) {
            value(item, EnumTag.UNIQUE_BATCH_ITEM_ID, batch.getUniqueBatchItemID());
        }
        if (response) {
            // An unset result status is written as SUCCESS, so every response batch item carries a
            // Result Status.
            value(item, EnumTag.RESULT_STATUS, batch.getResultStatus() == null ? new KMIPEnumeration(EnumResultStatus.SUCCESS) : batch.getResultStatus());
            if (batch.getResultReason() != null) {
                // The result reason is wrapped in a new enumeration here, while the result status
                // and message are written as the stored objects.
                value(item, EnumTag.RESULT_REASON, new KMIPEnumeration(batch.getResultReason()));
            }
            if (batch.getResultMessage() != null) {
                value(item, EnumTag.RESULT_MESSAGE, batch.getResultMessage());
            }
        }

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Null entries are skipped; all others keep their list order in the payload.
        for (Attribute a : batch.getAttributes()) {
            if (a == null) {
                continue;
            }
            // The payload-field check runs first, so a payload field with no value still goes
            // through attributeValue, which writes nothing when a non-structure value is null.
            if (a.isPayloadField(operation)) {
                attributeValue(payload, a.getTag(), a);
            } else if (!a.hasValue()) {
                value(payload, EnumTag.ATTRIBUTE_NAME, new KMIPTextString(a.getAttributeName()));
                if (a.getAttributeIndex() != null) {
                    value(payload, EnumTag.ATTRIBUTE_INDEX, a.getAttributeIndex());
                }
            } else {
                attribute(payload, a);
            }
        }
        if (batch.getDerivationParameters() != null) {
            DerivationParameters dp = batch.getDerivationParameters();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (dp.getCryptographicParameters() != null) {
                attributeValue(body, EnumTag.CRYPTOGRAPHIC_PARAMETERS, dp.getCryptographicParameters());
            }
            if (dp.getDerivationData() != null) {
                value(body, EnumTag.DERIVATION_DATA, dp.getDerivationData());
            }
            structure(payload, EnumTag.DERIVATION_PARAMETERS, body);
        }
        // Each template structure is written under its own tag, with all Names before its
        // Attributes.
        for (TemplateAttributeStructure tas : batch.getTemplateAttributeStructures()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Name name : tas.getNames()) {
                attributeValue(body, EnumTag.NAME, name);
            }
            for (Attribute a : tas.getAttributes()) {
                if (a != null) {
                    // Here attribute() is called even for valueless attributes, giving an
                    // Attribute structure with no Attribute Value.
                    attribute(body, a);
                }
            }
            structure(payload, tas.getTag(), body);
        }
        if (batch.getManagedObject() != null) {
            managedObject(payload, batch.getManagedObject());
        }
        if (batch.getKeyWrappingSpecification() != null) {
            KeyWrappingSpecification kws = batch.getKeyWrappingSpecification();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (kws.getWrappingMethod() != null) {
                value(body, EnumTag.WRAPPING_METHOD, kws.getWrappingMethod());
            }
            if (kws.getEncryptionKeyInformation() != null) {
                encryptionKeyInformation(body, kws.getEncryptionKeyInformation());
            }
            for (KMIPTextString name : kws.getNames()) {
                // Key wrapping names are written as consecutive Attribute Name items inside the
                // specification.
                value(body, EnumTag.ATTRIBUTE_NAME, name);
            }
            structure(payload, EnumTag.KEY_WRAPPING_SPECIFICATION, body);
        }
        if (batch.getData() != null) {
            // The inner value of the Data and Signature Data objects is written under the payload
            // tag, not the objects themselves.
            value(payload, EnumTag.DATA, batch.getData().getValue());
        }
        if (batch.getSignatureData() != null) {
            value(payload, EnumTag.SIGNATURE_DATA, batch.getSignatureData().getValue());
        }
        // The payload structure is always written; an empty one is just 8 header bytes with length
        // 0.
        structure(item, response ? EnumTag.RESPONSE_PAYLOAD : EnumTag.REQUEST_PAYLOAD, payload);
        structure(out, EnumTag.BATCH_ITEM, item);
    }

    private void managedObject(ByteArrayOutputStream out, ManagedObject mo) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Certificates carry only a type and a value; any other managed object must have a key
        // block, since keyBlock dereferences it without a null check.
        if (mo instanceof Certificate) {
            Certificate cert = (Certificate) mo;
            value(body, EnumTag.CERTIFICATE_TYPE, cert.getCertificateType());
            value(body, EnumTag.CERTIFICATE_VALUE, cert.getCertificateValue());
        } else {
            if (mo instanceof SecretData) {
                // Secret Data Type goes before the key block inside the secret data structure.
                value(body, EnumTag.SECRET_DATA_TYPE, ((SecretData) mo).getSecretDataType());
            }
            keyBlock(body, mo.getKeyBlock());
        }
        structure(out, mo.getTag(), body);
    }

    private void keyBlock(ByteArrayOutputStream out, KeyBlock kb) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (kb.getKeyFormatType() != null) {
            value(body, EnumTag.KEY_FORMAT_TYPE, kb.getKeyFormatType());
        }
        ByteArrayOutputStream keyValue = new ByteArrayOutputStream();
        if (kb.getKeyValue() != null && kb.getKeyValue().getKeyMaterial() != null) {
            value(keyValue, EnumTag.KEY_MATERIAL, kb.getKeyValue().getKeyMaterial().getKeyMaterialByteString());
        }
        // Key Value is always written, as an empty structure when there is no key material.
        structure(body, EnumTag.KEY_VALUE, keyValue);
        if (kb.getCryptographicAlgorithm() != null) {
            attributeValue(body, EnumTag.CRYPTOGRAPHIC_ALGORITHM, kb.getCryptographicAlgorithm());
        }
        if (kb.getCryptographicLength() != null) {
            attributeValue(body, EnumTag.CRYPTOGRAPHIC_LENGTH, kb.getCryptographicLength());
        }
        if (kb.getKeyWrappingData() != null) {
            ByteArrayOutputStream kwd = new ByteArrayOutputStream();
            if (kb.getKeyWrappingData().getWrappingMethod() != null) {
                value(kwd, EnumTag.WRAPPING_METHOD, kb.getKeyWrappingData().getWrappingMethod());
            }
            if (kb.getKeyWrappingData().getEncryptionKeyInformation() != null) {
                encryptionKeyInformation(kwd, kb.getKeyWrappingData().getEncryptionKeyInformation());
            }
            structure(body, EnumTag.KEY_WRAPPING_DATA, kwd);
        }
        structure(out, EnumTag.KEY_BLOCK, body);
    }

    private void encryptionKeyInformation(ByteArrayOutputStream out, EncryptionKeyInformation eki) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // An identifier without a value is left out entirely instead of being written empty.
        if (eki.getUniqueIdentifier() != null && eki.getUniqueIdentifier().hasValue()) {
            attributeValue(body, EnumTag.UNIQUE_IDENTIFIER, eki.getUniqueIdentifier());
        }
        if (eki.getCryptographicParameters() != null) {
            attributeValue(body, EnumTag.CRYPTOGRAPHIC_PARAMETERS, eki.getCryptographicParameters());
        }
        if (eki.getWrappingKey() != null) {
            value(body, EnumTag.KEY, eki.getWrappingKey());
        }
        structure(out, EnumTag.ENCRYPTION_KEY_INFORMATION, body);
    }

    /** An Attribute structure { Attribute Name, [Attribute Index], Attribute Value }. */
    private void attribute(ByteArrayOutputStream out, Attribute a) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        value(body, EnumTag.ATTRIBUTE_NAME, new KMIPTextString(a.getAttributeName()));
        if (a.getAttributeIndex() != null) {
            value(body, EnumTag.ATTRIBUTE_INDEX, a.getAttributeIndex());
        }
        if (a.hasValue()) {
            attributeValue(body, EnumTag.ATTRIBUTE_VALUE, a);
        }
        structure(out, EnumTag.ATTRIBUTE, body);
    }

    /** The attribute's value under the tag: the plain value, or a structure of its set fields. */
    private void attributeValue(ByteArrayOutputStream out, int tag, Attribute a) {
        // A plain attribute uses only values[0]; a structured one pairs values[i] with
        // getFieldTags()[i], so both arrays must stay index-aligned, and null fields are skipped.
        KMIPType[] values = a.getValues();
        if (!a.isStructure()) {
            if (values[0] != null) {
                value(out, tag, values[0]);
            }
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                value(body, a.getFieldTags()[i], values[i]);
            }
        }
        // A structured attribute whose fields are all null still gives an empty structure under
        // the tag.
        structure(out, tag, body);
    }

    private static void value(ByteArrayOutputStream out, int tag, KMIPType v) {
        item(out, tag, v.getType(), v.getValueBytes());
    }

    private static void structure(ByteArrayOutputStream out, int tag, ByteArrayOutputStream body) {
        item(out, tag, EnumType.STRUCTURE, body.toByteArray());
    }

    /** One TTLV item: tag (3 bytes), type, length (4 bytes), value zero-padded to 8. */
    public static void item(ByteArrayOutputStream out, int tag, int type, byte[] value) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the shifts select bytes:
        // tag 0x42ABCD gives 0x42, 0xAB, 0xCD.
        out.write(tag >> 16);
        out.write(tag >> 8);
        out.write(tag);
        out.write(type);
        int len = value.length;
        // The length is written big-endian; after masking to 8 bits, >>> and >> give the same byte
        // for a non-negative length.
        out.write(len >>> 24);
        out.write(len >> 16);
        out.write(len >> 8);
        out.write(len);
        out.write(value, 0, len);
        // Padding rounds up to the next multiple of 8, while the length field keeps the unpadded
        // size: length 5 gives (8 - 5) % 8 = 3 zero bytes, and length 8 or 0 gives none.
        out.write(new byte[(8 - len % 8) % 8], 0, (8 - len % 8) % 8);
    }

}
