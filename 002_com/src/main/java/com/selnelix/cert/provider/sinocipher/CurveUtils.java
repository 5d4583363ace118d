/*
 * Maps the curve numbers defined in ECCCURVE to a byte length and to a curve name. Both switches
 * cover 0 to 14 in the same order, so one number gives a matching length and name.
 */
package com.selnelix.cert.provider.sinocipher;

public class CurveUtils {
	/**
	 * The length is the curve's bit size rounded up to whole bytes: 163 bits gives 21, 571 gives
	 * 72, and 521 (number 14, P-521) gives 66. B and K curves of equal size share a length.
	 */
	public static int getCurveLengthById(int curve) {
        // 曲线编号见ECCCURVE
        switch (curve) {
            case 0:
                return 21;
            case 1:
                return 30;
            case 2:
                return 36;
            case 3:
                return 52;
            case 4:
                return 72;
            case 5:
                return 21;
            case 6:
                return 30;
            case 7:
                return 36;
            case 8:
                return 52;
            case 9:
                return 72;
            case 10:
                return 24;
            case 11:
                return 28;
            case 12:
                return 32;
            case 13:
                return 48;
            case 14:
                return 66;

        }
        // Numbers outside 0 to 14 give 0, which callers must treat as unknown.
        return 0;
    }
    public static String getCurveNameById(int curve) {
        switch (curve) {
            case 0:
                return "B-163";
            case 1:
                return "B-233";
            case 2:
                return "B-283";
            case 3:
                return "B-409";
            case 4:
                return "B-571";
            case 5:
                return "K-163";
            case 6:
                return "K-233";
            case 7:
                return "K-283";
            case 8:
                return "K-409";
            case 9:
                return "K-571";
            case 10:
                return "P-192";
            case 11:
                return "P-224";
            case 12:
                return "P-256";
            case 13:
                return "P-384";
            case 14:
                return "P-521";

        }
        // Unknown numbers give an empty name.
        return "";
    }
}
