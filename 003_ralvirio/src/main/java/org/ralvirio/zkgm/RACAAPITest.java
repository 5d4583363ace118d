/*
 * Builds five CMP PKIMessage structures (a certificate request, a certificate response, a
 * key-recovery response, a revocation request and a revocation response) from Bouncy Castle and
 * project ASN.1 classes, and prints each DER encoding in Base64. Each message is encoded twice
 * from the same header builder and body: first with no protection, giving the bytes printed as the
 * data to sign, then with a fixed bit string in the protection field. The last encoding is then
 * parsed back into a PKIMessage, and its body type and first status entry are read to show the
 * round trip. All content is literal test data.
 */
package org.ralvirio.zkgm;

import com.sun.org.apache.xml.internal.security.utils.Base64;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.ralvirio.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.ralvirio.asn1.cmp.CertifiedKeyPair;
import org.ralvirio.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.ralvirio.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * All work happens in main; the class holds no state.
 */
public class RACAAPITest {

	 public static void main(String argv[]){
         // One try block covers every step, so an exception in any message skips all later
         // messages and is only printed.
         try {
        	//-------------证书申请请求-------------
        	System.out.println("===========================证书申请请求=============================");
 			CertTemplateBuilder certTemplate = new CertTemplateBuilder();
 			certTemplate.setIssuer(new X500Name("c=cn,cn=testIssuer"));
 			certTemplate.setSubject(new X500Name("c=cn,cn=testSubject"));
 			// Only an algorithm identifier with no parameters is set, and the key bits are the
 			// platform-default bytes of a literal string.
 			certTemplate.setPublicKey(new SubjectPublicKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301")), "11112222333344441111222233334444".getBytes()));
 			// The X.509 version field counts from zero, so 2 here denotes a v3 certificate.
 			certTemplate.setVersion(2);
 			// Request id 1 is the id the response below reuses in its CertResponse; controls are
 			// left out.
 			CertRequest certReq = new CertRequest(1, certTemplate.build(),  null);
 			// Neither proof-of-possession nor registration info is attached.
 			CertReqMsg crMsg = new CertReqMsg(certReq, null, null);
 			PKIBody pkiBody = new PKIBody(PKIBody.TYPE_CERT_REQ, crMsg);
 		  	// GeneralName turns the dotted iPAddress string into an address octet string; the
 		  	// sender comes first and the recipient second.
 		  	PKIHeaderBuilder pkiHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.iPAddress,"192.168.6.10"), new GeneralName(GeneralName.iPAddress,"192.168.6.12"));
 		   	// Protection and extraCerts are null, so this encoding holds only the header and the
 		   	// body.
 		   	PKIMessage pkiMsg = new PKIMessage(pkiHeader.build(), pkiBody, null, null);
 		   	byte[] pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("待签名数据="+new String(Base64.encode(pkiMsgData)));	
 		   	
 		   	// build() is called again on the same builder, so the protected message gets a header
 		   	// equal to the unprotected one; the bit string has zero pad bits.
 		   	pkiMsg =  new PKIMessage(pkiHeader.build(), pkiBody, new DERBitString("12345678123456781234567812345678".getBytes()), null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("编码后数据="+new String(Base64.encode(pkiMsgData)));
 		   	
 		   	System.out.println();System.out.println();
 		   	//-------------证书申请应答------------
 		   	System.out.println("===========================证书申请应答=============================");
 		   	CertOrEncCert certObj = new CertOrEncCert("signData".getBytes(), "encData".getBytes());
 		   	// The key-pair entry carries a bit string built from literal bytes; the third argument
 		   	// is left null.
 		   	CertifiedKeyPair certKeyPair = new CertifiedKeyPair(certObj, new DERBitString("sm2Private".getBytes()), null);
 		   	PKIStatus status = PKIStatus.rejection;
 		   	PKIFailureInfo failInfo = new PKIFailureInfo(PKIFailureInfo.badCertTemplate);
 		    // A rejection status with the badCertTemplate failure bit and no free text.
 		    PKIStatusInfo statusInfo = new PKIStatusInfo(status, null, failInfo);
 		    // certReqId 1 matches the request id used in the certificate request above.
 		    CertResponse certRes = new CertResponse(new DERInteger(1L), statusInfo, certKeyPair, null);
 		   	CertResponse[] certResTMP = new CertResponse[1];
 		    certResTMP[0] =certRes;
 			// No CA certificates (caPubs) are sent, and the response array holds one entry.
 			CertRepMessage certRepMsg  = new CertRepMessage(null, certResTMP);
 			pkiBody = new PKIBody(PKIBody.TYPE_CERT_REP, certRepMsg);
 			pkiHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.iPAddress,"192.168.6.10"), new GeneralName(GeneralName.iPAddress,"192.168.6.12"));
 		   	pkiMsg = new PKIMessage(pkiHeader.build(), pkiBody, null, null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("待签名数据="+new String(Base64.encode(pkiMsgData)));	
 		   	pkiMsg =  new PKIMessage(pkiHeader.build(), pkiBody, new DERBitString("12345678123456781234567812345678".getBytes()), null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("编码后数据="+new String(Base64.encode(pkiMsgData)));		
 		   	
 		   	System.out.println();System.out.println();
 		   	//-------------证书更新应答------------
 		   	System.out.println("===========================证书更新应答=============================");
 		    // Only the second argument is given here; the first is null, unlike the certificate
 		    // response above.
 		    certObj = new CertOrEncCert(null, "encData".getBytes());
 		   	certKeyPair = new CertifiedKeyPair(certObj, new DERBitString("sm2Private".getBytes()), null);
 		   	status = PKIStatus.rejection;
 		   	failInfo = new PKIFailureInfo(PKIFailureInfo.signerNotTrusted);
 		    statusInfo = new PKIStatusInfo(status, null, failInfo);
 		    KeyRecRepContent keyRecRepContent =  new KeyRecRepContent(statusInfo, "signCert".getBytes(), certKeyPair);
 			
 			// The body is tagged as a key-recovery response, whatever the printed heading says.
 			pkiBody = new PKIBody(PKIBody.TYPE_KEY_RECOVERY_REP , keyRecRepContent);
 			pkiHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.iPAddress,"192.168.6.10"), new GeneralName(GeneralName.iPAddress,"192.168.6.12"));
 		    pkiMsg = new PKIMessage(pkiHeader.build(), pkiBody, null, null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("待签名数据="+new String(Base64.encode(pkiMsgData)));	
 		   	pkiMsg =  new PKIMessage(pkiHeader.build(), pkiBody, new DERBitString("12345678123456781234567812345678".getBytes()), null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("编码后数据="+new String(Base64.encode(pkiMsgData)));	   
 		   	
 		   	System.out.println();System.out.println();
 		   	//-------------证书注销请求------------
 		   	System.out.println("===========================证书注销请求=============================");
 		   	certTemplate = new CertTemplateBuilder();
 		   	// ASN1Integer reads these ASCII bytes as a big-endian two's-complement number, so the
 		   	// serial is that byte pattern and not the decimal digits.
 		   	certTemplate.setSerialNumber(new ASN1Integer("1234543536424562".getBytes()));
 		   	certTemplate.setVersion(2);
 		   	ReasonFlags resFlag = new ReasonFlags(ReasonFlags.keyCompromise);
 			// The revocation request carries only a serial number, a version and the keyCompromise
 			// reason.
 			RevDetails revDetails = new RevDetails(certTemplate.build(), resFlag);
 			pkiBody = new PKIBody(PKIBody.TYPE_REVOCATION_REQ, revDetails);
 			pkiHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.iPAddress,"192.168.6.10"), new GeneralName(GeneralName.iPAddress,"192.168.6.12"));
 		    pkiMsg = new PKIMessage(pkiHeader.build(), pkiBody, null, null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("待签名数据="+new String(Base64.encode(pkiMsgData)));	
 		   	pkiMsg =  new PKIMessage(pkiHeader.build(), pkiBody, new DERBitString("12345678123456781234567812345678".getBytes()), null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("编码后数据="+new String(Base64.encode(pkiMsgData)));	 
 		   	
 		   	//-------------证书注销应答------------
 		   	System.out.println("===========================证书注销应答=============================");
 		   	status = PKIStatus.rejection;
 		   	failInfo = new PKIFailureInfo(PKIFailureInfo.badMessageCheck);
 		    statusInfo = new PKIStatusInfo(status, null, failInfo);
 			// One status entry goes into the revocation response; no revoked-certificate ids or
 			// CRLs are added.
 			RevRepContentBuilder revRepBuilder = new RevRepContentBuilder();
 			revRepBuilder.add(statusInfo);
 			pkiBody = new PKIBody(PKIBody.TYPE_REVOCATION_REP, revRepBuilder.build());
 			pkiHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(GeneralName.iPAddress,"192.168.6.10"), new GeneralName(GeneralName.iPAddress,"192.168.6.12"));
 		    pkiMsg = new PKIMessage(pkiHeader.build(), pkiBody, null, null);
 		   	pkiMsgData = pkiMsg.toASN1Primitive().getEncoded();
 		   	System.out.println("待签名数据="+new String(Base64.encode(pkiMsgData)));	
 		   	pkiMsg =  new PKIMessage(pkiHeader.build(), pkiBody, new DERBitString("12345678123456781234567812345678".getBytes()), null);
 		   	// pkiMsgData now holds the protected revocation response, which is the input to the
 		   	// parse test below.
 		   	pkiMsgData = pkiMsg.getEncoded();
 		   	System.out.println("编码后数据="+new String(Base64.encode(pkiMsgData)));	 
 		   	
 		   	System.out.println("============报文解析测试=================");
 		   	// Parsing reads only the last encoding, so only the revocation response is checked.
 		   	PKIMessage decodeMsg = PKIMessage.getInstance(ASN1Primitive.fromByteArray(pkiMsgData));
 		   	PKIBody body = decodeMsg.getBody();
 		   	// getType returns the tag of the body's CHOICE, which selects how the content is read.
 		   	int tagNo = body.getType();
 		   	// Any other body type falls through and prints nothing.
 		   	if(tagNo ==PKIBody.TYPE_REVOCATION_REP){
 		   		RevRepContent revRep = RevRepContent.getInstance(body.getContent());
 		   		PKIStatusInfo[] statusInfos = revRep.getStatus();
 		   		// Index 0 exists because exactly one status was added to the builder above.
 		   		int retStatus = statusInfos[0].getStatus().intValue();
 		   		if(PKIStatus.REJECTION==retStatus){
 		   			System.out.println("============>操作失败");
 		   			// getFailInfo returns the raw bit string, so it is wrapped back in
 		   			// PKIFailureInfo to print the badMessageCheck bit in readable form.
 		   			System.out.println("============>"+new PKIFailureInfo(statusInfos[0].getFailInfo()).toString());
 		   		}else{
 		   			System.out.println("============>操作成功");
 		   		}
 		   	}
 		   	
         }catch (Exception e) {
             e.printStackTrace();
         }
     }
}
