/*
 * Command-line check that prints the SM3 digest of a fixed string and generates two 256-bit EC key
 * pairs and a 512-bit RSA pair with the BouncyCastle provider. It then prints, in Base64, the
 * certificate bytes that ZAYKCert.GenRSACACertSoft returns for the RSA pair.
 */
package org.ralvirio.hsm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class TestCert {
	 //使用SALT对证书密码加密
    static String PBKDF2_ALGORITHM="";
    private static byte[] PBKDF2(char[] password, byte[] salt, int iterations, int keyLength) throws Exception {
    	byte []rand=ZAYKCert.getRandomFromPool(32);
    	byte []saltTmp=new byte[rand.length+salt.length];
    	System.arraycopy(salt,0,saltTmp,0,salt.length);
    	System.arraycopy(rand, 0,saltTmp,salt.length, 32);
        PBEKeySpec spec = new PBEKeySpec(password, saltTmp, iterations, keyLength);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
        return skf.generateSecret(spec).getEncoded();
    }  

	public static void main(String[] args) throws Exception {
		ZAYKSM3 digest=new ZAYKSM3();
		byte[] DIGEST;
		   // Unlike the signing paths, no addId call comes before update, and doFinal writes the
		   // 32-byte result at offset 0.
		   digest.update("111111".getBytes(), 0, "111111".getBytes().length);
		   	DIGEST = new byte[32];  
		   	digest.doFinal(DIGEST, 0); 

		   	System.out.println("SM3Data="+new String(Base64.encode(DIGEST)));
		   
		 // The provider must be registered before any getInstance call that names "BC", or that
		 // call throws NoSuchProviderException.
		 Security.addProvider(new BouncyCastleProvider());
		 KeyPair eccPair=null,eccPairUser=null;
	     KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", "BC"); 
	     kpg.initialize(256, new SecureRandom()); 
	     eccPair = kpg.generateKeyPair(); 
	     eccPairUser = kpg.generateKeyPair(); 
		 
		 
		  KeyPair rsaPair=null;
		   byte []rsacertData;
		  kpg = KeyPairGenerator.getInstance("RSA", "BC");
		  kpg.initialize(512);
		  rsaPair = kpg.generateKeyPair();
		  String currentTime=System.currentTimeMillis()+"";
	       System.out.println(currentTime);
		   // Signs with SHA1WITHRSA; the remaining string and number arguments go to the generator
		   // as given.
		   rsacertData=ZAYKCert.GenRSACACertSoft(rsaPair, "SHA1WITHRSA", "111111111111", 365, "11", "11", "11", "11", "11", "11", "11", "11");
		   System.out.println("rsacertData="+new String(Base64.encode(rsacertData)));
	}
}
