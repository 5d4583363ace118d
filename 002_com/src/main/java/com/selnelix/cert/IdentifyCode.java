/*
 * ASN.1 CHOICE for an identity number: the constructor wraps the value in an implicit context tag
 * whose number equals the content type, and toASN1Primitive returns that tagged object.
 */
package com.selnelix.cert;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

public class IdentifyCode extends ASN1Object implements ASN1Choice{

	public static final int CONTENT_TYPE_RECARDNUM = 0;
	public static final int CONTENT_TYPE_MILICARDNUM = 1; 
	public static final int CONTENT_TYPE_PASSNUM = 2;
	
	int contentType;
	ASN1TaggedObject contents;
	
	public IdentifyCode(int type,String value){
		this.contentType = type;
		// Types 0 and 2 encode as PrintableString and type 1 as UTF8String; a type outside 0 to 2
		// leaves contents null, so toASN1Primitive returns null.
		switch(type){
			case CONTENT_TYPE_RECARDNUM : contents = new DERTaggedObject(false,CONTENT_TYPE_RECARDNUM,new DERPrintableString(value));break;
			case CONTENT_TYPE_MILICARDNUM : contents = new DERTaggedObject(false,CONTENT_TYPE_MILICARDNUM,new DERUTF8String(value));break;
			case CONTENT_TYPE_PASSNUM : contents = new DERTaggedObject(false,CONTENT_TYPE_PASSNUM,new DERPrintableString(value));break;
		}
	}
	
	/**
	 * Only casts: null returns null and any object that is not an IdentifyCode throws, so encoded
	 * bytes or primitives are not parsed.
	 */
	public static IdentifyCode getInstance(Object obj){
		if(obj!=null&&!(obj instanceof IdentifyCode)){
			throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
		}else{
			return (IdentifyCode)obj;
		}
	}
	
	/**
	 * The explicit flag is not consulted.
	 */
	public static IdentifyCode getInstance(ASN1TaggedObject obj,boolean explicit){
		return getInstance(obj.getObject());
	}
	
	@Override
	public ASN1Primitive toASN1Primitive() {
		return contents;
	}

	
	
}
