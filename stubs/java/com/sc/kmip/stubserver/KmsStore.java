/*
 * Stand-in for the KMS server (the KMIP key server that com.sc.kmip.client.KMSClient talks to):
 * its object store and operations. Written from what KMSClient sends; it is not the vendor's
 * server. Keys, key pairs, signatures and ciphertexts are computed for real with BouncyCastle.
 *
 * Objects: symmetric keys (AES, SM4), public and private keys (SM2, EC P-256, RSA; X.509
 * SubjectPublicKeyInfo and PKCS#8, key format types 5 and 4), certificates (X.509 DER), secret
 * data. Each has attributes (Name, Link, Object Group, Usage Limits, vendor x-... attributes and
 * whatever the client sends), a state (Pre-Active, Active, Deactivated, Compromised, Destroyed)
 * and an archive flag. Encrypt and Sign need an Active key; Decrypt and Signature Verify also
 * take Deactivated and Compromised keys. Symmetric encryption defaults to ECB with PKCS#5
 * padding; with CBC a random IV is generated and the IV is sent in front of the ciphertext
 * (Decrypt reads it from there). A batch item without a Unique Identifier uses the ID placeholder
 * the item before it set (the located, created, registered or fetched object).
 */
package com.sc.kmip.stubserver;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;

import com.sc.kmip.attributes.*;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumBlockCipherMode;
import com.sc.kmip.kmipenum.EnumCertificateType;
import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.kmipenum.EnumDerivationMethod;
import com.sc.kmip.kmipenum.EnumHashingAlgorithm;
import com.sc.kmip.kmipenum.EnumKeyFormatType;
import com.sc.kmip.kmipenum.EnumLinkType;
import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.kmipenum.EnumPaddingMethod;
import com.sc.kmip.kmipenum.EnumResultReason;
import com.sc.kmip.kmipenum.EnumSecretDataType;
import com.sc.kmip.kmipenum.EnumState;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.kmipenum.EnumValidityIndicator;
import com.sc.kmip.kmipenum.EnumWrappingMethod;
import com.sc.kmip.objects.EncryptionKeyInformation;
import com.sc.kmip.objects.KeyMaterial;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.Data;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.base.KeyValue;
import com.sc.kmip.objects.base.KeyWrappingData;
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.SignatureData;
import com.sc.kmip.objects.base.TemplateAttributeStructure;
import com.sc.kmip.objects.managed.Certificate;
import com.sc.kmip.objects.managed.ManagedObject;
import com.sc.kmip.objects.managed.SecretData;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.operationparameters.DerivationParameters;
import com.sc.kmip.operationparameters.ProtocolVersion;
import com.sc.kmip.operationparameters.ValidityIndicator;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPInteger;
import com.sc.kmip.types.KMIPLongInteger;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.types.KMIPType;

/**
 * Serves KMIP requests from an in-memory map of objects. process, synchronized on the store, hands
 * each batch item to operate in order and passes the ID placeholder each item returns on to the
 * next; a Fail, GeneralSecurityException or RuntimeException turns the item into a failed one
 * (Result Status 1 with its reason) and clears the placeholder. Objects sit in a LinkedHashMap by
 * identifier, so Locate lists matches in storage order and passes the first on as placeholder.
 * view merges the Obj fields for type, state, algorithm and length with the stored attributes, and
 * usable gates key use on archive flag, material, type and state.
 */
public class KmsStore {

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static final int SYMMETRIC = 2, PUBLIC = 3, PRIVATE = 4, CERTIFICATE = 1, SECRET = 7;
    /** Attributes only the server sets. */
    private static final List<String> SERVER_SET = Arrays.asList("Unique Identifier", "Object Type", "State",
            "Cryptographic Algorithm", "Cryptographic Length", "Initial Date", "Last Change Date", "Activation Date",
            "Deactivation Date", "Destroy Date", "Compromise Date", "Archive Date");
    /** Attributes that may have several instances. */
    private static final List<String> MULTI = Arrays.asList("Name", "Link", "Object Group",
            "Application Specific Information", "Cryptographic Parameters");
    private static final ECParameterSpec SM2_CURVE = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    /** A managed object with its attributes. */
    static final class Obj {
        final String uid = UUID.randomUUID().toString();
        final int type;
        byte[] material;
        int format, alg, length, subType = 1;
        int state = EnumState.PRE_ACTIVE;
        boolean archived;
        final List<Attribute> attrs = new ArrayList<>();

        Obj(int type) {
            this.type = type;
        }
    }

    /** A failed operation: its KMIP Result Reason and message. */
    static final class Fail extends Exception {
        final int reason;

