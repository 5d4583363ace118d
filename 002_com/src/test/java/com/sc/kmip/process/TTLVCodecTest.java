/*
 * Checks the KMIP TTLV encoder and decoder against each other. A request built with nested
 * structures is encoded, its header and padding are checked, and it is decoded and encoded again
 * to the same bytes. A small response is decoded and then spoiled to trigger the decoder's errors.
 * The boolean passed to encode and decode picks the response layout when true; the response
 * decoded with false fails on an unexpected tag.
 */
package com.sc.kmip.process;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.sc.kmip.attributes.ActivationDate;
import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.attributes.Fresh;
import com.sc.kmip.attributes.LeaseTime;
import com.sc.kmip.attributes.Name;
import com.sc.kmip.attributes.ObjectType;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.attributes.UsageLimits;
import com.sc.kmip.attributes.Xkeyready;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumBlockCipherMode;
import com.sc.kmip.kmipenum.EnumKeyFormatType;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.kmipenum.EnumWrappingMethod;
import com.sc.kmip.objects.Authentication;
import com.sc.kmip.objects.EncryptionKeyInformation;
import com.sc.kmip.objects.KeyMaterial;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.Data;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.base.KeyValue;
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.TemplateAttribute;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.process.decoder.KMIPDecoder;
import com.sc.kmip.process.decoder.KMIPPaddingExpectedException;
import com.sc.kmip.process.decoder.KMIPUnexpectedTagException;
import com.sc.kmip.process.encoder.KMIPEncoder;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPLongInteger;
import com.sc.kmip.types.KMIPTextString;

class TTLVCodecTest {

    /**
     * One encoder and one decoder serve both tests, and each test builds fresh containers.
     */
    private final KMIPEncoder encoder = new KMIPEncoder();
    private final KMIPDecoder decoder = new KMIPDecoder();

    /** A Register request with nested structures and every item type survives encode/decode. */
    @Test
    void requestRoundTrip() throws Exception {
        KMIPContainer request = new KMIPContainer();
        request.setAuthentication(new Authentication("alice", "pw"));
        KMIPBatch batch = new KMIPBatch();
        request.addBatch(batch);
        // The batch count is computed after the item is added, so the header says 1, as the
        // decoder later reports.
        request.calculateBatchCount();
        batch.setOperation(3);
        batch.setUniqueBatchItemID(new KMIPByteString(new byte[] { 1, 2, 3 }));
        batch.addAttribute(new ObjectType(2));
        CryptographicParameters cp = new CryptographicParameters();
        cp.setBlockCipherMode(new EnumBlockCipherMode(2));
        batch.addAttribute(cp);
        UsageLimits limits = new UsageLimits();
        // 5000000000 is above the int range, so the Long Integer must keep all 64 bits through the
        // round trip.
        limits.setUsageLimitsTotal(new KMIPLongInteger(5000000000L));
        limits.setUsageLimitsUnit(new EnumType(1));
        ArrayList<Attribute> attrs = new ArrayList<>();
        attrs.add(new Name(new KMIPTextString("key-1"), 1));
        attrs.add(limits);
        attrs.add(new ActivationDate(1700000000L));
        attrs.add(new Fresh(true));
        attrs.add(new LeaseTime(3600));
        attrs.add(new Xkeyready(new KMIPTextString("true")));
        TemplateAttribute tas = new TemplateAttribute();
        tas.setAttributes(attrs);
        batch.addTemplateAttributeStructure(tas);
        KeyBlock kb = new KeyBlock(new KeyValue(new KeyMaterial(new KMIPByteString("AAECAwQFBgcICQoLDA0ODw=="))));
        kb.setKeyFormatType(new EnumKeyFormatType(1));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(3));
        kb.setCryptographicLength(new CryptographicLength(128));
        batch.setManagedObject(new SymmetricKey(kb));
        KeyWrappingSpecification kws = new KeyWrappingSpecification();
        kws.setWrappingMethod(new EnumWrappingMethod(1));
        // The same CryptographicParameters object goes into both the batch and the wrapping key
        // information. The 16-byte zero wrapping key is checked by its length on the way back.
        kws.setEncryptionKeyInformation(new EncryptionKeyInformation(cp, null, new KMIPByteString(new byte[16])));
        batch.setKeyWrappingSpecification(kws);
        batch.setData(new Data(new KMIPByteString(new byte[] { 9 })));

