/*
 * Declares the operations a client can ask of a key server: creating and registering objects,
 * fetching and locating them, editing their attributes and links, moving them through activate,
 * revoke, rekey, archive and recover, and running encrypt, decrypt, sign and derive with a stored
 * key. Every method returns a KMIPContainer and declares both ConnectException and
 * KMIPDecoderException, so callers must handle a failed connection and a reply that cannot be
 * decoded. Most calls take an Authentication first. Objects are addressed by a String identifier,
 * and attributes travel either as ArrayList<Attribute> or as name and value strings.
 */
package com.sc.kmip.client;

import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.objects.Authentication;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.process.decoder.KMIPDecoderException;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * Implementations decide how each call is sent and how its reply fills the returned KMIPContainer;
 * the interface fixes only the signatures.
 */
public interface KMSClientInterface {
	//create
	KMIPContainer createSymmetricKey(Authentication auth, ArrayList<Attribute> knownAttributes, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Public and private attributes go in separate lists, but only one CryptographicParameters is
	 * taken.
	 */
	KMIPContainer createKeyPair(Authentication auth,ArrayList<Attribute> commonKeyAttributes, ArrayList<Attribute> privateKeyAttributes,
			ArrayList<Attribute> publicKeyAttributes, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	
	//destroy
	KMIPContainer destroy(Authentication auth, String uniqueIdentifier) throws ConnectException, KMIPDecoderException;

	//register
	KMIPContainer registerSecretData(Authentication auth, String secretData, ArrayList<Attribute> myAdditionalAttributes,CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Key material is passed as a String, while the algorithm and the unwrapped key length are int
	 * codes.
	 */
	KMIPContainer registerSymmetricKey(Authentication auth, String keyData, ArrayList<Attribute> myAdditionalAttributes, int cryptoAlgorithm, int unwrappedKeyLength, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Takes exactly the same parameters as registerSymmetricKey, so only the method name tells
	 * which kind of key is registered.
	 */
	KMIPContainer registerPrivateKey(Authentication auth, String keyData, ArrayList<Attribute> myAdditionalAttributes, int cryptoAlgorithm, int unwrappedKeyLength, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * The only register call that takes its payload as a byte array rather than a String.
	 */
	KMIPContainer registerSKFEnvelopedKey(Authentication auth, byte[] keyWrappingData, ArrayList<Attribute> myAdditionalAttributes, int cryptoAlgorithm, int keyLength, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Takes the identifier of a private key as well, so the new public key can be tied to it. The
	 * overload below omits it.
	 */
	KMIPContainer registerPublicKey(Authentication auth, String publicKeyData,ArrayList<Attribute> myAdditionalAttributes,String privateKeyUid, int cryptoAlgorithm, int keyLength, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * This overload has no private key id argument and takes six parameters against the other's
	 * seven, so Java resolves the call by arity and types.
	 */
	KMIPContainer registerPublicKey(Authentication auth, String publicKeyData,ArrayList<Attribute> myAdditionalAttributes, int publicKeyAlgorithm, int keyLength, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * The only register call without CryptographicParameters. The certificate kind is given as an
	 * int code.
	 */
	KMIPContainer registerCertificate(Authentication auth ,String certificateData, int certificateType, ArrayList<Attribute> myAdditionalAttributes) throws ConnectException, KMIPDecoderException;
			
	//create symmetric key using template
	KMIPContainer createSymmetricKeyUsingTemplate(Authentication auth, String templateName,ArrayList<Attribute> additionalAttributes) throws ConnectException, KMIPDecoderException;
	
	//get attributes
	KMIPContainer getAttributes(Authentication auth,String uniqueIdentifier,ArrayList<String> attributeList) throws ConnectException, KMIPDecoderException;
	
	// get big data params
	KMIPContainer getBigDataParam(Authentication auth,String uniqueIdentifier) throws ConnectException, KMIPDecoderException;

	//locate
	KMIPContainer locateUseKeyName(String keyName) throws ConnectException, KMIPDecoderException;
	/**
	 * Takes an Authentication and an alias, unlike locateUseKeyName above, which searches by key
	 * name with no Authentication.
	 */
	KMIPContainer locateUserKey(Authentication auth, String alias) throws ConnectException, KMIPDecoderException;
	/**
	 * Takes no Authentication. The object type and link type are int codes used together with the
	 * given identifier.
	 */
	KMIPContainer locateUseUuid(int objectType, int linkType, String givenUuid) throws ConnectException, KMIPDecoderException;
	
	//get	
	KMIPContainer get(Authentication auth, String uniqueIdentifier) throws KMIPDecoderException, ConnectException;
	/**
	 * Adds an attribute name to the two-argument get. The other overloads take an int in this
	 * position.
	 */
	KMIPContainer get(Authentication auth,String uniqueIdentifier,String attributeName) throws KMIPDecoderException, ConnectException;
	/**
	 * This overload takes an int wrappingMethod where the one above takes a String attributeName, so
	 * the argument's type decides which one runs.
	 */
	KMIPContainer get(Authentication auth,String uniqueIdentifier,int wrappingMethod,String wrappingKeyUid,int blockCipherMode,int paddingMethod,int hashingAlgorithm,int keyRoleType ) throws KMIPDecoderException, ConnectException; 
	/**
	 * Unlike the other get overloads, this one passes the wrapping key itself as bytes, together
	 * with its algorithm, mode, padding, hashing algorithm and key role type.
	 */
	KMIPContainer get(Authentication auth, String uniqueIdentifier, int wrappingMethod, byte[] wrappingKey,
			int cryptoAlgorithm, int blockCipherMode, int paddingMethod, int hashingAlgorithm,
			int keyRoleType) throws KMIPDecoderException, ConnectException;
	
	//get/add/modify/del attribute manipulation within
	KMIPContainer getAttributeList(Authentication auth, String objectUuid) throws ConnectException, KMIPDecoderException;

	/**
	 * The attribute value is passed as a plain String, not as an Attribute object.
	 */
	KMIPContainer addAttribute(Authentication auth, String objectUuid, String attributeName, String attributeValue) throws ConnectException, KMIPDecoderException;
	/**
	 * Same parameter shape as addAttribute, with the new value replacing the current one.
	 */
	KMIPContainer modifyAttribute(Authentication auth, String objectUuid, String attributeName, String newAttributeValue) throws ConnectException, KMIPDecoderException;
	/**
	 * Picks the attribute by name plus an int index rather than by value.
	 */
	KMIPContainer deleteAttribute(Authentication auth, String objectUuid, String attributeName, int attributeIndex) throws ConnectException, KMIPDecoderException;
	
	//add/del link
	KMIPContainer addLink(Authentication auth, String uniqueIdentifier, int linkTypeToDeal,String linkedObjectUuid) throws ConnectException,KMIPDecoderException;
	/**
	 * Has the same signature as addLink, so a link is identified by its type code and the linked
	 * object's identifier.
	 */
	KMIPContainer deleteLink(Authentication auth, String uniqueIdentifier, int linkTypeToDeal,String linkedObjectUuid) throws ConnectException,KMIPDecoderException;

	//activate/revoke/rekey
	KMIPContainer activate(Authentication auth, String uniqueIdentifier) throws ConnectException, KMIPDecoderException;
	/**
	 * Takes only the object's identifier, with no reason or date arguments.
	 */
	KMIPContainer revoke(Authentication auth, String uuid) throws ConnectException, KMIPDecoderException;
	/**
	 * The overload below adds an int offset to this call.
	 */
	KMIPContainer reKey(Authentication auth, String uuid) throws ConnectException, KMIPDecoderException;
	/**
	 * Same as the two-argument reKey, plus an offset held in an int.
	 */
	KMIPContainer reKey(Authentication auth, String uuid,int offset) throws ConnectException, KMIPDecoderException;
	
	//archive/recover
	KMIPContainer archive(Authentication auth, String uniqueIdentifier) throws ConnectException, KMIPDecoderException;
	/**
	 * Mirrors archive: same parameters, opposite direction.
	 */
	KMIPContainer recover(Authentication auth, String uniqueIdentifier) throws ConnectException, KMIPDecoderException;
	
	//encrypt/decrypt
	KMIPContainer encrypt(Authentication auth,String keyUuid, String dataB64, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Same parameters as encrypt, so the key identifier and CryptographicParameters given to each
	 * must match for the data to round-trip.
	 */
	KMIPContainer decrypt(Authentication auth,String keyUuid, String dataB64, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	
	//sign/signverify
	KMIPContainer sign(Authentication auth, String uniqueIdentifier, String dataB64, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	/**
	 * Needs both the original data and the signature, each as a String, plus the parameters used
	 * when signing.
	 */
	KMIPContainer signVerify(Authentication auth, String uniqueIdentifier, String dataB64, String signatureDataB64, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;

	//check usage limit
	KMIPContainer check(Authentication auth, String uniqueIdentifier, int usageLimitsCount) throws ConnectException, KMIPDecoderException;
	/**
	 * Same signature as check, taking an int usage count for the object.
	 */
	KMIPContainer getUsageAllocation(Authentication auth, String uniqueIdentifier, int usageLimitsCount) throws ConnectException, KMIPDecoderException;	

	//derive key
	KMIPContainer deriveKey(Authentication auth, String baseKeyUuid, String derivationData, int derivationMethod, ArrayList<Attribute> derivationKnownAttributes, CryptographicParameters cryptoParam) throws ConnectException, KMIPDecoderException;
	
	
	/**
	 * Takes no search criteria beyond the Authentication, so what it finds is fixed by the
	 * implementation.
	 */
	KMIPContainer locateMysqlKey(Authentication auth)throws ConnectException, KMIPDecoderException;
	/**
	 * Looks up by a certificate serial number given as a String.
	 */
	KMIPContainer getCertCode(Authentication auth,String certSn)throws ConnectException, KMIPDecoderException;
	/**
	 * Also keyed by a serial number string, but returns the certificate itself rather than a code.
	 */
	KMIPContainer getCertBySn(Authentication auth, String serialNumberStr) throws ConnectException, KMIPDecoderException;
	
	
	//misc
	KMIPContainer discoverVersions()throws ConnectException,KMIPDecoderException;

}