        Fail(int reason, String message) {
            super(message);
            this.reason = reason;
        }
    }

    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Answers every batch item of a request in order. */
    public synchronized KMIPContainer process(KMIPContainer request) {
        KMIPContainer response = new KMIPContainer();
        response.setProtocolVersion(request.getProtocolVersionMajor(), request.getProtocolVersionMinor());
        String placeholder = null;
        for (KMIPBatch in : request.getBatches()) {
            KMIPBatch out = new KMIPBatch();
            int op = in.getOperation() == null ? 0 : in.getOperation().getValue();
            try {
                out.setOperation(op);
                placeholder = operate(op, in, out, placeholder);
                out.setResultStatus(0);
            } catch (Fail f) {
                out = failure(op, f.reason, f.getMessage());
                placeholder = null;
            } catch (GeneralSecurityException e) {
                out = failure(op, EnumResultReason.CRYPTOGRAPHIC_FAILURE, String.valueOf(e));
                placeholder = null;
            } catch (RuntimeException e) {
                out = failure(op, EnumResultReason.GENERAL_FAILURE, String.valueOf(e));
                placeholder = null;
            }
            out.setUniqueBatchItemID(in.getUniqueBatchItemID());
            response.addBatch(out);
        }
        response.calculateBatchCount();
        return response;
    }

    /** A response of one failed item (also for a message that could not be decoded). */
    static KMIPBatch failure(int op, int reason, String message) {
        KMIPBatch out = new KMIPBatch();
        out.setOperation(op);
        out.setResultStatus(1);
        out.setResultReason(reason);
        out.setResultMessage(new KMIPTextString(message));
        return out;
    }

    private String operate(int op, KMIPBatch in, KMIPBatch out, String placeholder) throws Fail, GeneralSecurityException {
        long now = System.currentTimeMillis() / 1000;
        Obj o;
        switch (op) {
            case EnumOperation.CREATE:
                ObjectType type = in.getAttribute(ObjectType.class);
                if (type != null && type.getObjectType() != SYMMETRIC) {
                    throw new Fail(EnumResultReason.INVALID_FIELD, "Create makes symmetric keys, not object type " + type.getObjectType());
                }
                o = symmetric(template(in, 0), new byte[0]);
                add(o, in.getAttribute(CryptographicParameters.class));
                return created(out, o);
            case EnumOperation.CREATE_KEY_PAIR:
                return createKeyPair(in, out);
            case EnumOperation.REGISTER:
                return created(out, register(in));
            case EnumOperation.RE_KEY:
                return created(out, reKey(find(in, placeholder), in.getAttribute(com.sc.kmip.operationparameters.Offset.class), now));
            case EnumOperation.DERIVE_KEY:
                return created(out, derive(find(in, placeholder), in));
            case EnumOperation.LOCATE:
                return locate(in, out);
            case EnumOperation.DISCOVER_VERSIONS:
                for (int minor = 2; minor >= 0; minor--) {
                    out.addAttribute(new ProtocolVersion(1, minor));
                }
                return placeholder;
            default:
                break;
        }
        o = find(in, placeholder);
        out.addAttribute(uid(o));
        switch (op) {
            case EnumOperation.CHECK:
            case EnumOperation.GET_USAGE_ALLOCATION:
                usage(o, in.getAttribute(UsageLimits.class), op == EnumOperation.GET_USAGE_ALLOCATION);
                break;
            case EnumOperation.GET:
                get(o, in, out);
                break;
            case EnumOperation.GET_ATTRIBUTES:
                List<String> names = new ArrayList<>();
                for (Attribute a : in.getAttributes()) {
                    if (!(a instanceof UniqueIdentifier)) {
                        names.add(a.getAttributeName());
                    }
                }
                for (Attribute a : view(o)) {
                    if (!(a instanceof UniqueIdentifier) && (names.isEmpty() || names.contains(a.getAttributeName()))) {
                        out.addAttribute(a);
                    }
                }
                break;
            case EnumOperation.GET_ATTRIBUTE_LIST:
                List<String> seen = new ArrayList<>();
                for (Attribute a : view(o)) {
                    if (!seen.contains(a.getAttributeName())) {
                        seen.add(a.getAttributeName());
                        Attribute nameOnly = Attribute.forName(a.getAttributeName());
                        out.addAttribute(nameOnly != null ? nameOnly
                                : new Attribute(a.getAttributeName(), EnumTag.ATTRIBUTE_VALUE, EnumType.TEXT_STRING));
                    }
                }
                break;
            case EnumOperation.ADD_ATTRIBUTE:
            case EnumOperation.MODIFY_ATTRIBUTE:
            case EnumOperation.DELETE_ATTRIBUTE:
                out.addAttribute(changeAttribute(op, o, argument(in)));
                set(o, new LastChangeDate(now));
                break;
            case EnumOperation.ACTIVATE:
                state(o, o.state == EnumState.PRE_ACTIVE, "activate", EnumState.ACTIVE, new ActivationDate(now));
                break;
            case EnumOperation.REVOKE:
                RevocationReason reason = in.getAttribute(RevocationReason.class);
                int code = reason == null ? 0 : ((KMIPInteger) reason.getValues()[0]).getValue();
                boolean compromised = code == 1 || code == 2;
                state(o, o.state <= EnumState.COMPROMISED, "revoke", compromised ? EnumState.COMPROMISED : EnumState.DEACTIVATED,
                        compromised ? new CompromiseDate(now) : new DeactivationDate(now));
                if (reason != null) {
                    set(o, reason);
                }
                break;
            case EnumOperation.DESTROY:
                if (o.state == EnumState.ACTIVE) {
                    throw new Fail(EnumResultReason.PERMISSION_DENIED, "object " + o.uid + " is active; revoke it first");
                }
                state(o, o.state < EnumState.DESTROYED, "destroy",
                        o.state == EnumState.COMPROMISED ? EnumState.DESTROYED_COMPROMISED : EnumState.DESTROYED, new DestroyDate(now));
                o.material = null;
                break;
            case EnumOperation.ARCHIVE:
                o.archived = true;
                set(o, new ArchiveDate(now));
                break;
            case EnumOperation.RECOVER:
                o.archived = false;
                break;
            case EnumOperation.ENCRYPT:
            case EnumOperation.DECRYPT:
                out.setData(new Data(new KMIPByteString(crypt(o, params(in, o), data(in), op == EnumOperation.ENCRYPT))));
                break;
            case EnumOperation.SIGN:
                usable(o, true, PRIVATE);
                Signature signer = Signature.getInstance(signatureAlgorithm(o.alg, params(in, o)), "BC");
                signer.initSign(privateKey(o));
                signer.update(data(in));
                out.setSignatureData(new SignatureData(new KMIPByteString(signer.sign())));
                break;
            case EnumOperation.SIGNATURE_VERIFY:
                out.addAttribute(new ValidityIndicator(verify(o, in) ? EnumValidityIndicator.VALID : EnumValidityIndicator.INVALID));
                break;
            default:
                throw new Fail(EnumResultReason.OPERATION_NOT_SUPPORTED, "operation " + op + " is not supported");
        }
        return o.uid;
    }

