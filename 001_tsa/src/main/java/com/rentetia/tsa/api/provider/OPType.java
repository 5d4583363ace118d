/*
 * Holds three groups of int codes: certificate usages, the M_ operation codes and time-source
 * identifiers. Each usage code is a single bit (1, 2, 4, 8, 0x10), so several can be OR-ed into
 * one value. For example, SIGN | VERIFY = 3 and can be tested bit by bit.
 */
package com.rentetia.tsa.api.provider;

public class OPType {
    
    /*================================================================================*/
    /*                                                                                */
    /*   【CERT_USAGE_SIGN】 - 签名                                                    */
    /*================================================================================*/   
    public final static int  CERT_USAGE_SIGN                        = 0x00000001;
    public final static int  CERT_USAGE_VERIFY                      = 0x00000002;
    public final static int  CERT_USAGE_DEC                         = 0x00000004;
    public final static int  CERT_USAGE_ENC                         = 0x00000008;
    public final static int  CERT_USAGE_TSA                         = 0x00000010;
    
    /**
     * The M_ codes run consecutively from 0 to 0x0B.
     */
    public static final int        M_TSA_Error                      = 0x00000000;
    public static final int        M_TSA_Echo                       = 0x00000001;
    public static final int        M_STF_InitEnvironment            = 0x00000002;
    public static final int        M_STF_ClearEnvironment           = 0x00000003;
    public static final int        M_STF_CreateTSRequest            = 0x00000004;
    public static final int        M_STF_CreateTSResponse           = 0x00000005;
    public static final int        M_STF_VerifyTSValidity           = 0x00000006;
    public static final int        M_STF_GetTSInfo                  = 0x00000007;
    public static final int        M_STF_GetTSDetail                = 0x00000008;
    public static final int        M_STF_CreateTSResponseEx         = 0x00000009;
    // TSA - Time Source.
    public static final int        M_STF_TimeSource                 = 0x0000000A;
    public static final int        M_STF_GetCurTime                 = 0x0000000B;
    

    /**
     * Unlike the usage codes, these values are not all single bits. 22 is 0x16, sharing bits with
     * NTP (2) and LTE (4); 50 shares bit 2 and 100 shares bit 4. So a value here can only be
     * matched whole, not tested bit by bit.
     */
    public static final int     DEF_TSATIMESOURCE_NULL              =   0;
    public static final int     DEF_TSATIMESOURCE_LOCAL             =   1;
    public static final int     DEF_TSATIMESOURCE_NTP               =   2;
    public static final int     DEF_TSATIMESOURCE_LTE               =   4;
    public static final int     DEF_TSATIMESOURCE_BD                =   8;
    public static final int     DEF_TSATIMESOURCE_GPS               =  22;
    public static final int     DEF_TSATIMESOURCE_ATOM              =  50;
    public static final int     DEF_TSATIMESOURCE_BPL_BPM           = 100;

}