        byte[] wire = encoder.encode(request, false);
        // The first 4 bytes are tag 420078 (Request Message) with type 01 (Structure). The next 4
        // bytes give the big-endian length of everything after the 8-byte header, and the whole
        // message is a multiple of 8 because every item is padded to 8 bytes.
        assertEquals("42007801", Hex.toHexString(wire, 0, 4));
        assertEquals(wire.length - 8, ((wire[4] & 0xFF) << 24) | ((wire[5] & 0xFF) << 16) | ((wire[6] & 0xFF) << 8) | (wire[7] & 0xFF));
        assertEquals(0, wire.length % 8);

        KMIPContainer decoded = decoder.decodeRequest(com.sc.kmip.utils.KMIPUtils.convertByteArrayToArrayList(wire));
        KMIPBatch b = decoded.getBatch(0);
        assertEquals(1, decoded.getBatchCount());
        assertEquals("alice", decoded.getAuthentication().getUsername());
        assertEquals("Register", b.getOperation().getValueString());
        // Batch and template attributes come back in the order added. The batch holds ObjectType
        // then CryptographicParameters; the template holds Name at 0, UsageLimits at 1 with total
        // 5000000000, and Xkeyready at 5.
        assertEquals(2, ((ObjectType) b.getAttributes().get(0)).getObjectType());
        assertTrue(b.getAttributes().get(1) instanceof CryptographicParameters);
        ArrayList<Attribute> back = b.getTemplateAttributeStructures().get(0).getAttributes();
        assertEquals("key-1", back.get(0).getValues()[0].getValueString());
        assertEquals("5000000000", back.get(1).getValues()[0].getValueString());
        assertTrue(back.get(5) instanceof Xkeyready);
        // The key material must come back as exactly these 16 bytes, the 128 bits that the
        // Cryptographic Length states.
        assertEquals("000102030405060708090a0b0c0d0e0f",
                ((SymmetricKey) b.getManagedObject()).getKeyBlock().getKeyValue().getKeyMaterial().getKeyMaterialByteString().getValueString());
        assertEquals("128", b.getManagedObject().getKeyBlock().getCryptographicLength().getValues()[0].getValueString());
        assertEquals(16, b.getKeyWrappingSpecification().getEncryptionKeyInformation().getWrappingKey().getValue().length);
        // every part came back: encoding the decoded request gives the same bytes
        assertArrayEquals(wire, encoder.encode(decoded, false));
    }

    /** A pushed key (response) keeps ObjectType first and the index second, as the push agent reads them. */
    @Test
    void responseRoundTripAndErrors() throws Exception {
        KMIPContainer response = new KMIPContainer();
        KMIPBatch batch = new KMIPBatch();
        response.addBatch(batch);
        response.calculateBatchCount();
        batch.setOperation(10);
        // Result status 0 is read back as "success", and the result message carries the job id.
        batch.setResultStatus(0);
        batch.setResultMessage(new KMIPTextString("job-7"));
        batch.addAttribute(new ObjectType(2));
        batch.addAttribute(new UniqueIdentifier(new KMIPTextString("12")));
        byte[] wire = encoder.encode(response, true);
        // KMIP 1.2 layout: Object Type enumeration 2, then Unique Identifier text "12" padded to 8
        assertTrue(Hex.toHexString(wire).contains("4200570500000004000000020000000042009407000000023132000000000000"));
        KMIPContainer decoded = decoder.decode(wire, true);
        assertEquals("success", decoded.getResultStatus());
        assertEquals("job-7", decoded.getResultMessage());
        assertEquals("12", decoded.getBatch(0).getUniqueIdentifier());
        assertTrue(decoded.getBatch(0).getAttributes().get(0) instanceof ObjectType);

        // The same bytes decoded with false fail with KMIPUnexpectedTagException, so the flag must
        // match the kind of message.
        assertThrows(KMIPUnexpectedTagException.class, () -> decoder.decode(wire, false));
        byte[] badPad = wire.clone();
        badPad[badPad.length - 1] = 1; // the padding after the last item, the 2-byte text "12"
        // A nonzero byte where the padding must be zero is rejected.
        assertThrows(KMIPPaddingExpectedException.class, () -> decoder.decode(badPad, true));
        // Dropping the last 8 bytes removes the whole padded value of the final text item, which
        // the decoder also reports as KMIPPaddingExpectedException.
        byte[] cut = java.util.Arrays.copyOf(wire, wire.length - 8);
        assertThrows(KMIPPaddingExpectedException.class, () -> decoder.decode(cut, true));
    }
}