    // ---------------------------------------------------------------- objects

    private String created(KMIPBatch out, Obj o) {
        out.addAttribute(new ObjectType(o.type));
        out.addAttribute(uid(o));
        return o.uid;
    }

    private Obj store(Obj o, List<Attribute> attributes) throws Fail {
        set(o, new InitialDate(System.currentTimeMillis() / 1000));
        for (Attribute a : attributes) {
            if (a instanceof CryptographicAlgorithm || a instanceof CryptographicLength) {
                continue;
            }
            if (SERVER_SET.contains(a.getAttributeName())) {
                throw new Fail(EnumResultReason.PERMISSION_DENIED, a.getAttributeName() + " is set by the server");
            }
            add(o, a);
        }
        objects.put(o.uid, o);
        return o;
    }

    /** A new symmetric key from the template's algorithm and length; material null means random. */
    private Obj symmetric(List<Attribute> template, byte[] material) throws Fail {
        Obj o = new Obj(SYMMETRIC);
        o.alg = number(template, "Cryptographic Algorithm", 0);
        o.length = number(template, "Cryptographic Length", material.length > 0 ? material.length * 8 : 0);
        boolean aes = o.alg == EnumCryptographicAlgorithm.AES && (o.length == 128 || o.length == 192 || o.length == 256);
        if (!aes && !(o.alg == EnumCryptographicAlgorithm.SM4 && o.length == 128)
                || material.length > 0 && material.length * 8 != o.length) {
            throw new Fail(EnumResultReason.INVALID_FIELD, "unsupported symmetric key: algorithm " + o.alg + ", length " + o.length
                    + (material.length > 0 ? ", " + material.length + " bytes" : ""));
        }
        o.format = EnumKeyFormatType.RAW;
        o.material = material.length > 0 ? material : random(o.length / 8);
        return store(o, template);
    }

