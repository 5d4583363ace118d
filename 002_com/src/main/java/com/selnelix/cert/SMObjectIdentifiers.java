/*
 * Declares a tree of object identifiers rooted at 1.2.156.10197, each built from its parent with
 * branch, which appends the given arcs.
 */
package com.selnelix.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface fields are implicitly public, static and final, so these are shared constants reached
 * as SMObjectIdentifiers.name or by implementing the interface.
 */
public interface SMObjectIdentifiers
{
	final static ASN1ObjectIdentifier sm = new ASN1ObjectIdentifier("1.2.156.10197");
	final static ASN1ObjectIdentifier smsf = sm.branch("1");
	final static ASN1ObjectIdentifier sffz = smsf.branch("100");
	final static ASN1ObjectIdentifier sfsm6 = smsf.branch("101");
	final static ASN1ObjectIdentifier sfsm1 = smsf.branch("102");
	final static ASN1ObjectIdentifier sfssf33 = smsf.branch("103");
	final static ASN1ObjectIdentifier sfsm4 = smsf.branch("104");
	final static ASN1ObjectIdentifier sfsm7 = smsf.branch("105");
	final static ASN1ObjectIdentifier sfsm8 = smsf.branch("106");
	final static ASN1ObjectIdentifier sfxl = smsf.branch("200");
	final static ASN1ObjectIdentifier sfsm5 = smsf.branch("201");
	final static ASN1ObjectIdentifier sfgy = smsf.branch("300");
	final static ASN1ObjectIdentifier sfsm2 = smsf.branch("301");
	/**
	 * Branching nests arcs, so this value is 1.2.156.10197.1.301.1.
	 */
	final static ASN1ObjectIdentifier sm2qm = sfsm2.branch("1");
	final static ASN1ObjectIdentifier sm2jh = sfsm2.branch("2");
	final static ASN1ObjectIdentifier sm2jm = sfsm2.branch("3");
	final static ASN1ObjectIdentifier sfsm9 = smsf.branch("302");
	final static ASN1ObjectIdentifier sm9qm = sfsm9.branch("1");
	final static ASN1ObjectIdentifier sm9jh = sfsm9.branch("2");
	final static ASN1ObjectIdentifier sm9jm = sfsm9.branch("3");
	final static ASN1ObjectIdentifier sfzc = smsf.branch("400");
	final static ASN1ObjectIdentifier sfsm3 = smsf.branch("401");
	/**
	 * The two leaves under sfsm3 are 1.2.156.10197.1.401.1 and 1.2.156.10197.1.401.2.
	 */
	final static ASN1ObjectIdentifier sm3wm = sfsm3.branch("1");
	final static ASN1ObjectIdentifier sm3ym = sfsm3.branch("2");
	final static ASN1ObjectIdentifier sfzh = smsf.branch("500"); //复合算法标识
	/**
	 * These combined identifiers branch from smsf, not from sfzh, so this one is
	 * 1.2.156.10197.1.501, a sibling of the 500 arc.
	 */
	final static ASN1ObjectIdentifier zhsm2sm3 = smsf.branch("501"); //SM2和SM3组合算法标识
	final static ASN1ObjectIdentifier zhsm2sha1 = smsf.branch("502"); //SM2和SHA1组合算法标识
	final static ASN1ObjectIdentifier zhsm2sha256 = smsf.branch("503");  //SM2和SHA256组合算法标识
	final static ASN1ObjectIdentifier zhrsasm3 = smsf.branch("504");  //RSA和SM3组合算法标识
	/**
	 * branch accepts several arcs at once, giving 1.2.156.10197.4.3.
	 */
	final static ASN1ObjectIdentifier smca = sm.branch("4.3");  //密码管理中心密钥协商的协议标识符
	final static ASN1ObjectIdentifier smbz = sm.branch("6");  //密码管理中心相关算法标识
	final static ASN1ObjectIdentifier bzjch = smbz.branch("1"); //密码管理中心的传输数据的语法标识
	final static ASN1ObjectIdentifier jchsf = bzjch.branch("1");
	final static ASN1ObjectIdentifier jchbs = bzjch.branch("2");
	final static ASN1ObjectIdentifier jchms = bzjch.branch("3");
	final static ASN1ObjectIdentifier jchjz = bzjch.branch("4");
	/**
	 * Three levels below smbz, this value is 1.2.156.10197.6.1.4.1.
	 */
	final static ASN1ObjectIdentifier jchjzsy = jchjz.branch("1");
	final static ASN1ObjectIdentifier jchjzyf = jchjz.branch("2");
	final static ASN1ObjectIdentifier bzsb = smbz.branch("2"); //密码管理中心的设备算法标识
	final static ASN1ObjectIdentifier bzfw = smbz.branch("3"); //密码管理中心的服务算法标识
	final static ASN1ObjectIdentifier bzss = smbz.branch("4"); //密码管理中心的实时算法标识
	final static ASN1ObjectIdentifier bzjc = smbz.branch("5"); //密码管理中心的集成算法标识
	/**
	 * Gives 1.2.156.10197.6.6, the last arc under smbz.
	 */
	final static ASN1ObjectIdentifier bzgl = smbz.branch("6");
}
