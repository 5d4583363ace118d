/*
 * Converts between ints, BigIntegers and big-endian byte arrays, and adds or strips block padding
 * laid out as 00, type byte, padding, 00, data. pad and unpad agree on this layout, and for type 0
 * unpad reads back the zero count that pad stores in byte 2. Padding errors are logged, after
 * which pad throws and unpad returns null.
 */
package com.rentetia.tsa.api.share;

import com.rentetia.tsa.api.debug.Log;
import org.bouncycastle.util.encoders.Base64;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

public final class DataTypeChange {
	/** 
	 * @param lenBytes lenBytes的长度不能够超过sizeof(int) 
	 */  
	public static int ByteArraytoint(byte[] lenBytes) {
		int rv = 0;
		int i = 0;
		int len = lenBytes.length;
		for (i = 0; i < len; i++) {
			// Adding 256 and taking the remainder mod 256 maps a signed byte to 0..255, so {0x01,
			// 0x02} gives 1*256 + 2 = 258. An empty array gives 0.
			rv = rv * 256 + ((lenBytes[i] + 256) % 256);
		}
		return rv;
	}
	
	public static byte[] inttoByteArray(int x){
		byte []rv;

		if(x <= Integer.MAX_VALUE){
			Integer xo1 = new Integer(x);
			Integer xo2 = new Integer(x/256);
			Integer xo3 = new Integer(x/256/256);
			Integer xo4 = new Integer(x/256/256/256);

			rv = new byte[4];
			// byteValue keeps the low 8 bits of each quotient, so 258 becomes 00 00 01 02 with the
			// high byte first.
			rv[0] = xo4.byteValue();
			rv[1] = xo3.byteValue();
			rv[2] = xo2.byteValue();
			rv[3] = xo1.byteValue();
		}else{
			rv = null;
		}
		return rv;
	}

    /**
     * Gives one byte for 1..127, 81 nn for 128..255 and 82 hi lo from 256 up; for example, 300
     * gives 82 01 2C. Zero and negative values give null. From 65536 up, x/256 keeps only its low
     * byte.
     */
    public static byte[] inttoByteArrayEx(int x){
		byte []rv;
		
		if(x >= 256){
			Integer xo1 = new Integer(x);
			Integer xo = new Integer(x/256);
			rv = new byte[3];
            rv[0] = (byte) 0x82;
			rv[1] = xo.byteValue();
			rv[2] = xo1.byteValue();
		}else if(x >= 128){
			Integer xo = new Integer(x);
			rv = new byte[2];
            rv[0] = (byte) 0x81;
			rv[1] = xo.byteValue();
		}else if(x > 0){
			Integer xo = new Integer(x);
			rv = new byte[1];
			rv[0] = xo.byteValue();
		}else{
			rv = null;
		}
		return rv;
	}
	/**
	 * toByteArray may add a leading 00 sign byte, and that byte is dropped only when the value
	 * would not fit otherwise. The result is right-aligned with zero fill. Example: 255 is 00 FF,
	 * so length 1 gives FF and length 4 gives 00 00 00 FF.
	 */
	public static byte[] BigIntegerToByteArray(BigInteger x,int resultByteLen) {
		byte[] x_bytes = x.toByteArray();
		int x_len = x_bytes.length;
		int x_off = 0;
		if (x_len <= 0) {
			throw new IllegalArgumentException("BigInteger too small.");
		}
		if (x_bytes.length > resultByteLen) {
			x_off = x_bytes[0] == 0 ? 1 : 0;
			x_len -= x_off;
		}
		if (x_len > resultByteLen) {
			throw new IllegalArgumentException("BigInteger too large.");
		}
		byte[] res_bytes = new byte[resultByteLen];
		int res_off = resultByteLen - x_len;
		System.arraycopy(x_bytes, x_off, res_bytes, res_off, x_len);
		return res_bytes;
	}
	