    private String createKeyPair(KMIPBatch in, KMIPBatch out) throws Fail, GeneralSecurityException {
        List<Attribute> common = template(in, EnumTag.COMMON_TEMPLATE_ATTRIBUTE);
        List<Attribute> priv = template(in, EnumTag.PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
        List<Attribute> pub = template(in, EnumTag.PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
        List<Attribute> all = new ArrayList<>(common);
        all.addAll(priv);
        int alg = number(all, "Cryptographic Algorithm", 0);
        int length = number(all, "Cryptographic Length", alg == EnumCryptographicAlgorithm.RSA ? 2048 : 256);
        KeyPairGenerator kpg;
        if (alg == EnumCryptographicAlgorithm.RSA && length >= 1024) {
            kpg = KeyPairGenerator.getInstance("RSA", "BC");
            kpg.initialize(length, random);
        } else if (isEc(alg) && length == 256) {
            kpg = KeyPairGenerator.getInstance("EC", "BC");
            kpg.initialize(new ECGenParameterSpec(alg == EnumCryptographicAlgorithm.SM2 ? "sm2p256v1" : "secp256r1"), random);
        } else {
            throw new Fail(EnumResultReason.INVALID_FIELD, "unsupported key pair: algorithm " + alg + ", length " + length);
        }
        KeyPair kp = kpg.generateKeyPair();
        Obj privateKey = keyObject(PRIVATE, alg, length, kp.getPrivate().getEncoded());
        Obj publicKey = keyObject(PUBLIC, alg, length, kp.getPublic().getEncoded());
        store(privateKey, common);
        store(publicKey, common);
        for (Attribute a : priv) {
            add(privateKey, a);
        }
        for (Attribute a : pub) {
            add(publicKey, a);
        }
        add(privateKey, link(EnumLinkType.PUBLIC_KEY_LINK, publicKey));
        add(publicKey, link(EnumLinkType.PRIVATE_KEY_LINK, privateKey));
        out.addAttribute(new PrivateKeyUniqueIdentifier(privateKey.uid));
        out.addAttribute(new PublicKeyUniqueIdentifier(publicKey.uid));
        return privateKey.uid;
    }

    private static Obj keyObject(int type, int alg, int length, byte[] material) {
        Obj o = new Obj(type);
        o.alg = alg;
        o.length = length;
        o.format = type == PRIVATE ? EnumKeyFormatType.PKCS_8 : EnumKeyFormatType.X_509;
        o.material = material;
        return o;
    }

    private Obj register(KMIPBatch in) throws Fail {
        ObjectType type = in.getAttribute(ObjectType.class);
        ManagedObject mo = in.getManagedObject();
        if (type == null || mo == null) {
            throw new Fail(EnumResultReason.MISSING_DATA, "Register needs an object type and a managed object");
        }
        List<Attribute> template = template(in, 0);
        Obj o = new Obj(type.getObjectType());
        if (mo instanceof Certificate) {
            o.material = ((Certificate) mo).getCertificateValue().getValue();
            o.subType = ((Certificate) mo).getCertificateType() == null ? 1 : ((Certificate) mo).getCertificateType().getValue();
            if (certificate(o) == null) {
                throw new Fail(EnumResultReason.INVALID_FIELD, "the certificate value is no X.509 certificate");
            }
        } else {
            KeyBlock kb = mo.getKeyBlock();
            if (o.type == SYMMETRIC) {
                template.add(kb.getCryptographicAlgorithm());
                template.add(kb.getCryptographicLength());
                return symmetric(template, kb.getKeyValue().getKeyMaterial().getKeyMaterialByteString().getValue());
            }
            o.material = kb.getKeyValue().getKeyMaterial().getKeyMaterialByteString().getValue();
            o.format = kb.getKeyFormatType() == null ? EnumKeyFormatType.OPAQUE : kb.getKeyFormatType().getValue();
            o.alg = kb.getCryptographicAlgorithm() == null ? 0 : number(kb.getCryptographicAlgorithm());
            o.length = kb.getCryptographicLength() == null ? 0 : number(kb.getCryptographicLength());
            if (mo instanceof SecretData && ((SecretData) mo).getSecretDataType() != null) {
                o.subType = ((SecretData) mo).getSecretDataType().getValue();
            }
        }
        store(o, template);
        // a public key registered with a link to its private key: link the private key back
        for (Attribute a : o.attrs) {
            Obj other = a instanceof Link && number(a) == EnumLinkType.PRIVATE_KEY_LINK ? objects.get(text(a, 1)) : null;
            if (other != null) {
                add(other, link(EnumLinkType.PUBLIC_KEY_LINK, o));
            }
        }
        return o;
    }

    private Obj reKey(Obj old, Attribute offset, long now) throws Fail {
        usable(old, false, SYMMETRIC);
        List<Attribute> template = new ArrayList<>();
        template.add(new CryptographicAlgorithm(old.alg));
        template.add(new CryptographicLength(old.length));
        for (Attribute a : new ArrayList<>(old.attrs)) {
            if (a instanceof Name) {
                old.attrs.remove(a);
            }
            if (!(a instanceof Link) && !SERVER_SET.contains(a.getAttributeName()) && !(a instanceof RevocationReason)) {
                template.add(a);
            }
        }
        Obj replacement = symmetric(template, new byte[0]);
        long start = now + (offset == null ? 0 : number(offset));
        if (start <= now) {
            replacement.state = EnumState.ACTIVE;
        }
        set(replacement, new ActivationDate(start));
        add(old, link(EnumLinkType.REPLACEMENT_OBJECT_LINK, replacement));
        add(replacement, link(EnumLinkType.REPLACED_OBJECT_LINK, old));
        return replacement;
    }

    private Obj derive(Obj base, KMIPBatch in) throws Fail, GeneralSecurityException {
        usable(base, true, SYMMETRIC, SECRET);
        DerivationMethod method = in.getAttribute(DerivationMethod.class);
        DerivationParameters dp = in.getDerivationParameters();
        byte[] data = dp == null || dp.getDerivationData() == null ? new byte[0] : dp.getDerivationData().getValue();
        int hash = field(dp == null ? null : dp.getCryptographicParameters(), EnumTag.HASHING_ALGORITHM,
                base.alg == EnumCryptographicAlgorithm.SM4 ? EnumHashingAlgorithm.SM3 : EnumHashingAlgorithm.SHA_256);
        List<Attribute> template = template(in, 0);
        int alg = number(template, "Cryptographic Algorithm", base.alg);
        int length = number(template, "Cryptographic Length", base.length);
        byte[] derived;
        switch (method == null ? 0 : number(method)) {
            case EnumDerivationMethod.HASH:
                java.security.MessageDigest md = java.security.MessageDigest.getInstance(hashName(hash), "BC");
                md.update(base.material);
                derived = md.digest(data);
                break;
            case EnumDerivationMethod.HMAC:
                Mac mac = Mac.getInstance("HMAC" + hashName(hash).replace("-", ""), "BC");
                mac.init(new SecretKeySpec(base.material, "HMAC"));
                derived = mac.doFinal(data);
                break;
            case EnumDerivationMethod.ENCRYPT:
                Cipher c = Cipher.getInstance(cipherName(base) + "/ECB/NoPadding", "BC");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(base.material, cipherName(base)));
                derived = c.doFinal(data);
                break;
            default:
                throw new Fail(EnumResultReason.FEATURE_NOT_SUPPORTED, "derivation method " + (method == null ? "missing" : number(method)));
        }
        if (derived.length * 8 < length) {
            throw new Fail(EnumResultReason.CRYPTOGRAPHIC_FAILURE, "derivation gives " + derived.length * 8 + " bits, " + length + " asked");
        }
        template.removeIf(a -> a instanceof CryptographicAlgorithm || a instanceof CryptographicLength);
        template.add(new CryptographicAlgorithm(alg));
        template.add(new CryptographicLength(length));
        Obj o = symmetric(template, Arrays.copyOf(derived, length / 8));
        add(o, link(EnumLinkType.DERIVATION_BASE_OBJECT_LINK, base));
        add(base, link(EnumLinkType.DERIVED_KEY_LINK, o));
        return o;
    }

    private String locate(KMIPBatch in, KMIPBatch out) {
        String first = null;
        for (Obj o : objects.values()) {
            boolean all = true;
            for (Attribute filter : in.getAttributes()) {
                all &= matches(o, filter);
            }
            if (all) {
                out.addAttribute(uid(o));
                first = first == null ? o.uid : first;
            }
        }
        return first;
    }

    /** Whether the object has an instance of the filter attribute with the filter's set fields. */
    private boolean matches(Obj o, Attribute filter) {
        if (filter instanceof Name && o.type == CERTIFICATE && o.material != null) {
            X509Certificate cert = certificate(o);
            String wanted = text(filter, 0);
            BigInteger sn = cert == null ? null : cert.getSerialNumber();
            if (sn != null && (wanted.equalsIgnoreCase(sn.toString(16)) || wanted.equals(sn.toString()))) {
                return true;
            }
        }
        for (Attribute a : view(o)) {
            if (a.getAttributeName().equals(filter.getAttributeName()) && sameFields(a, filter)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameFields(Attribute a, Attribute filter) {
        KMIPType[] want = filter.getValues();
        for (int i = 0; i < want.length; i++) {
            if (want[i] != null && (i >= a.getValues().length || a.getValues()[i] == null
                    || !a.getValues()[i].getValueString().equals(want[i].getValueString()))) {
                return false;
            }
        }
        return true;
    }

    private void get(Obj o, KMIPBatch in, KMIPBatch out) throws Fail, GeneralSecurityException {
        usable(o, false);
        out.getAttributes().add(0, new ObjectType(o.type));
        KeyWrappingSpecification kws = in.getKeyWrappingSpecification();
        if (kws != null) {
            for (KMIPTextString n : kws.getNames()) {
                Attribute named = Attribute.forName(n.getValueString());
                String name = named == null ? n.getValueString() : named.getAttributeName();
                for (Attribute a : view(o)) {
                    if (a.getAttributeName().equalsIgnoreCase(name)) {
                        out.addAttribute(a);
                    }
                }
            }
        }
        if (o.type == CERTIFICATE) {
            out.setManagedObject(new Certificate(new KMIPByteString(o.material), new EnumCertificateType(o.subType)));
            return;
        }
        byte[] material = o.material;
        KeyWrappingData wrapping = null;
        EncryptionKeyInformation eki = kws == null ? null : kws.getEncryptionKeyInformation();
        String wrapId = eki == null || eki.getUniqueIdentifier() == null ? "" : text(eki.getUniqueIdentifier(), 0);
        PublicKeyUniqueIdentifier pkui = in.getAttribute(PublicKeyUniqueIdentifier.class);
        if (wrapId.isEmpty() && pkui != null) {
            wrapId = text(pkui, 0);
        }
        if (eki != null && (eki.getWrappingKey() != null || !wrapId.isEmpty())) {
            if (kws.getWrappingMethod() != null && kws.getWrappingMethod().getValue() != EnumWrappingMethod.ENCRYPT) {
                throw new Fail(EnumResultReason.FEATURE_NOT_SUPPORTED, "only wrapping method Encrypt is supported");
            }
            Obj wrapKey;
            if (eki.getWrappingKey() != null) {
                wrapKey = new Obj(SYMMETRIC);
                wrapKey.alg = field(eki.getCryptographicParameters(), EnumTag.CRYPTOGRAPHIC_ALGORITHM, EnumCryptographicAlgorithm.SM4);
                wrapKey.material = eki.getWrappingKey().getValue();
                wrapKey.state = EnumState.ACTIVE;
            } else {
                wrapKey = find(wrapId);
            }
            material = crypt(wrapKey, eki.getCryptographicParameters(), material, true);
            wrapping = new KeyWrappingData(new EnumWrappingMethod(EnumWrappingMethod.ENCRYPT),
                    new EncryptionKeyInformation(eki.getCryptographicParameters(),
                            wrapId.isEmpty() ? null : new UniqueIdentifier(new KMIPTextString(wrapId))));
        }
        KeyBlock kb = new KeyBlock(new KeyValue(new KeyMaterial(new KMIPByteString(material))));
        kb.setKeyFormatType(new EnumKeyFormatType(o.format));
        if (o.alg != 0) {
            kb.setCryptographicAlgorithm(new CryptographicAlgorithm(o.alg));
        }
        if (o.length != 0) {
            kb.setCryptographicLength(new CryptographicLength(o.length));
        }
        kb.setKeyWrappingData(wrapping);
        out.setManagedObject(o.type == SYMMETRIC ? new SymmetricKey(kb)
                : o.type == PRIVATE ? new com.sc.kmip.objects.managed.PrivateKey(kb)
                : o.type == PUBLIC ? new com.sc.kmip.objects.managed.PublicKey(kb)
                : new SecretData(kb, new EnumSecretDataType(o.subType)));
    }

    /** Check (allocate false) or Get Usage Allocation: the count asked must fit in what is left. */
    private void usage(Obj o, UsageLimits asked, boolean allocate) throws Fail {
        usable(o, true);
        UsageLimits limits = (UsageLimits) first(o, "Usage Limits");
        if (limits == null || asked == null || asked.getValues()[1] == null) {
            return;
        }
        long want = ((KMIPLongInteger) asked.getValues()[1]).getValue();
        long left = ((KMIPLongInteger) limits.getValues()[1]).getValue();
        if (want > left) {
            throw new Fail(EnumResultReason.PERMISSION_DENIED, "usage limits exceeded: " + want + " asked, " + left + " left");
        }
        if (allocate) {
            limits.setUsageLimitsCount(new KMIPLongInteger(left - want));
        }
    }

    private Attribute changeAttribute(int op, Obj o, Attribute arg) throws Fail {
        String name = arg.getAttributeName();
        if (SERVER_SET.contains(name)) {
            throw new Fail(EnumResultReason.PERMISSION_DENIED, name + " is set by the server");
        }
        List<Attribute> same = new ArrayList<>();
        for (Attribute a : o.attrs) {
            if (a.getAttributeName().equals(name)) {
                same.add(a);
            }
        }
        int index = arg.getAttributeIndex() == null ? 0 : arg.getAttributeIndex().getValue();
        if (op == EnumOperation.ADD_ATTRIBUTE) {
            if (!same.isEmpty() && !MULTI.contains(name)) {
                throw new Fail(EnumResultReason.ILLEGAL_OPERATION, name + " is already set; modify it");
            }
            add(o, arg);
            return arg;
        }
        Attribute target = null;
        for (Attribute a : same) {
            if (arg.hasValue() && op == EnumOperation.DELETE_ATTRIBUTE ? sameFields(a, arg) : same.indexOf(a) == index) {
                target = a;
                break;
            }
        }
        if (target == null) {
            throw new Fail(EnumResultReason.ITEM_NOT_FOUND, "object " + o.uid + " has no " + name + " #" + index);
        }
        int at = o.attrs.indexOf(target);
        o.attrs.remove(at);
        if (op == EnumOperation.MODIFY_ATTRIBUTE) {
            o.attrs.add(at, limits(arg));
            return arg;
        }
        return target;
    }

    private void state(Obj o, boolean allowed, String what, int state, Attribute date) throws Fail {
        if (!allowed) {
            throw new Fail(EnumResultReason.ILLEGAL_OPERATION, "cannot " + what + " object " + o.uid + " in state " + o.state);
        }
        o.state = state;
        set(o, date);
    }

    // ---------------------------------------------------------------- cryptography

    private byte[] crypt(Obj key, CryptographicParameters cp, byte[] data, boolean encrypt) throws Fail, GeneralSecurityException {
        if (key.type == SYMMETRIC) {
            usable(key, encrypt, SYMMETRIC);
            String alg = cipherName(key);
            int mode = field(cp, EnumTag.BLOCK_CIPHER_MODE, EnumBlockCipherMode.ECB);
            if (mode != EnumBlockCipherMode.ECB && mode != EnumBlockCipherMode.CBC) {
                throw new Fail(EnumResultReason.FEATURE_NOT_SUPPORTED, "block cipher mode " + mode);
            }
            boolean none = field(cp, EnumTag.PADDING_METHOD, EnumPaddingMethod.PKCS5) == EnumPaddingMethod.NONE;
            Cipher c = Cipher.getInstance(alg + (mode == EnumBlockCipherMode.CBC ? "/CBC/" : "/ECB/")
                    + (none ? "NoPadding" : "PKCS5Padding"), "BC");
            SecretKeySpec k = new SecretKeySpec(key.material, alg);
            if (mode == EnumBlockCipherMode.ECB) {
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k);
                return c.doFinal(data);
            }
            byte[] iv = encrypt ? random(16) : Arrays.copyOf(data, 16);
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
            if (!encrypt) {
                return c.doFinal(data, 16, data.length - 16);
            }
            byte[] body = c.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        }
        java.security.Key k;
        if (encrypt) {
            usable(key, true, PUBLIC, CERTIFICATE);
            k = publicKey(key);
        } else {
            usable(key, false, PRIVATE);
            k = privateKey(key);
        }
        boolean oaep = field(cp, EnumTag.PADDING_METHOD, EnumPaddingMethod.PKCS1_V1_5) == EnumPaddingMethod.OAEP;
        Cipher c = Cipher.getInstance(k.getAlgorithm().equals("RSA") ? (oaep ? "RSA/NONE/OAEPPadding" : "RSA/NONE/PKCS1Padding")
                : isSm2(k) ? "SM2" : "ECIES", "BC");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k, random);
        return c.doFinal(data);
    }

    private boolean verify(Obj o, KMIPBatch in) throws Fail, GeneralSecurityException {
        if (o.type == PRIVATE) {
            o = find(text(linked(o, EnumLinkType.PUBLIC_KEY_LINK), 1));
        }
        usable(o, false, PUBLIC, CERTIFICATE);
        if (in.getSignatureData() == null) {
            throw new Fail(EnumResultReason.MISSING_DATA, "no signature data");
        }
        PublicKey k = publicKey(o);
        Signature verifier = Signature.getInstance(signatureAlgorithm(isSm2(k) ? EnumCryptographicAlgorithm.SM2
                : k.getAlgorithm().equals("RSA") ? EnumCryptographicAlgorithm.RSA : EnumCryptographicAlgorithm.EC, params(in, o)), "BC");
        verifier.initVerify(k);
        verifier.update(data(in));
        try {
            return verifier.verify(in.getSignatureData().getValue().getValue());
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    private static String signatureAlgorithm(int alg, CryptographicParameters cp) {
        if (alg == EnumCryptographicAlgorithm.SM2) {
            return "SM3withSM2";
        }
        String hash = hashName(field(cp, EnumTag.HASHING_ALGORITHM, EnumHashingAlgorithm.SHA_256)).replace("-", "");
        if (alg == EnumCryptographicAlgorithm.RSA) {
            return hash + (field(cp, EnumTag.PADDING_METHOD, 0) == EnumPaddingMethod.PSS ? "withRSAandMGF1" : "withRSA");
        }
        return hash + "withECDSA";
    }

    private static String hashName(int hash) {
        switch (hash) {
            case EnumHashingAlgorithm.MD5: return "MD5";
            case EnumHashingAlgorithm.SHA_1: return "SHA-1";
            case EnumHashingAlgorithm.SHA_224: return "SHA-224";
            case EnumHashingAlgorithm.SHA_384: return "SHA-384";
            case EnumHashingAlgorithm.SHA_512: return "SHA-512";
            case EnumHashingAlgorithm.SM3: return "SM3";
            default: return "SHA-256";
        }
    }

    private static String cipherName(Obj key) throws Fail {
        if (key.alg == EnumCryptographicAlgorithm.SM4 || key.alg == EnumCryptographicAlgorithm.AES) {
            return key.alg == EnumCryptographicAlgorithm.SM4 ? "SM4" : "AES";
        }
        throw new Fail(EnumResultReason.INVALID_FIELD, "no block cipher for algorithm " + key.alg);
    }

    private static boolean isEc(int alg) {
        return alg == EnumCryptographicAlgorithm.SM2 || alg == EnumCryptographicAlgorithm.EC || alg == EnumCryptographicAlgorithm.ECDSA;
    }

    private static boolean isSm2(java.security.Key k) {
        return k instanceof ECKey && ((ECKey) k).getParameters() != null && ((ECKey) k).getParameters().getCurve().equals(SM2_CURVE.getCurve());
    }

    private PublicKey publicKey(Obj o) throws Fail, GeneralSecurityException {
        if (o.type == CERTIFICATE) {
            return certificate(o).getPublicKey();
        }
        return KeyFactory.getInstance(isEc(o.alg) ? "EC" : "RSA", "BC").generatePublic(new X509EncodedKeySpec(o.material));
    }

    private PrivateKey privateKey(Obj o) throws GeneralSecurityException {
        return KeyFactory.getInstance(isEc(o.alg) ? "EC" : "RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(o.material));
    }

    private static X509Certificate certificate(Obj o) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(o.material));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The object the item names by Unique Identifier, else the ID placeholder's object. */
    private Obj find(KMIPBatch in, String placeholder) throws Fail {
        String id = in.getUniqueIdentifier();
        if (id == null && placeholder == null) {
            throw new Fail(EnumResultReason.ITEM_NOT_FOUND, "no unique identifier and no ID placeholder");
        }
        return find(id == null ? placeholder : id);
    }

    private Obj find(String id) throws Fail {
        Obj o = objects.get(id);
        if (o == null) {
            throw new Fail(EnumResultReason.ITEM_NOT_FOUND, "no object " + id);
        }
        return o;
    }

    /** Fails unless the object holds key material of the given types in a state that allows the use. */
    private static void usable(Obj o, boolean protect, int... types) throws Fail {
        if (o.archived) {
            throw new Fail(EnumResultReason.OBJECT_ARCHIVED, "object " + o.uid + " is archived");
        }
        if (o.material == null) {
            throw new Fail(EnumResultReason.PERMISSION_DENIED, "object " + o.uid + " is destroyed");
        }
        if (types.length > 0 && Arrays.stream(types).noneMatch(t -> t == o.type)) {
            throw new Fail(EnumResultReason.ILLEGAL_OPERATION, "object " + o.uid + " is of type " + o.type);
        }
        if (types.length > 0 && o.type != CERTIFICATE && (o.state == EnumState.PRE_ACTIVE || protect && o.state != EnumState.ACTIVE)) {
            throw new Fail(EnumResultReason.PERMISSION_DENIED, "object " + o.uid + " is not active (state " + o.state + ")");
        }
    }

    /** The attributes of the object as the client sees them. */
    private List<Attribute> view(Obj o) {
        List<Attribute> all = new ArrayList<>();
        all.add(uid(o));
        all.add(new ObjectType(o.type));
        all.add(new State(o.state));
        if (o.alg != 0) {
            all.add(new CryptographicAlgorithm(o.alg));
        }
        if (o.length != 0) {
            all.add(new CryptographicLength(o.length));
        }
        all.addAll(o.attrs);
        return all;
    }

    /** The attributes of the item's template structures (0: every structure). */
    private static List<Attribute> template(KMIPBatch in, int tag) {
        List<Attribute> list = new ArrayList<>();
        for (TemplateAttributeStructure tas : in.getTemplateAttributeStructures()) {
            if (tag == 0 || tas.getTag() == tag) {
                list.addAll(tas.getNames());
                list.addAll(tas.getAttributes());
            }
        }
        return list;
    }

    /** The attribute an attribute operation works on (the first that is not the identifier). */
    private static Attribute argument(KMIPBatch in) throws Fail {
        for (Attribute a : in.getAttributes()) {
            if (!(a instanceof UniqueIdentifier)) {
                return a;
            }
        }
        throw new Fail(EnumResultReason.MISSING_DATA, "no attribute given");
    }

    private static CryptographicParameters params(KMIPBatch in, Obj o) {
        CryptographicParameters cp = in.getAttribute(CryptographicParameters.class);
        return cp != null ? cp : (CryptographicParameters) first(o, "Cryptographic Parameters");
    }

    private static byte[] data(KMIPBatch in) throws Fail {
        if (in.getData() == null) {
            throw new Fail(EnumResultReason.MISSING_DATA, "no data");
        }
        return in.getData().getValue().getValue();
    }

    private void add(Obj o, Attribute a) {
        if (a != null) {
            o.attrs.add(limits(a));
        }
    }

    /** Usage Limits given with a total only start with the whole total left. */
    private static Attribute limits(Attribute a) {
        if (a instanceof UsageLimits && a.getValues()[1] == null && a.getValues()[0] != null) {
            ((UsageLimits) a).setUsageLimitsCount((KMIPLongInteger) a.getValues()[0]);
        }
        return a;
    }

    /** Sets a single-instance attribute. */
    private static void set(Obj o, Attribute a) {
        o.attrs.removeIf(x -> x.getAttributeName().equals(a.getAttributeName()));
        o.attrs.add(a);
    }

    private static Attribute first(Obj o, String name) {
        for (Attribute a : o.attrs) {
            if (a.getAttributeName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static Attribute linked(Obj o, int linkType) throws Fail {
        for (Attribute a : o.attrs) {
            if (a instanceof Link && number(a) == linkType) {
                return a;
            }
        }
        throw new Fail(EnumResultReason.ITEM_NOT_FOUND, "object " + o.uid + " has no link of type " + linkType);
    }

    private static Link link(int type, Obj to) {
        return new Link(type, new KMIPTextString(to.uid));
    }

    private static UniqueIdentifier uid(Obj o) {
        return new UniqueIdentifier(new KMIPTextString(o.uid));
    }

    private static int number(Attribute a) {
        return ((KMIPInteger) a.getValues()[0]).getValue();
    }

    private static int number(List<Attribute> list, String name, int otherwise) {
        for (Attribute a : list) {
            if (a != null && a.getAttributeName().equals(name) && a.getValues()[0] instanceof KMIPInteger) {
                return number(a);
            }
        }
        return otherwise;
    }

    private static String text(Attribute a, int field) {
        return a.getValues()[field] == null ? "" : a.getValues()[field].getValueString();
    }

    private static int field(Attribute a, int tag, int otherwise) {
        KMIPType v = a == null ? null : a.getField(tag);
        return v instanceof KMIPInteger ? ((KMIPInteger) v).getValue() : otherwise;
    }

    private byte[] random(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
