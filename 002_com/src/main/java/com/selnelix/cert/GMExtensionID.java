/*
 * Holds interned object identifiers for identity-number certificate extensions under one arc, and
 * maps an extension field name to its dotted OID string.
 */
package com.selnelix.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class GMExtensionID {
    public final static ASN1ObjectIdentifier identifyCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1").intern();
    public final static ASN1ObjectIdentifier insuranceNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.2").intern();
    public final static ASN1ObjectIdentifier iCRegistrationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.3").intern();
    public final static ASN1ObjectIdentifier organizationCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.4").intern();
    public final static ASN1ObjectIdentifier taxationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.5").intern();


    /**
     * Three identity-document names share the identifyCode OID, and subjectInfoAccess maps to the
     * PKIX arc. Any other name yields the string "123" rather than null, and a null name throws
     * NullPointerException from the string switch.
     */
    public static String getOIDByName(String name){
        switch(name){
            case "insuranceNumber": return "1.2.156.10260.4.1.2";
            case "residenterCardNumber": return "1.2.156.10260.4.1.1";
            case "passportNumber": return "1.2.156.10260.4.1.1";
            case "militaryOfficerCardNumber": return "1.2.156.10260.4.1.1";
            case "iCRegistrationNumber": return "1.2.156.10260.4.1.3";
            case "organizationCode": return "1.2.156.10260.4.1.4";
            case "taxationNumber": return "1.2.156.10260.4.1.5";
            case "subjectInfoAccess": return "1.3.6.1.5.5.7.1.11";
        }
        return "123";
    }
}
