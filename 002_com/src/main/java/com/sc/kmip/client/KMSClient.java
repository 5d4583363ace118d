package com.sc.kmip.client;

import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.attributes.DerivationMethod;
import com.sc.kmip.attributes.Link;
import com.sc.kmip.attributes.Name;
import com.sc.kmip.attributes.ObjectGroup;
import com.sc.kmip.attributes.ObjectType;
import com.sc.kmip.attributes.PublicKeyUniqueIdentifier;
import com.sc.kmip.attributes.RevocationReason;
import com.sc.kmip.attributes.State;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.attributes.UsageLimits;
import com.sc.kmip.attributes.XBigDataParam;
import com.sc.kmip.attributes.Xkeyready;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumBlockCipherMode;
import com.sc.kmip.kmipenum.EnumCertificateType;
import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.kmipenum.EnumHashingAlgorithm;
import com.sc.kmip.kmipenum.EnumKeyFormatType;
import com.sc.kmip.kmipenum.EnumKeyRoleType;
import com.sc.kmip.kmipenum.EnumLinkType;
import com.sc.kmip.kmipenum.EnumNameType;
import com.sc.kmip.kmipenum.EnumObjectType;
import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.kmipenum.EnumPaddingMethod;
import com.sc.kmip.kmipenum.EnumRevocationReasonCode;
import com.sc.kmip.kmipenum.EnumSecretDataType;
import com.sc.kmip.kmipenum.EnumState;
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
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.PrivateKeyTemplateAttribute;
import com.sc.kmip.objects.base.PublicKeyTemplateAttribute;
import com.sc.kmip.objects.base.SignatureData;
import com.sc.kmip.objects.base.TemplateAttribute;
import com.sc.kmip.objects.base.TemplateAttributeStructure;
import com.sc.kmip.objects.managed.Certificate;
import com.sc.kmip.objects.managed.ManagedObject;
import com.sc.kmip.objects.managed.PrivateKey;
import com.sc.kmip.objects.managed.PublicKey;
import com.sc.kmip.objects.managed.SecretData;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.operationparameters.DerivationParameters;
import com.sc.kmip.operationparameters.Offset;
import com.sc.kmip.operationparameters.VendorIdentification;
import com.sc.kmip.process.decoder.KMIPDecoderException;
import com.sc.kmip.stub.KMIPStub;
import com.sc.kmip.stub.KMIPStubInterface;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPLongInteger;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.types.KMIPType;
import com.sc.kmip.utils.ClientInfo;
import com.sc.kmip.utils.KeyCheckUtil;
import com.sc.kmip.utils.ProfileUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

/**
 * Client for a KMIP key server. Every public operation builds a new request container holding one
 * batch item (two for the certificate lookups), sends it through the stub, stores the reply in the
 * response field and returns that same reply.
 */
public class KMSClient implements KMSClientInterface {

    private KMIPStubInterface stub;
    private Logger logger = ProfileUtil.logger;
    /**
     * container, batch and response are replaced on every call and hold only the most recent
     * request and reply. The synchronized methods build them one call at a time.
     */
    private KMIPContainer container;
    private KMIPContainer response = null;
    private KMIPBatch batch;
    private String configPath;

