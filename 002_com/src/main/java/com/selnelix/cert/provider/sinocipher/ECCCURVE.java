/*
 * Numbers for the fifteen supported ECC curves, five B, five K and five P curves, in ascending
 * size within each group.
 */
package com.selnelix.cert.provider.sinocipher;

public class ECCCURVE {
	/*
     * ECC算法曲线定义
     */
    public static int ECC_CURVE_B_163 = 0;
    public static int ECC_CURVE_B_233 = 1;
    public static int ECC_CURVE_B_283 = 2;
    public static int ECC_CURVE_B_409 = 3;
    public static int ECC_CURVE_B_571 = 4;
    public static int ECC_CURVE_K_163 = 5;
    public static int ECC_CURVE_K_233 = 6;
    public static int ECC_CURVE_K_283 = 7;
    public static int ECC_CURVE_K_409 = 8;
    public static int ECC_CURVE_K_571 = 9;
    public static int ECC_CURVE_P_192 = 10;
    public static int ECC_CURVE_P_224 = 11;
    public static int ECC_CURVE_P_256 = 12;
    public static int ECC_CURVE_P_384 = 13;
    public static int ECC_CURVE_P_521 = 14;

}
