package com.sc.kmip.container;

import java.util.ArrayList;

import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.kmipenum.EnumResultStatus;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.Data;
import com.sc.kmip.objects.base.KeyWrappingSpecification;
import com.sc.kmip.objects.base.SignatureData;
import com.sc.kmip.objects.base.TemplateAttributeStructure;
import com.sc.kmip.objects.managed.ManagedObject;
import com.sc.kmip.operationparameters.DerivationParameters;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPTextString;

/**
 * One batch item of a request or response: the operation, its optional Unique Batch Item ID, the
 * payload parts and, in a response, the result status, reason and message. The payload is
 * written in this order: attributes (in list order), derivation parameters, template-attribute
 * structures, managed object, key wrapping specification, data, signature data.
 */
public class KMIPBatch {

    private EnumOperation operation;
    private KMIPByteString uniqueBatchItemID;
    private ArrayList<Attribute> attributes = new ArrayList<>();
    private ArrayList<TemplateAttributeStructure> templateAttributeStructures = new ArrayList<>();
    private ManagedObject managedObject;
    private KeyWrappingSpecification keyWrappingSpecification;
    private DerivationParameters derivationParameters;
    private Data data;
    private SignatureData signatureData;
    private EnumResultStatus resultStatus;
    private Integer resultReason;
    private KMIPTextString resultMessage;

    public EnumOperation getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = new EnumOperation(operation);
    }

    public KMIPByteString getUniqueBatchItemID() {
        return uniqueBatchItemID;
    }

    public void setUniqueBatchItemID(KMIPByteString uniqueBatchItemID) {
        this.uniqueBatchItemID = uniqueBatchItemID;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }

    /** The first attribute of this class, or null. */
    public <T extends Attribute> T getAttribute(Class<T> type) {
        for (Attribute a : attributes) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** The text of the first Unique Identifier, or null. */
    public String getUniqueIdentifier() {
        UniqueIdentifier uid = getAttribute(UniqueIdentifier.class);
        return uid == null || uid.getValues()[0] == null ? null : uid.getValues()[0].getValueString();
    }

    public ArrayList<TemplateAttributeStructure> getTemplateAttributeStructures() {
        return templateAttributeStructures;
    }

    public void addTemplateAttributeStructure(TemplateAttributeStructure tas) {
        templateAttributeStructures.add(tas);
    }

    public ManagedObject getManagedObject() {
        return managedObject;
    }

    public void setManagedObject(ManagedObject managedObject) {
        this.managedObject = managedObject;
    }

    public KeyWrappingSpecification getKeyWrappingSpecification() {
        return keyWrappingSpecification;
    }

    public void setKeyWrappingSpecification(KeyWrappingSpecification keyWrappingSpecification) {
        this.keyWrappingSpecification = keyWrappingSpecification;
    }

    public DerivationParameters getDerivationParameters() {
        return derivationParameters;
    }

    public void setDerivationParameters(DerivationParameters derivationParameters) {
        this.derivationParameters = derivationParameters;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public SignatureData getSignatureData() {
        return signatureData;
    }

    public void setSignatureData(SignatureData signatureData) {
        this.signatureData = signatureData;
    }

    /** The Result Status of a response item (null in a request). */
    public EnumResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = new EnumResultStatus(resultStatus);
    }

    /** The Result Reason (see EnumResultReason), or null. */
    public Integer getResultReason() {
        return resultReason;
    }

    public void setResultReason(Integer resultReason) {
        this.resultReason = resultReason;
    }

    public KMIPTextString getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(KMIPTextString resultMessage) {
        this.resultMessage = resultMessage;
    }
}
