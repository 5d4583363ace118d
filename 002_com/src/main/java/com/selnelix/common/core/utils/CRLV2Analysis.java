/*
 * Parses the encoded bytes of an X.509 CRL into a CrlBean of display strings. The bytes go into a
 * Bouncy Castle holder, which is converted to a JCA X509CRL for the version, issuer, update times
 * and signature OID. The CRL number and authority key identifier extensions are read from the
 * holder. The algorithm OID is mapped to names through X509V3CertAnalysis. Fields for absent
 * extensions stay unset.
 */
package com.selnelix.common.core.utils;

import cn.hutool.core.util.HexUtil;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.List;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;

/**
 * @description: 基于v2版本的CRL文件解析
 */
public class CRLV2Analysis {

    /***
     * 获取CRL具体信息
     * @param crl  crl文件byte[]
     * @return
     * @throws IOException
     * @throws CRLException
     */
    public static CrlBean getCRLInfoByCRL(byte[] crl) throws IOException, CRLException {
        //时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Throws IOException when the bytes cannot be parsed as a CRL.
        X509CRLHolder crlHolder = new X509CRLHolder(crl);
        JcaX509CRLConverter jcaX509CRLConverter = new JcaX509CRLConverter();
        // Throws CRLException if the converter cannot build the JCA view.
        X509CRL x509CRL = jcaX509CRLConverter.getCRL(crlHolder);
        CrlBean crlBean = new CrlBean();
        crlBean.setVersion(String.valueOf(x509CRL.getVersion()));
        crlBean.setIssuer(x509CRL.getIssuerDN().toString());
        crlBean.setNextUpdate(sdf.format(x509CRL.getNextUpdate()));
        crlBean.setThisUpdate(sdf.format(x509CRL.getThisUpdate()));
        // alg first holds the signature OID. It is later replaced by the mapped signature name,
        // then by the digest name.
        String alg = x509CRL.getSigAlgOID();
        Extension crlNumber = crlHolder.getExtension(Extension.cRLNumber);
        if (crlNumber != null) {
            // The CRL number is an ASN.1 INTEGER, written out in decimal from its BigInteger
            // value.
            crlBean.setCrlNumber(CRLNumber.getInstance(crlNumber.getParsedValue()).getCRLNumber().toString());
        }
        //获取签名算法
        alg = X509V3CertAnalysis.getAlgEn(alg);
        crlBean.setSignAlogrithm(alg);
        //获取摘要算法
        if (StringUtils.isNotEmpty(alg)) {
            alg = X509V3CertAnalysis.getDigestAlgEn(alg);
            crlBean.setDigestAlogrithm(alg);
        }
        //获取所有的扩展项oid
        List<?> exts = crlHolder.getExtensionOIDs();
        //AuthorityKeyIdentifier在不同的机构中可能是不存在的,根据扩展项确定
        if(exts.contains(Extension.authorityKeyIdentifier)){
            Extension authKey = crlHolder.getExtension(Extension.authorityKeyIdentifier);
            //取keyIdentifier字段作为机构密钥标识，只含颁发者与序列号时不设置
            byte[] octets = AuthorityKeyIdentifier.getInstance(authKey.getParsedValue()).getKeyIdentifier();
            if (octets != null) {
                // Hutool writes lowercase hex, so the bytes 0x0A 0xFF become "0aff".
                crlBean.setAuthorityKeyIdentifier(HexUtil.encodeHexStr(octets));
            }
        }
        return crlBean;
    }

}
