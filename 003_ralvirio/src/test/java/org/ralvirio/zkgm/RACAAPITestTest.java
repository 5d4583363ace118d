/*
 * Runs RACAAPITest.main with System.out captured, then finds every Base64 block printed after the
 * fixed label. Each block is parsed as a CMP PKIMessage. The test checks the count and order of
 * body types and the protection bytes. It also checks one field from each reply and from the
 * revocation request, plus the failure text that main prints.
 */
package org.ralvirio.zkgm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

class RACAAPITestTest {

    /** Every message main prints is a CMP PKIMessage that BouncyCastle reads back with its content. */
    @Test
    void printsReadableCmpMessages() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captured as UTF-8 so the non-ASCII label in the output matches the pattern below.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            RACAAPITest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString("UTF-8");
        List<PKIMessage> msgs = new ArrayList<>();
        // MULTILINE lets $ match at each line end. A wrapped Base64 block is therefore taken with
        // all its continuation lines, and whitespace is stripped from group 1 before decoding.
        Matcher m = Pattern.compile("编码后数据=([A-Za-z0-9+/=]+(\\R[A-Za-z0-9+/=]+$)*)", Pattern.MULTILINE).matcher(text);
        while (m.find()) {
            msgs.add(PKIMessage.getInstance(Base64.decode(m.group(1).replaceAll("\\s", ""))));
        }
        // Exactly five messages must be found, in the order of types below.
        assertEquals(5, msgs.size());
        int[] types = {PKIBody.TYPE_CERT_REQ, PKIBody.TYPE_CERT_REP, PKIBody.TYPE_KEY_RECOVERY_REP, PKIBody.TYPE_REVOCATION_REQ, PKIBody.TYPE_REVOCATION_REP};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], msgs.get(i).getBody().getType());
            // Every message must carry these 32 ASCII bytes as its protection bit string.
            assertArrayEquals("12345678123456781234567812345678".getBytes(), msgs.get(i).getProtection().getBytes());
        }
        CertRepMessage rep = (CertRepMessage) msgs.get(1).getBody().getContent();
        assertEquals(1, rep.getResponse()[0].getCertReqId().getValue().intValue());
        KeyRecRepContent rec = (KeyRecRepContent) msgs.get(2).getBody().getContent();
        assertEquals(2, rec.getStatus().getStatus().intValue());
        assertEquals(1, rec.getKeyPairHist().length);
        RevDetails rev = RevDetails.getInstance(msgs.get(3).getBody().getContent());
        assertEquals(CRLReason.keyCompromise,
                CRLReason.getInstance(rev.getCrlEntryDetails().getExtensionParsedValue(Extension.reasonCode)).getValue().intValue());
        RevRepContent revRep = (RevRepContent) msgs.get(4).getBody().getContent();
        // 64 is 0x40, the same failure-info value the printed text must show at the next line.
        assertEquals(64, revRep.getStatus()[0].getFailInfo().intValue());
        assertTrue(text.contains("操作失败") && text.contains("PKIFailureInfo: 0x40"), text);
    }
}
