/*
 * Decodes a fixed-layout license record from a ByteBuffer into raw byte-array fields and their
 * decoded values, and can re-serialise the raw arrays. getStr reads the fields in declaration
 * order and fills both each raw array and its decoded twin, so the buffer's position must be at
 * the record's first byte. The numbers are stored little-endian and are reversed before big-endian
 * decoding. The times are epoch seconds that are rendered as yyyy-MM-dd in the default time zone.
 * Text fields pass through data, which drops NUL characters. A single shared instance is created
 * lazily by getInstance.
 */
package com.selnelix.cert.provider.sinocipher;

import com.selnelix.cert.BitOperator;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import lombok.Data;
import org.bouncycastle.util.Arrays;

@Data
public class LicenseSoftInfo {
    /**
     * 版本号
     */
    public byte[] version  = new byte[4];
    public Integer versionInt;

    /**
     * 应用类型
     */
    public byte[] serverType = new byte[32];
    public String serverTypeStr;

    /**
     * 认证数量
     */
    public byte[] userCount = new byte[4];
    public Integer userCountInt;

    /**
     * 线程数量
     */
    public byte[] threadCount  = new byte[4];
    public Integer threadCountInt;

    /**
     * 开始时间, 时间都为整型
     */
    public byte[] tStart = new byte[8];
    public Long tStartLong;
    public String tStartStr;
    public boolean isNeverValid = false;

    /**
     * 截至时间
     */
    public byte[]  tEnd = new byte[8];
    public Long tEndLong;
    public String tEndStr;

    /**
     * 用户描述
     */
    public byte[] userDesc = new byte[64];
    public String userDescStr;

    /**
     * 预留数据1,ucReserved1字段的长度
     */
    public byte[] iReserved1 = new byte[4];
    public Integer iReserved1Int;

    /**
     * 预留数据2,ucReserved2字段的长度
     */
    public byte[] iReserved2   = new byte[4];
    public Integer iReserved2Int;

    /**
     * 预留字段1，用于扩展
     */
    public byte[] ucReserved1 = new byte[32];
    public String ucReserved1Str;

    /**
     * 预留字段2，用于扩展
     */
    public byte[]  ucReserved2 = new byte[32];
    public String ucReserved2Str;

