package com.selnelix.common.core.utils;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields. Every value,
 * dates included, is held as a preformatted string.
 */
@Data
public class CertBean {
    //证书序列号
    private String serialNumber;

    //证书颁发者
    private String issuer;

    //主体 user
    private String subject;

    //证书开始日期
    private String notBefore;

    //证书结束日期
    private String notAfter;

    //证书签名算法
    private String signAlogrithm;

    //摘要算法
    private String digestAlogrithm;

    //证书公钥
    private String publicKey;

    //密钥类型
    private String keyType;

    //密钥用法
    private String keyUsage;

    //增强密钥用法
    private String extendedKeyUsage;

    //CRL分布点
    private String crl;

    //ocsp 地址
    private String ocsp;

    //公钥标识符
    private String subjectKeyIdentifier;

    //机构秘钥标识
    private String authorityKeyIdentifier;

    //CN  通用名称
    private String cn;

    //版本
    private String version;

    //公钥模数
    private String publicKeyNum;

    //指纹信息
    private String fingerPrint;

    //证书策略
    private String certPolicy;

    //基本约束
    private String basicConstraints;

}