	/** 
	 * padding like PKCS#1,the padding type is specified by type 
	 * @param type 0:00,1:FF,2:random 
	 */  
	public static byte[] pad(int type, byte[] input,int modulusLen) throws BadPaddingException {
		// For any non-negative length k equals modulusLen, for example (128*8+7)/8 = 128. The k -
		// 11 limit guarantees at least 8 padding bytes.
		int k = (modulusLen * 8 + 7) / 8;
		byte[] ed = new byte[k];
		if (input.length > k - 11) {
			Log.LOG_ERROR("---------->> pad => inputDataLen Err input.length="+input.length);
			throw new BadPaddingException("Data too long for this modulus!");
		}
		
		// Example: k = 128 with 20 input bytes gives padLen 105. The padding fills indices 2..106,
		// the separator sits at 107 and the data at 108..127.
		int padLen = k - 3 - input.length;
		ed[2 + padLen] = (byte) (0);
		ed[0] = (byte) (0);
		switch (type) {
		case 0:
			ed[1] = (byte) (0);
			// Byte 2 is itself one of the padding bytes, so the zero run after it holds padLen - 1
			// bytes.
			ed[2] = (byte) (padLen-1);
			for (int i = 3; i < 2 + padLen; i++) {
				ed[i] = (byte) (0);
			}
			break;
		case 1:
			ed[1] = (byte) (1);
			for (int i = 2; i < 2 + padLen; i++) {
				ed[i] = (byte) (0xFF);
			}
			break;
		case 2:
			ed[1] = (byte) (2);
			byte[] b = new byte[1];
			SecureRandom sr = new SecureRandom();
			for (int i = 2; i < 2 + padLen; i++) {
				b[0] = (byte) (0);
				// A byte is redrawn until it is nonzero, so the separator is the first 00 after
				// the type byte. unpad's type 2 scan relies on this.
				while (b[0] == 0) {
					sr.nextBytes(b);
				}
				ed[i] = b[0];
			}
			break;
		default:
			Log.LOG_ERROR("---------->> pad => input Type Err  type="+type);
			throw new BadPaddingException("Wrong block type when padding!");
		}
		System.arraycopy(input, 0, ed, padLen + 3, input.length);
		return ed;
	}

	/** 
	 * unpadding like PKCS#1,the padding type is specified by type 
	 * @param type 0:00,1:FF,2:random 
	 */  
	public static byte[] unpad(int type, byte[] input,int modulusLen) {
		byte[] output;
		int bt = input[1];
		int outOffset = 0;
		int n = 1;
		// The first switch only checks that the type byte fits the requested type, and type 0
		// accepts 00 or 01. The second switch parses by the byte actually found.
		switch (type) {
		case 0:
			if (input[1] != (byte) 0x00 && input[1] != (byte) 0x01) {
				return null;
			} 
			break;
		case 1:
			if (input[1] != (byte) 0x01) {
				return null;
			} 
			break;
		case 2:
			if (input[1] != (byte) 0x02) {
				return null;
			} 
			break;
		default:
			Log.LOG_ERROR("---------->> unpad => input Type Err  type="+type);
			return null;
		}
		n++;
		
		// 处理填充方式
		switch (bt) {
		case 0:
			// pad puts the count of the zero bytes after it in input[2], so the 00 separator sits at
			// input[2] + 3. The count is read unsigned: a 256-byte block holds up to 252.
			n = (input[2] & 0xFF) + 3;
			if( n > modulusLen - 1 || input[n] != 0 ) {
				Log.LOG_ERROR("---------->> unpad =>00 input Daga Err");
				return null;
			}
			break;
		case 1:
			for (; n < modulusLen-1 && input[n] == (byte) (0xff); n++) {
			}

			if (input[n] != (byte) (0)) {
				Log.LOG_ERROR("---------->> unpad =>01 input Daga Err");
				return null;
			}
			// This test reduces to n < 10. The separator must be at index 10 or later, which means
			// at least 8 padding bytes.
			if ((modulusLen - n) + 10 > modulusLen) {
				Log.LOG_ERROR("---------->> unpad =>01 input Daga Err");
				return null;
			}
			break;
		case 2:
			for (; n < modulusLen-1&& input[n] != (byte) (0); n++) {
			}
			
			if (input[n] != (byte) (0)) {
				Log.LOG_ERROR("---------->> unpad =>02 input Daga Err");
				return null;
			}
			if ((modulusLen - n) + 10 > modulusLen) {
				Log.LOG_ERROR("---------->> unpad =>02 input Len Err modulusLen="+ modulusLen +" padLen="+n);
				return null;
			}
			break;
		default:
			Log.LOG_ERROR("---------->> unpad =>input Daga Err bt="+bt);
			return null;
		}
		
		n++;
		output = new byte[input.length - n];
		System.arraycopy(input, n, output, outOffset, output.length);

		return output;
	}
	
	public static void printBas64(String head,byte[] inputData){
		if(inputData==null){
			return ;
		}
		System.out.println(head + ":");
		System.out.println(new String(Base64.encode(inputData)));
	}
}