    /**
     * Created on the first getInstance call. Every later caller gets the same object, so each
     * getStr call overwrites the fields that earlier callers see.
     */
    private static LicenseSoftInfo Instance;
    public static LicenseSoftInfo getInstance(){
        if (Instance == null){
            Instance = new LicenseSoftInfo();
        }
        return Instance;
    }
    /**
     * Reads 132 bytes of fixed fields, then two variable-length reserved fields whose byte counts
     * come from iReserved1Int and iReserved2Int. If either count exceeds 32, the matching get
     * throws IndexOutOfBoundsException. If the buffer has too few bytes left,
     * BufferUnderflowException is thrown.
     */
    public void getStr(ByteBuffer pucLicenseInfo) throws Exception {
        BitOperator bitOperator = new BitOperator();

        // 版本号
        pucLicenseInfo.get(version, 0, version.length);
        // Reversal turns the little-endian bytes into the big-endian order that getInt expects.
        // For example, the bytes 01 00 00 00 give versionInt 1.
        versionInt = ByteBuffer.wrap(Arrays.reverse(version)).getInt();

        // 应用类型
        pucLicenseInfo.get(serverType, 0, serverType.length);
        // new String uses the platform default charset. data then removes the NUL padding that
        // fills the rest of the 32 bytes.
        serverTypeStr = data(new String(serverType));

        //认证数量
        pucLicenseInfo.get(userCount, 0, userCount.length);
        userCountInt = ByteBuffer.wrap(Arrays.reverse(userCount)).getInt();

        //线程数量
        pucLicenseInfo.get(threadCount, 0, threadCount.length);
        threadCountInt = ByteBuffer.wrap(Arrays.reverse(threadCount)).getInt();

        //开始时间, 时间都为整型
        pucLicenseInfo.get(tStart, 0, tStart.length);
        // Same reversal as for the ints, applied to 8 bytes. The result is a count of seconds, not
        // milliseconds.
        tStartLong = bitOperator.bytes2Long(Arrays.reverse(tStart));
        Date date = new Date();
        // Seconds are multiplied by 1000 because Date takes milliseconds. For example, 1654531200
        // becomes 1654531200000.
        date.setTime(tStartLong*1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        tStartStr = formatter.format(date);

        //截至时间
        pucLicenseInfo.get(tEnd, 0, tEnd.length);
        tEndLong = bitOperator.bytes2Long(Arrays.reverse(tEnd));
        // The Date and formatter objects are reused for the end time, so these steps must stay
        // after tStartStr is computed.
        date.setTime(tEndLong*1000);
        tEndStr = formatter.format(date);
        // 开始与截至时间相同且非零时标记为无效
        isNeverValid = Objects.equals(tStartLong, tEndLong) && tStartLong != 0L && tEndLong != 0L;

        //用户描述
        pucLicenseInfo.get(userDesc, 0, userDesc.length);
        userDescStr = data(new String(userDesc));

        //预留数据1,ucReserved1字段的长度
        pucLicenseInfo.get(iReserved1, 0, iReserved1.length);
        iReserved1Int = ByteBuffer.wrap(Arrays.reverse(iReserved1)).getInt();

        //预留数据2,ucReserved2字段的长度
        pucLicenseInfo.get(iReserved2, 0, iReserved2.length);
        iReserved2Int = ByteBuffer.wrap(Arrays.reverse(iReserved2)).getInt();

        //预留字段1，用于扩展
        pucLicenseInfo.get(ucReserved1, 0, iReserved1Int);
        ucReserved1Str = data(new String(ucReserved1));

        //预留字段2，用于扩展
        pucLicenseInfo.get(ucReserved2, 0, iReserved2Int);
        ucReserved2Str = data(new String(ucReserved2));
    }

    /**
     * Emits the full fixed-size arrays, not the counted lengths, followed by 12 zero bytes. That
     * gives 132 + 32 + 32 + 12 = 208 bytes.
     */
    public byte[] toArray(){
        BitOperator operator = new BitOperator();
        byte[] concatAll = operator.concatAll(version, serverType, userCount, threadCount, tStart, tEnd, userDesc, iReserved1, iReserved2, ucReserved1, ucReserved2, new byte[12]);
        return concatAll;
    }

    /**
     * Keeps every character except code 0, wherever it appears. For example, "abc\0\0" becomes
     * "abc" and "\0\0" becomes "".
     */
    public String data(String s){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.toCharArray()[i];
            if (c!=0){
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return "LicenseSoftInfo{" +
                "version=" + java.util.Arrays.toString(version) +
                ", versionInt=" + versionInt +
                ", serverType=" + java.util.Arrays.toString(serverType) +
                ", serverTypeStr='" + serverTypeStr + '\'' +
                ", userCount=" + java.util.Arrays.toString(userCount) +
                ", userCountInt=" + userCountInt +
                ", threadCount=" + java.util.Arrays.toString(threadCount) +
                ", threadCountInt=" + threadCountInt +
                ", tStart=" + java.util.Arrays.toString(tStart) +
                ", tStartLong=" + tStartLong +
                ", tStartStr='" + tStartStr + '\'' +
                ", tEnd=" + java.util.Arrays.toString(tEnd) +
                ", tEndLong=" + tEndLong +
                ", tEndStr='" + tEndStr + '\'' +
                ", userDesc=" + java.util.Arrays.toString(userDesc) +
                ", userDescStr='" + userDescStr + '\'' +
                ", iReserved1=" + java.util.Arrays.toString(iReserved1) +
                ", iReserved1Int=" + iReserved1Int +
                ", iReserved2=" + java.util.Arrays.toString(iReserved2) +
                ", iReserved2Int=" + iReserved2Int +
                ", ucReserved1=" + java.util.Arrays.toString(ucReserved1) +
                ", ucReserved1Str='" + ucReserved1Str + '\'' +
                ", ucReserved2=" + java.util.Arrays.toString(ucReserved2) +
                ", ucReserved2Str='" + ucReserved2Str + '\'' +
                '}';
    }

    /**
     * Prints the yyyy-MM-dd form of one fixed epoch-seconds value, using the same
     * seconds-to-milliseconds step as getStr.
     */
    public static void main(String[] args) {

        //时间戳转换为日期
        Date date = new Date(1654531200L * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);
        System.out.println(dateString);

    }
}
