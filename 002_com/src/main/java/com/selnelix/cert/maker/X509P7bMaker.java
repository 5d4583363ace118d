/*
 * Packs Base64 DER certificates into a certs-only CMS SignedData, the structure behind .p7b chain
 * files.
 */
package com.selnelix.cert.maker;

import com.novell.ldap.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.util.Store;

/**
 * 生成P7b格式证书
 */
public class X509P7bMaker {

	public  CMSSignedData makeP7b(List<String> caCertData) throws Exception {

		List<X509CertificateHolder> certList = new ArrayList<X509CertificateHolder>();
		X509CertificateHolder ch = null;
		for(String cert :caCertData){
			// Each string is decoded with the LDAP library's Base64 codec; one invalid certificate
			// makes the whole call throw.
			ch = new X509CertificateHolder(Base64.decode(cert));
			certList.add(ch);
		}
		
		CMSSignedDataGenerator cmsSignedDataGenerator = new CMSSignedDataGenerator();
		Store<?> certs = new JcaCertStore(certList);
		cmsSignedDataGenerator.addCertificates(certs);

		//生成P7格式CMSSignedData对象
		CMSTypedData msg = new CMSProcessableByteArray("".getBytes());
		// No signer is added and false leaves the empty content out, so the result carries only
		// the certificates.
		CMSSignedData cmsSignedData = cmsSignedDataGenerator.generate(msg, false);
		return cmsSignedData;
	}

}