    /**
     * Missing timeouts default to "2000". The defaults are written into the caller's own map, so
     * the caller sees them after construction. A value already present is kept as it is, even an
     * empty string.
     */
    public KMSClient(ArrayList<String> ipList, HashMap<String, String> params) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        params.put("servicetimeout", params.get("servicetimeout") == null ? "2000" : params.get("servicetimeout"));
        params.put("connecttimeout", params.get("connecttimeout") == null ? "2000" : params.get("connecttimeout"));
        stub = new KMIPStub(ipList, params);
    }

    /**
     * No timeout defaults are applied here. The map goes to the stub exactly as given.
     */
    public KMSClient(HashMap<String, String> params) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        stub = new KMIPStub(params);
    }

    /**
     * The config location comes from ProfileUtil.findConfigFilePath(). The result is logged as
     * severe when it is null.
     */
    public KMSClient() {
        //find the config path
        this.configPath = ProfileUtil.findConfigFilePath();
        if (this.configPath == null) {
            logger.severe("sc.ini does not exist");
            this.stub = null;
        }
        //read config
        this.stub = new KMIPStub(this.configPath);
    }

    public KMSClient(String configPath) {
        //check the config path
        if (!new File(configPath).exists()) {
            logger.severe(configPath + " does not exist");
            this.stub = null;
        }
        //read config
        this.stub = new KMIPStub(configPath);
    }

    /*
     * This operation requests the server to generate a new symmetric key as a
     * Managed Cryptographic Object. This operation is not used to create a
     * Template object.
     *
     * @param authentication
     *
     * @param keyAttributes a list of attributes
     *
     * @param cryptographicParameters CryptographicParameters
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer createSymmetricKey(Authentication authentication, ArrayList<Attribute> keyAttributes, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        // Operation 1 is sent with object type 2, the same object type that registerSymmetricKey
        // sends with a SymmetricKey managed object.
        logger.info("Operation =  Create SymmetricKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.CREATE);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.SYMMETRIC_KEY));

        //add template attributes
        TemplateAttributeStructure tas = new TemplateAttribute();
        // keyAttributes goes into a plain TemplateAttribute. cryptographicParameters is added to
        // the batch directly, not to the template. createKeyPair does it the other way.
        tas.setAttributes(keyAttributes);
        batch.addTemplateAttributeStructure(tas);
        //add optional CryptographicParameters 
        if (cryptographicParameters != null) {
            batch.addAttribute(cryptographicParameters);
        }
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to generate a new public/private key
     * pair as a Managed Cryptographic Object. This operation is not used to
     * create a Template object.
     *
     * @param commonKeyAttributes a list of common  attributes for the created key pair 
     * @param privateKeyAttributes a list of private key attributes 
     * @param publicKeyAttributes a list of public key attributes 
     * @param cryptographicParameters cryptographic parameters for public/private key pair
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer createKeyPair(Authentication authentication,
            ArrayList<Attribute> commonKeyAttributes,
            ArrayList<Attribute> privateKeyAttributes, ArrayList<Attribute> publicKeyAttributes,
            CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  Create KeyPair");
        //Set batch operation code
        batch.setOperation(EnumOperation.CREATE_KEY_PAIR);

        //add common template attributes
        TemplateAttributeStructure tas = new CommonTemplateAttribute();

        // The parameters are appended to the caller's commonKeyAttributes list itself, not to a
        // copy. Reusing the same list for a second call sends them twice. With a null list and
        // non-null parameters, this add throws NullPointerException.
        if (cryptographicParameters != null) {
            commonKeyAttributes.add(cryptographicParameters);
        }

        tas.setAttributes(commonKeyAttributes);

        //add private key template attributes 
        PrivateKeyTemplateAttribute prita = new PrivateKeyTemplateAttribute();
        prita.setAttributes(privateKeyAttributes);

        //add public key template attributes 
        PublicKeyTemplateAttribute pubta = new PublicKeyTemplateAttribute();
        pubta.setAttributes(publicKeyAttributes);

        // The three template structures are added as common, private, public.
        batch.addTemplateAttributeStructure(tas);
        batch.addTemplateAttributeStructure(prita);
        batch.addTemplateAttributeStructure(pubta);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to Activate a Managed Cryptographic
     * Object. This operation is not used to activate a Template object.
     *
     * @param authentication
     *
     * @return KMIPContainer
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     * that is not a Template object.
     *
     *
     */
    @Override
    public synchronized KMIPContainer activate(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // Activate uses the shared single-identifier request in keyOper. A null or empty keyuid is
        // rejected there before anything is sent.
        return keyOper(authentication, keyuid, EnumOperation.ACTIVATE, EnumTag.UNIQUE_IDENTIFIER);
    }

    /*
     * This operation requests the server to add a new attribute instance to a
     * Managed Object. This operation is not used to add attributes to Template
     * objects.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     *
     * @param attributename the name of an attribute
     *
     * @param attributevalue the value of a given Name/UsageLimits attribute
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer addAttribute(Authentication authentication, String keyuid, String attributename, String attributevalue) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  AddAttribute");
        //Set batch operation code
        batch.setOperation(EnumOperation.ADD_ATTRIBUTE);

        //add unique identifier attribute
        Attribute uuid = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uuid);
        // Only Name and UsageLimits are matched ignoring case. Any other name must match a simple
        // class name under com.sc.kmip.attributes exactly, because Class.forName is
        // case-sensitive.
        if (attributename.equalsIgnoreCase("Name")) {
            Name name = new Name(new KMIPTextString(attributevalue), EnumNameType.UNINTERPRETED_TEXT_STRING);
            batch.addAttribute(name);
        } else if (attributename.equalsIgnoreCase("UsageLimits")) {
            UsageLimits usageLimits = new UsageLimits();
            // The value must parse as an int, even though the total is carried as a long integer.
            // For example "5000000000" throws NumberFormatException. That happens after the shared
            // fields were reset and before any request is sent.
            usageLimits.setUsageLimitsTotal(new KMIPLongInteger(Integer.parseInt(attributevalue)));
            usageLimits.setUsageLimitsUnit(new EnumType(1));
            batch.addAttribute(usageLimits);
        } else {
            try {
                // The reflected class needs an accessible no-argument constructor for newInstance.
                // Its value is set from the string with a null second argument.
                Class attrclass = Class.forName("com.sc.kmip.attributes." + attributename);
                Attribute attr = (Attribute) attrclass.newInstance();
                attr.setValue(attributevalue, null);
                batch.addAttribute(attr);
            } catch (Exception e) {
            }
        }

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to add a new link instance to a
     * Managed Object. This operation is not used to add links to Template
     * objects.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     *
     * @param linktype Integer, see EnumLinkType for more detail
     *
     * @param linkedObjectIdentifier Linked Object Identifier
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer addLink(Authentication authentication, String keyuid, int linktype, String linkedObjectIdentifier) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  AddLink");
        //Set batch operation code
        batch.setOperation(EnumOperation.ADD_ATTRIBUTE);
        //add unique identifier attribute
        Attribute uuid = new UniqueIdentifier(new KMIPTextString(keyuid));
        // A link is sent as an attribute under operation 13, the code addAttribute uses.
        // deleteLink uses 15, the code deleteAttribute uses.
        KMIPType oid = new KMIPTextString(linkedObjectIdentifier);
        Attribute link = new Link(linktype, oid);
        batch.addAttribute(uuid);
        batch.addAttribute(link);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to delete an existing link instance
     * from a Managed Object. This operation is not used to delete links from
     * Template objects.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     *
     * @param linktype Integer, see EnumLinkType for more detail
     *
     * @param linkedObjectIdentifier Linked Object Identifier
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer deleteLink(Authentication authentication, String keyuid, int linktype, String linkedObjectIdentifier) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  DeleteLink");
        //Set batch operation code
        batch.setOperation(EnumOperation.DELETE_ATTRIBUTE);

        // The link is matched by both its type and its linked identifier, so both must equal the
        // stored link for this request to name it.
        Attribute uuid = new UniqueIdentifier(new KMIPTextString(keyuid));
        KMIPType oid = new KMIPTextString(linkedObjectIdentifier);
        Attribute link = new Link(linktype, oid);
        batch.addAttribute(uuid);
        batch.addAttribute(link);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to request that a Managed Cryptographic Object be
     * archived for long-term storage. Archived keys need to be recovered before
     * they can be used in cryptographic operations.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     * that is not a Template object.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer archive(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // Archive shares the single-identifier request in keyOper and rejects a null or empty
        // keyuid there.
        return keyOper(authentication, keyuid, EnumOperation.ARCHIVE, EnumTag.UNIQUE_IDENTIFIER);
    }

    /*
     * This operation requests the server to generate a new symmetric key as a
     * Managed Cryptographic Object. This operation is not used to create a
     * Template object.
     *
     * @param authentication
     *
     * @param templateName the name of the template
     *
     *
     */
    @Override
    public synchronized KMIPContainer createSymmetricKeyUsingTemplate(Authentication authentication, String templateName, ArrayList<Attribute> keyAttributes) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  Create SymmetricKey Using Template");
        //Set batch operation code
        batch.setOperation(EnumOperation.CREATE);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.SYMMETRIC_KEY));

        //process template attributes, set name as template name 
        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(keyAttributes);
        // The template name travels as a Name attribute inside the same template structure as
        // keyAttributes, added after them.
        tas.addName(new Name(new KMIPTextString(templateName), EnumNameType.UNINTERPRETED_TEXT_STRING));
        batch.addTemplateAttributeStructure(tas);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to delete an attribute with multiple
     * instances and indices intact.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     *
     * @param attributename the name of an attribute
     *
     * @param attributeindex the index of an attribute
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer deleteAttribute(Authentication authentication, String keyuid, String attributename, int attributeindex) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  DeleteAttribute");
        //Set batch operation code
        batch.setOperation(EnumOperation.DELETE_ATTRIBUTE);

        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);

        Attribute attribute = null;
        try {
            // attributename is a simple class name under com.sc.kmip.attributes and is
            // case-sensitive.
            Class attributeClass = Class.forName("com.sc.kmip.attributes." + attributename);
            attribute = (Attribute) attributeClass.newInstance();
            // The index selects which instance of a multi-instance attribute is removed. The other
            // instances keep their indices.
            attribute.setAttributeIndex(new KMIPInteger(attributeindex));
        } catch (Exception e) {
        }

        batch.addAttribute(attribute);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * The DESTROY Operation is used to indicate that the key material for the
     * specified Managed Cryptographic Object is no longer needed.
     *
     * @param authentication
     *
     * @param keyuid is the requested unique identifier of the key.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer destroy(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // Destroy shares the single-identifier request in keyOper and rejects a null or empty
        // keyuid there.
        return keyOper(authentication, keyuid, EnumOperation.DESTROY, EnumTag.UNIQUE_IDENTIFIER);
    }

    /*
     * This operation is used to obtain a Managed Cryptographic Object and its
     * attributes from the key management system
     *
     * @param authentication
     *
     * @param keyuid is the requested unique identifier of the object.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer get(Authentication authentication, String keyuid) throws KMIPDecoderException, ConnectException {
        // A null or empty id is rejected before any shared field changes. It is reported as
        // KMIPDecoderException even though nothing was decoded, so callers must catch that type
        // for this case too.
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  Get");
        //Set batch operation code
        batch.setOperation(EnumOperation.GET);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);
        // The MAC address is attached as VendorIdentification only when it is non-empty.
        // "".equals(mac) is null-safe, so the order of the two checks does not matter.
        String mac = ClientInfo.getMacAddress();
        if (!"".equals(mac) && mac != null) {
            KMIPType macAddr = new KMIPTextString(mac);
            VendorIdentification vendorIdentification = new VendorIdentification(macAddr);
            batch.addAttribute(vendorIdentification);
        }
        //process request
        response = stub.processRequest(container);

        return response;
    }

    /**
     * Asks for one named attribute of the object. The name is carried in the wrapping
     * specification's names list, next to wrapping method 1 and default cryptographic parameters.
     */
    @Override
    public synchronized KMIPContainer get(Authentication authentication, String keyuid, String attribute) throws KMIPDecoderException, ConnectException {
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //Set batch operation code
        batch.setOperation(EnumOperation.GET);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        //we only want one attribute
        KeyWrappingSpecification kw = new KeyWrappingSpecification();
        CryptographicParameters cryptoParams = new CryptographicParameters();
        EncryptionKeyInformation eei = new EncryptionKeyInformation(
                cryptoParams,
                new UniqueIdentifier(new KMIPTextString("")));
        kw.setWrappingMethod(new EnumWrappingMethod(EnumWrappingMethod.ENCRYPT));
        kw.setEncryptionKeyInformation(eei);
        ArrayList<KMIPTextString> names = new ArrayList<KMIPTextString>();
        // Exactly one name is sent. To fetch several attributes, use getAttributes.
        names.add(new KMIPTextString(attribute));
        kw.setNames(names);
        batch.setKeyWrappingSpecification(kw);
        // The identifier is added after the wrapping specification is set. The MAC address, when
        // present, follows it.
        batch.addAttribute(uidAttribute);
        String mac = ClientInfo.getMacAddress();
        if (!"".equals(mac) && mac != null) {
            KMIPType macAddr = new KMIPTextString(mac);
            VendorIdentification vendorIdentification = new VendorIdentification(macAddr);
            batch.addAttribute(vendorIdentification);
        }
        //process request
        response = stub.processRequest(container);

        return response;
    }

    /*
     * This operation is used to obtain a wrapped Managed Cryptographic Object.
     *
     * @param authentication
     *
     * @param keyuid is the requested unique identifier of the object.
     *
     * @param wrappingmethod wrapping method, see EnumWrappingMethod
     *
     * @param wrappingkeyuid the Unique Identifier of a C or W Key used to wrap
     * the key
     *
     * @param blockciphermode Integer, see EnumBlockCipherMode
     *
     * @param paddingmethod Integer, see EnumPaddingMethod
     *
     * @param hashalg Integer, see EnumHashingAlgorithm
     *
     * @param roletype Integer to describe the type of wrapping key needed
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer get(Authentication authentication, String keyuid, int wrappingmethod, String wrappingkeyuid, int blockciphermode, int paddingmethod, int hashalg, int roletype) throws KMIPDecoderException, ConnectException {
        // Same empty-id rule as the plain get. Neither wrappingkeyuid nor the enum ints are
        // checked here.
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }

        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //Set batch operation code
        batch.setOperation(EnumOperation.GET);

        //process required unique identifier attribute
        PublicKeyUniqueIdentifier publicKeyUniqueIdentifier = new PublicKeyUniqueIdentifier(wrappingkeyuid);

        // The wrapping key id is sent twice: once as the PublicKeyUniqueIdentifier attribute added
        // below, and once inside the EncryptionKeyInformation.
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));

        KeyWrappingSpecification kw = new KeyWrappingSpecification();

        CryptographicParameters cryptoParams = new CryptographicParameters();
        // The four enums are built straight from the caller's ints, with no range check in this
        // method.
        cryptoParams.setBlockCipherMode(new EnumBlockCipherMode(blockciphermode));
        cryptoParams.setPaddingMethod(new EnumPaddingMethod(paddingmethod));
        cryptoParams.setHashingAlgorithm(new EnumHashingAlgorithm(hashalg));
        cryptoParams.setKeyRoleType(new EnumKeyRoleType(roletype));

        EncryptionKeyInformation eei = new EncryptionKeyInformation(
                cryptoParams,
                new UniqueIdentifier(new KMIPTextString(wrappingkeyuid)));
        kw.setWrappingMethod(new EnumWrappingMethod(wrappingmethod));
        kw.setEncryptionKeyInformation(eei);

        batch.setKeyWrappingSpecification(kw);
        batch.addAttribute(uidAttribute);
        batch.addAttribute(publicKeyUniqueIdentifier);
        String mac = ClientInfo.getMacAddress();
        if (!"".equals(mac) && mac != null) {
            KMIPType macAddr = new KMIPTextString(mac);
            VendorIdentification vendorIdentification = new VendorIdentification(macAddr);
            batch.addAttribute(vendorIdentification);
        }
        //process request
        response = stub.processRequest(container);

        return response;
    }

    /*
     * This operation is used to obtain a wrapped Managed Cryptographic Object.
     * Attributes for keys will override the existing key attributes when key is
     * unwrapped.
     *
     * @param authentication
     *
     * @param keyuid is the requested unique identifier of the object.
     *
     * @param wrappingmethod wrapping method, see EnumWrappingMethod
     *
     * @param wrappingkeyvalue wrapping binary key value
     *
     * @param alg Integer,see EnumCryptographicAlgorithm
     *
     * @param blockciphermode Integer, see EnumBlockCipherMode
     *
     * @param paddingmethod Integer, see EnumPaddingMethod
     *
     * @param hashalg Integer, see EnumHashingAlgorithm
     *
     * @param roletype Integer to describe the type of wrapping key needed
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer get(Authentication authentication, String keyuid, int wrappingmethod, byte[] wrappingkeyvalue, int alg, int blockciphermode, int paddingmethod, int hashalg, int roletype) throws KMIPDecoderException, ConnectException {
        // Same empty-id rule as the plain get.
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //Set batch operation code
        batch.setOperation(EnumOperation.GET);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        KeyWrappingSpecification kw = new KeyWrappingSpecification();
        CryptographicParameters cryptoParams = new CryptographicParameters();
        // Unlike the wrapping-key-id overload, this one also sends the cryptographic algorithm.
        // The key is named by its value, not its id.
        cryptoParams.setCryptographicAlgorithm(new EnumCryptographicAlgorithm(alg));
        cryptoParams.setBlockCipherMode(new EnumBlockCipherMode(blockciphermode));
        cryptoParams.setPaddingMethod(new EnumPaddingMethod(paddingmethod));
        cryptoParams.setHashingAlgorithm(new EnumHashingAlgorithm(hashalg));
        cryptoParams.setKeyRoleType(new EnumKeyRoleType(roletype));
        // The identifier is explicitly null, and the wrapping key travels as raw bytes in the
        // third argument.
        EncryptionKeyInformation eei = new EncryptionKeyInformation(
                cryptoParams,
                null,
                new KMIPByteString(wrappingkeyvalue));
        kw.setWrappingMethod(new EnumWrappingMethod(wrappingmethod));
        kw.setEncryptionKeyInformation(eei);
        batch.setKeyWrappingSpecification(kw);
        batch.addAttribute(uidAttribute);
        String mac = ClientInfo.getMacAddress();
        if (!"".equals(mac) && mac != null) {
            KMIPType macAddr = new KMIPTextString(mac);
            VendorIdentification vendorIdentification = new VendorIdentification(macAddr);
            batch.addAttribute(vendorIdentification);
        }
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to return the attribute list
     * associated with a Managed Cryptographic Object. All attributes returned
     * by this operation is defined as active. This operation is not used to
     * return the attributes of Template objects.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     * that is not a Template object.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer getAttributeList(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // Returns attribute names only. Uses the shared keyOper request with operation 12.
        return keyOper(authentication, keyuid, EnumOperation.GET_ATTRIBUTE_LIST, EnumTag.UNIQUE_IDENTIFIER);
    }

    /*
     * This operation requests one or more attributes associated with a Managed
     * Object. This operation is not used to return the attributes of Template
     * objects.
     *
     * @param authentication
     *
     * @param uid the unique identifier for a managed object that is not a
     * template object
     *
     * @param attributenames the names of the attributes
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer getAttributes(Authentication authentication, String uid, ArrayList<String> attributenames) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  GetAttributes");
        //Set batch operation code
        batch.setOperation(EnumOperation.GET_ATTRIBUTES);

        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(uid));
        // The identifier goes in first and the requested attribute types follow in list order.
        batch.addAttribute(uidAttribute);

        Attribute attribute = null;

        // Each entry is a simple class name under com.sc.kmip.attributes and is instantiated with
        // no value. An empty list sends only the identifier. A null list throws
        // NullPointerException.
        for (int i = 0; i < attributenames.size(); i++) {
            try {
                Class attrClass = Class.forName("com.sc.kmip.attributes." + attributenames.get(i));
                attribute = (Attribute) attrClass.newInstance();
            } catch (Exception e) {
            }
            batch.addAttribute(attribute);
        }

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to get the bigDataParam associated
     * with a Managed Object. This operation is not used to return the
     * bigDataParam of Template objects.
     *
     * @param authentication
     *
     * @param uid the unique identifier for a managed object that is not a
     * template object
     *
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer getBigDataParam(Authentication authentication, String uid) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        // This is operation 11, the same as getAttributes, which is why the log says
        // GetAttributes. Only the XBigDataParam attribute is requested.
        logger.info("Operation =  GetAttributes");
        //Set batch operation code
        batch.setOperation(EnumOperation.GET_ATTRIBUTES);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(uid));
        batch.addAttribute(uidAttribute);
        Attribute bigDataParam = new XBigDataParam();
        batch.addAttribute(bigDataParam);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to return a list of unique identifiers
     * of Managed Objects that contain the specified attribute name and value.
     *
     * @param keyName
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer locateUseKeyName(String keyName) throws ConnectException, KMIPDecoderException {
        // Rejects a null or empty name before the shared fields are reset.
        if (keyName == null || "".equals(keyName)) {
            throw new KMIPDecoderException("keyName can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();

        // No authentication is attached by this method. The search is by a Name of type 1 only.
        logger.info("Operation = Locate");
        //Set batch operation code
        batch.setOperation(EnumOperation.LOCATE);

        KMIPType name = new KMIPTextString(keyName);
        batch.addAttribute(new Name(name, EnumNameType.UNINTERPRETED_TEXT_STRING));

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * This operation requests the server to return a list of unique identifiers
     * of Managed Objects that contain the specified attribute name and value.
     *
     * @param authentication
     *
     * @param keyname
     *
     * @return KMIPContainer
     */
    @Override
    public synchronized KMIPContainer locateUserKey(Authentication authentication, String keyname) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation = Locate");
        //Set batch operation code
        batch.setOperation(EnumOperation.LOCATE);
        // Unlike locateUseKeyName, this method does no empty-name check, and it attaches
        // authentication when given.
        KMIPType name = new KMIPTextString(keyname);

        batch.addAttribute(new Name(name, EnumNameType.UNINTERPRETED_TEXT_STRING));

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to return a list of unique identifiers
     * of Managed Objects that contain the specified attribute name and value.
     *
     * @param objectType
     *
     * @param linkType
     *
     * @param keyuuid
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer locateUseUuid(int objectType, int linkType, String keyuuid) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        // No authentication is attached. The search matches the object type together with a link
        // of linkType that points at keyuuid.
        logger.info("Operation = Locate");
        //Set batch operation code
        batch.setOperation(EnumOperation.LOCATE);

        batch.addAttribute(new ObjectType(objectType));
        KMIPType linkValue = new KMIPTextString(keyuuid);
        batch.addAttribute(new Link(linkType, linkValue));

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to modify the attribute of a Managed
     * Object. This operation is not used to modify the attributes of Template
     * objects.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     *
     * @param attributename the name of an attribute
     *
     * @param attributevalue the value of the given attribute name
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer modifyAttribute(Authentication authentication, String keyuid, String attributename, String attributevalue) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation = ModifyAttribute");
        //Set batch operation code
        batch.setOperation(EnumOperation.MODIFY_ATTRIBUTE);

        //process required unique identifier attribute
        Attribute uuid = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uuid);

        // This uses the same name dispatch as addAttribute, but with operation 14.
        Attribute attr = null;
        if (attributename.equalsIgnoreCase("Name")) {
            Name name = new Name(new KMIPTextString(attributevalue), EnumNameType.UNINTERPRETED_TEXT_STRING);
            batch.addAttribute(name);
        } else if (attributename.equalsIgnoreCase("UsageLimits")) {
            UsageLimits usageLimits = new UsageLimits();
            // Same int-range rule as addAttribute. A value that does not parse as an int throws
            // NumberFormatException before the request is sent.
            usageLimits.setUsageLimitsTotal(new KMIPLongInteger(Integer.parseInt(attributevalue)));
            usageLimits.setUsageLimitsUnit(new EnumType(1));
            batch.addAttribute(usageLimits);
        } else {
            try {
                Class attrClass = Class.forName("com.sc.kmip.attributes." + attributename);
                attr = (Attribute) attrClass.newInstance();
                attr.setValue(attributevalue, null);
                batch.addAttribute(attr);
            } catch (Exception e) {
            }
        }

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to generate a new symmetric key for an
     * existing symmetric key and return it. The replacement symmetric key
     * contains the same attributes as the existing one, except for the unique
     * ID, and “revoked” state, which are required to be distinct. The
     * replacement key SHALL only be returned if the operation is successful.
     * This operation is not used to create a Template object.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key to be ReKeyed
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer reKey(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {

        // Rekey without an offset uses the shared keyOper request with operation 4.
        return keyOper(authentication, keyuid, EnumOperation.RE_KEY, EnumTag.UNIQUE_IDENTIFIER);

    }

    /*
     * This operation requests the server to generate a new symmetric key for an
     * existing symmetric key and return it. The replacement symmetric key
     * contains the same attributes as the existing one, except for the unique
     * ID, and “revoked” state, which are required to be distinct. The
     * replacement key SHALL only be returned if the operation is successful.
     * This operation is not used to create a Template object.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key to be ReKeyed
     *
     * @param offset offset time between the <<Initial Date>>
     * attribute of the existing Managed Symmetric Key and the <<Activation
     * Date>> attribute of its replacement.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer reKey(Authentication authentication, String keyuid, int offset) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  ReKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.RE_KEY);

        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        // The offset goes out as a plain KMIPInteger. This method attaches no unit to it.
        Attribute offsetAttribute = new Offset(new KMIPInteger(offset));
        batch.addAttribute(uidAttribute);
        batch.addAttribute(offsetAttribute);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to obtain a Managed Cryptographic Object that has
     * been archived.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier for a Managed Cryptographic Object
     * that is not a Template object.
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer recover(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // Recover shares the single-identifier request in keyOper and rejects a null or empty
        // keyuid there.
        return keyOper(authentication, keyuid, EnumOperation.RECOVER, EnumTag.UNIQUE_IDENTIFIER);
    }

    /*
     * This operation is used to register a private key.
     *
     * @param authentication
     *
     * @param keyMaterial a private key in the form of string
     *
     * @param privateKeyAttributes a list of attributes
     *
     * @param alg Integer, see EnumCryptographicAlgorithm
     *
     * @param length private key length
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerPrivateKey(Authentication authentication,
            String keyMaterial, ArrayList<Attribute> privateKeyAttributes, int alg,
            int length, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        // The key is checked before the shared fields are reset. If the check throws, the previous
        // container and response stay in place.
        KeyCheckUtil.checkAsymmetricKey(keyMaterial, alg, length);
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  register PrivateKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.PRIVATE_KEY));
        //process optional CryptographicParameters
        if (cryptographicParameters != null) {
            // The parameters are appended to the caller's privateKeyAttributes list, not to a
            // copy. A null list throws NullPointerException when parameters are given.
            privateKeyAttributes.add(cryptographicParameters);
        }
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(keyMaterial, KMIPByteString.BASE64));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);
        // Object type 4 and key format 4 are paired with the PrivateKey managed object.
        // registerSKFEnvelopedKey sends the same pair.
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.PKCS_8));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(alg));
        kb.setCryptographicLength(new CryptographicLength(length));
        ManagedObject managedObject = new PrivateKey(kb);
        batch.setManagedObject(managedObject);

        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(privateKeyAttributes);
        batch.addTemplateAttributeStructure(tas);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to register a private key.
     *
     * @param authentication
     *
     * @param keyMaterial a private key in binary form
     *
     * @param privateKeyAttributes a list of attributes
     *
     * @param alg Integer, see EnumCryptographicAlgorithm
     *
     * @param length private key length
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerSKFEnvelopedKey(Authentication authentication,
            byte[] keyMaterial, ArrayList<Attribute> privateKeyAttributes, int alg,
            int length, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  register PrivateKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.PRIVATE_KEY));
        //process optional CryptographicParameters
        if (cryptographicParameters != null) {
            // The parameters are appended to the caller's list, not to a copy.
            privateKeyAttributes.add(cryptographicParameters);
        }
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(keyMaterial));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.PKCS_8));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(alg));
        kb.setCryptographicLength(new CryptographicLength(length));
        ManagedObject managedObject = new PrivateKey(kb);
        batch.setManagedObject(managedObject);

        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(privateKeyAttributes);
        batch.addTemplateAttributeStructure(tas);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to register a public key.
     *
     * @param authentication
     *
     * @param keyMaterial a public key in the form of string
     *
     * @param publicKeyAttributes a list of attributes
     *
     * @param privateKeyUid UID of the private key in the same key pair
     *
     * @param alg Integer, see EnumCryptographicAlgorithm
     *
     * @param length public key length
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerPublicKey(Authentication authentication,
            String keyMaterial, ArrayList<Attribute> publicKeyAttributes, String privateKeyUid, int alg,
            int length, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        // The key is checked before the shared fields are reset.
        KeyCheckUtil.checkAsymmetricKey(keyMaterial, alg, length);
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  register PublicKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.PUBLIC_KEY));
        //process optional CryptographicParameters
        if (cryptographicParameters != null) {
            // The parameters, then the link to the private key, are appended to the caller's
            // publicKeyAttributes list. Reusing the list for a second key carries both along.
            publicKeyAttributes.add(cryptographicParameters);
        }
        //link the public key to its private key
        KMIPType privatekey = new KMIPTextString(privateKeyUid);
        publicKeyAttributes.add(new Link(EnumLinkType.PRIVATE_KEY_LINK, privatekey));
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(keyMaterial, KMIPByteString.BASE64));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);
        // Public keys use key format 5, and private keys use 4. Object type 3 pairs with the
        // PublicKey managed object.
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.X_509));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(alg));
        kb.setCryptographicLength(new CryptographicLength(length));
        ManagedObject managedObject = new PublicKey(kb);

        batch.setManagedObject(managedObject);

        TemplateAttributeStructure tas = new TemplateAttribute();

        tas.setAttributes(publicKeyAttributes);
        batch.addTemplateAttributeStructure(tas);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to register a public key.
     *
     * @param authentication
     *
     * @param keyMaterial a public key in the form of string
     *
     * @param publicKeyAttributes a list of attributes
     *
     * @param alg Integer, see EnumCryptographicAlgorithm
     *
     * @param length public key length
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerPublicKey(Authentication authentication,
            String keyMaterial, ArrayList<Attribute> publicKeyAttributes, int alg,
            int length, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        // Same as the other registerPublicKey, except no link to a private key is added.
        KeyCheckUtil.checkAsymmetricKey(keyMaterial, alg, length);
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  register PublicKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.PUBLIC_KEY));
        //process optional CryptographicParameters
        if (cryptographicParameters != null) {
            // The parameters are appended to the caller's list, not to a copy.
            publicKeyAttributes.add(cryptographicParameters);
        }
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(keyMaterial, KMIPByteString.BASE64));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.X_509));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(alg));
        kb.setCryptographicLength(new CryptographicLength(length));
        ManagedObject managedObject = new PublicKey(kb);

        batch.setManagedObject(managedObject);

        TemplateAttributeStructure tas = new TemplateAttribute();

        tas.setAttributes(publicKeyAttributes);
        batch.addTemplateAttributeStructure(tas);

        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to register a symmetric key.
     *
     * @param authentication
     *
     * @param keyMaterial a symmetric key in the form of string
     *
     * @param keyAttributes a list of attributes
     *
     * @param alg Integer, see EnumCryptographicAlgorithm
     *
     * @param length symmetric key length
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerSymmetricKey(Authentication authentication,
            String keyMaterial, ArrayList<Attribute> keyAttributes, int alg,
            int length, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        // The key is checked against alg and length before the shared fields are reset.
        KeyCheckUtil.checkSymmetricKey(keyMaterial, alg, length);
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  register SymmetricKey");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.SYMMETRIC_KEY));
        // process optional cryptographic parameters
        if (cryptographicParameters != null) {
            // The parameters are appended to the caller's keyAttributes list, not to a copy.
            keyAttributes.add(cryptographicParameters);
        }
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(keyMaterial, KMIPByteString.BASE64));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);
        // Key format 2 here is the same value registerSecretData sends.
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.OPAQUE));

        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(alg));
        kb.setCryptographicLength(new CryptographicLength(length));
        ManagedObject managedObject = new SymmetricKey(kb);
        batch.setManagedObject(managedObject);

        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(keyAttributes);
        batch.addTemplateAttributeStructure(tas);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to revoke an object.An object is
     * revoked when its compromised, lost or theft.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key to be revoked
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer revoke(Authentication authentication, String keyuid) throws ConnectException, KMIPDecoderException {
        // A null or empty id is rejected before any shared field changes.
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  Revoke");
        //Set batch operation code
        batch.setOperation(EnumOperation.REVOKE);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        // Every revoke sends the same reason code 4 and the same fixed text. Callers cannot pass
        // their own reason.
        Attribute revocationReason = new RevocationReason(EnumRevocationReasonCode.AFFILIATION_CHANGED, new KMIPTextString("Affiliation Changed!"));
        batch.addAttribute(uidAttribute);
        batch.addAttribute(revocationReason);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to operation on a Managed Cryptographic Object.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key to be operated on
     *
     * @param oper the operation to be carried out
     *
     * @param tag TagName, see EnumTag
     *
     * @return KMIPContainer
     *
     */
    private synchronized KMIPContainer keyOper(Authentication authentication, String keyuid, int oper, int tag) throws ConnectException, KMIPDecoderException {
        // This is the request shape used by activate, archive, destroy, getAttributeList, reKey
        // without an offset, and recover: the operation code plus one identifier. oper drives both
        // the log line and the code that is sent.
        if (keyuid == null || "".equals(keyuid)) {
            throw new KMIPDecoderException("keyId can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  " + new EnumOperation(oper).getValueString());

        //Set batch operation code
        batch.setOperation(oper);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation is used to register secret data.
     *
     * @param authentication
     *
     * @param keyMaterial registered secret data, Base64 encoded
     *
     * @param keyAttributes a list of attributes
     *
     * @param cryptographicParameters cryptographic parameters
     *
     * @return KMIPContainer
     *
     */
    @Override
    public synchronized KMIPContainer registerSecretData(Authentication authentication, String keyMaterial,
            ArrayList<Attribute> keyAttributes, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        // Only null and "" are rejected. A longer string is not checked further before decoding.
        if (keyMaterial == null || "".equals(keyMaterial)) {
            throw new KMIPDecoderException("keyMaterial can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  register SecretData");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.SECRET_DATA));
        //Set managed objects
        KeyMaterial km = new KeyMaterial(new KMIPByteString(Base64.decodeBase64(keyMaterial)));
        KeyValue kv = new KeyValue(km);
        KeyBlock kb = new KeyBlock(kv);

        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.OPAQUE));
        // Object type 7 pairs with the SecretData managed object. Secret data type 1 is fixed for
        // every call.
        ManagedObject managedObject = new SecretData(kb, new EnumSecretDataType(EnumSecretDataType.PASSWORD));
        batch.setManagedObject(managedObject);
        //process optional CryptographicParameters
        if (cryptographicParameters != null) {
            // The parameters are appended to the caller's keyAttributes list, not to a copy.
            keyAttributes.add(cryptographicParameters);
        }
        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(keyAttributes);
        batch.addTemplateAttributeStructure(tas);
        //process request
        response = stub.processRequest(container);

        return response;
    }

    /*
     * This operation is used to register a certificate.
     *
     * @param authentication
     *
     * @param certString registered certificate string
     *
     * @param certType certificate type, see EnumCertificateType
     *
     * @param certAttributes a list of certification attributes
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer registerCertificate(Authentication authentication, String certString, int certType, ArrayList<Attribute> certAttributes) throws ConnectException, KMIPDecoderException {
        // Only null and "" are rejected.
        if (certString == null || "".equals(certString)) {
            throw new KMIPDecoderException("certString can not be empty");
        }
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation =  register Certificate");
        //Set batch operation code
        batch.setOperation(EnumOperation.REGISTER);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.CERTIFICATE));
        //Set managed objects
        ManagedObject managedObject = new Certificate(new KMIPByteString(certString), new EnumCertificateType(certType));
        batch.setManagedObject(managedObject);
        //process certificate attributes
        TemplateAttributeStructure tas = new TemplateAttribute();
        tas.setAttributes(certAttributes);
        batch.addTemplateAttributeStructure(tas);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to encrypt data.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key
     *
     * @param data text data
     *
     * @param cryptographicParameters
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer encrypt(Authentication authentication, String keyuid, String data, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation = Encrypt");
        //Set batch operation code
        batch.setOperation(EnumOperation.ENCRYPT);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        // Unlike get and revoke, there is no empty-identifier check here. The same holds for
        // decrypt, sign and signVerify.
        batch.addAttribute(uidAttribute);
        //process cryptographicParameters attribute
        if (cryptographicParameters != null) {
            batch.addAttribute(cryptographicParameters);
        }

        // The text is converted to bytes by KMIPByteString, and the server sees those bytes.
        Data dataValue = new Data(new KMIPByteString(data));
        batch.setData(dataValue);
        //process request
        response = stub.processRequest(container);
        return response;

    }

    /*
     * This operation requests the server to decrypt data.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the key
     *
     * @param encryptedData encrypted data
     *
     * @param cryptographicParameters
     *
     * @return KMIPContainer
     *
     *
     */
    @Override
    public synchronized KMIPContainer decrypt(Authentication authentication, String keyuid, String encryptedData, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation = decrypt");
        //Set batch operation code
        batch.setOperation(EnumOperation.DECRYPT);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);
        if (cryptographicParameters != null) {
            batch.addAttribute(cryptographicParameters);
        }
        // The ciphertext is passed as a string and converted by KMIPByteString, the same way as
        // encrypt's input.
        Data dataValue = new Data(new KMIPByteString(encryptedData));
        batch.setData(dataValue);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * This operation requests the server to sign data.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the signing key
     *
     * @param data text data
     *
     * @param cryptographicParameters
     *
     * @return KMIPContainer
     */
    @Override
    public synchronized KMIPContainer sign(Authentication authentication, String keyuid, String data, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation = Sign");
        //Set batch operation code
        batch.setOperation(EnumOperation.SIGN);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);
        //process cryptographicParameters attribute
        if (cryptographicParameters != null) {
            batch.addAttribute(cryptographicParameters);
        }
        // The data is carried in the Data field, not as an attribute, the same as encrypt.
        Data dataValue = new Data(new KMIPByteString(data));

        batch.setData(dataValue);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * This operation requests the server to verify a signature over data.
     *
     * @param authentication
     *
     * @param keyuid the unique identifier of the verification key
     *
     * @param data text data
     *
     * @param signaturedata
     *
     * @param cryptographicParameters
     *
     * @return KMIPContainer
     */
    @Override
    public synchronized KMIPContainer signVerify(Authentication authentication, String keyuid, String data, String signaturedata, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation = Sign Verify");
        //Set batch operation code
        batch.setOperation(EnumOperation.SIGNATURE_VERIFY);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(keyuid));
        batch.addAttribute(uidAttribute);
        //process cryptographicParameters attribute
        if (cryptographicParameters != null) {
            batch.addAttribute(cryptographicParameters);
        }
        Data dataValue = new Data(new KMIPByteString(data));
        batch.setData(dataValue);
        // The signature goes in its own field next to the data. Both strings are converted by
        // KMIPByteString.
        SignatureData signatureDataValue = new SignatureData(new KMIPByteString(signaturedata));
        batch.setSignatureData(signatureDataValue);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * This operation requests the server to check a object's validation (e.g.
     * times to use). This can be used prior to performing the actual operation.
     *
     * @param authentication
     *
     * @param uid the unique identifier of object
     *
     * @param usageLimitsCount Number of usage a object to check
     *
     * @return KMIPContainer
     */
    @Override
    public synchronized KMIPContainer check(Authentication authentication, String uid, int usageLimitsCount) throws ConnectException, KMIPDecoderException {
        //create KMIP request container
        container = new KMIPContainer();
        //create a batch for container   
        batch = new KMIPBatch();
        //add batch into container
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //Set batch operation code
        batch.setOperation(EnumOperation.CHECK);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(uid));
        batch.addAttribute(uidAttribute);
        //process UsageLimits
        UsageLimits ul = new UsageLimits();
        // The int count widens to a long integer without loss. Here the unit is set to 1, but
        // getUsageAllocation sends no unit.
        ul.setUsageLimitsCount(new KMIPLongInteger(usageLimitsCount));
        ul.setUsageLimitsUnit(new EnumType(1));
        batch.addAttribute(ul);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * This operation allocates additional limits to a object. This can be used
     * prior to performing the actual operation.
     *
     * @param authentication
     *
     * @param uid the unique identifier of object
     *
     * @param usageLimitsCount Number of usage a object to check
     *
     * @return KMIPContainer
     */
    @Override
    public synchronized KMIPContainer getUsageAllocation(Authentication authentication, String uid, int usageLimitsCount) throws ConnectException, KMIPDecoderException {
        //create KMIP request container
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //Set batch operation code
        batch.setOperation(EnumOperation.GET_USAGE_ALLOCATION);
        //process required unique identifier attribute
        Attribute uidAttribute = new UniqueIdentifier(new KMIPTextString(uid));
        batch.addAttribute(uidAttribute);
        //process UsageLimits
        UsageLimits ul = new UsageLimits();
        // Only the count is sent. No usage-limits unit is set, unlike check.
        ul.setUsageLimitsCount(new KMIPLongInteger(usageLimitsCount));
        batch.addAttribute(ul);
        //process request
        response = stub.processRequest(container);
        return response;
    }

    /**
     * Derives a key with object type 2. keyUid and derivationData are optional and left out when
     * null.
     */
    @Override
    public synchronized KMIPContainer deriveKey(Authentication authentication, String keyUid, String derivationData, int derivationMethod, ArrayList<Attribute> keyAttributes, CryptographicParameters cryptographicParameters) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }

        logger.info("Operation =  Derive Key");
        //Set batch operation code
        batch.setOperation(EnumOperation.DERIVE_KEY);
        //add ObjectType attribute
        batch.addAttribute(new ObjectType(EnumObjectType.SYMMETRIC_KEY));

        if (keyUid != null) {
            batch.addAttribute(new UniqueIdentifier(new KMIPTextString(keyUid)));
        }

        batch.addAttribute(new DerivationMethod(derivationMethod));
        // add the derivation parameters
        DerivationParameters derivationParameters = new DerivationParameters();
        // The parameters are set even when null. Only derivationData has a null check.
        derivationParameters.setCryptographicParameters(cryptographicParameters);
        if (derivationData != null) {
            derivationParameters.setDerivationData(new KMIPByteString(derivationData));
        }
        batch.setDerivationParameters(derivationParameters);
        //add template attributes
        if (keyAttributes.size() != 0) {
            TemplateAttributeStructure tas = new TemplateAttribute();
            tas.setAttributes(keyAttributes);
            batch.addTemplateAttributeStructure(tas);
        }
        //process request
        response = stub.processRequest(container);
        return response;
    }

    @Override
    public synchronized KMIPContainer locateMysqlKey(Authentication authentication) throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();
        //set authentication
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        logger.info("Operation = Locate");
        //Set batch operation code
        batch.setOperation(EnumOperation.LOCATE);
        // The search matches both conditions: Xkeyready equal to "true" and State 2.
        batch.addAttribute(new Xkeyready(new KMIPTextString("true")));
        batch.addAttribute(new State(EnumState.ACTIVE));
        //process request
        response = stub.processRequest(container);
        return response;
    }

    @Override
    public synchronized KMIPContainer getCertCode(Authentication authentication, String certSn) throws ConnectException, KMIPDecoderException {
        //create KMIP request container
        container = new KMIPContainer();
        // This request has two batch items. The batch field is left as it was, and only the local
        // batches are used.
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //----------------locate by certificate serial number--------------------
        KMIPBatch batch1 = new KMIPBatch();
        container.addBatch(batch1);
        batch1.setOperation(EnumOperation.LOCATE);
        // Each item gets its own random id, a 36-character UUID string such as 8-4-4-4-12 hex
        // groups, so the replies can be matched to their items.
        batch1.setUniqueBatchItemID(new KMIPByteString(UUID.randomUUID().toString()));
        KMIPType name = new KMIPTextString(certSn);
        batch1.addAttribute(new Name(name, EnumNameType.UNINTERPRETED_TEXT_STRING));
        //-----------get object group----------------------------------
        KMIPBatch batch2 = new KMIPBatch();
        container.addBatch(batch2);
        batch2.setOperation(EnumOperation.GET_ATTRIBUTES);
        batch2.setUniqueBatchItemID(new KMIPByteString(UUID.randomUUID().toString()));
        // No identifier is added here. This item relies on the server applying it to the object
        // the Locate item found, so the two items must stay in this order.
        Attribute objectGroup = new ObjectGroup();
        batch2.addAttribute(objectGroup);
        // Called after both addBatch calls so the count covers both items. Calling it earlier
        // would count only the first.
        container.calculateBatchCount();
        response = stub.processRequest(container);
        return response;
    }

    @Override
    public synchronized KMIPContainer getCertBySn(Authentication authentication, String certSn) throws ConnectException, KMIPDecoderException {
        //create KMIP request container
        container = new KMIPContainer();
        // This has the same two-item shape as getCertCode, but the second item is a Get instead of
        // GetAttributes.
        if (authentication != null) {
            container.setAuthentication(authentication);
        }
        //----------------locate by certificate serial number--------------------
        KMIPBatch batch1 = new KMIPBatch();
        container.addBatch(batch1);
        batch1.setOperation(EnumOperation.LOCATE);
        batch1.setUniqueBatchItemID(new KMIPByteString(UUID.randomUUID().toString()));
        KMIPType name = new KMIPTextString(certSn);
        batch1.addAttribute(new Name(name, EnumNameType.UNINTERPRETED_TEXT_STRING));
        //-----------get located object----------------------------------
        KMIPBatch batch2 = new KMIPBatch();
        container.addBatch(batch2);
        // No identifier is added here, so the Get depends on the Locate item before it. The order
        // must stay Locate, then Get.
        batch2.setOperation(EnumOperation.GET);
        batch2.setUniqueBatchItemID(new KMIPByteString(UUID.randomUUID().toString()));
        // Called after both addBatch calls so the count covers both items.
        container.calculateBatchCount();
        response = stub.processRequest(container);
        return response;
    }

    /*
     * This operation requests the server to return the KMIP versions.
     *
     *
     */
    @Override
    public synchronized KMIPContainer discoverVersions() throws ConnectException, KMIPDecoderException {
        //create KMIP request container  
        container = new KMIPContainer();
        //create a batch for container
        batch = new KMIPBatch();
        //add batch into container 
        container.addBatch(batch);
        //calculate batch count
        container.calculateBatchCount();

        // No authentication and no attributes are sent, only the operation code 30.
        logger.info("Operation =  DiscoverVersions");
        //Set batch operation code
        batch.setOperation(EnumOperation.DISCOVER_VERSIONS);

        //process request
        response = stub.processRequest(container);
        return response;
    }
}
