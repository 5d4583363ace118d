/*
 * Builds PEM text by wrapping raw DER bytes between "-----BEGIN ...-----" and "-----END ...-----"
 * lines, with the Base64 body broken into 64-character lines and appended to a caller-supplied
 * StringBuffer. The static helpers each create a fresh buffer, write one object and return its
 * text. The marker lines end in "\n", while body lines end in the platform line separator.
 */
package com.selnelix.cert;

import cn.hutool.core.codec.Base64;

import java.io.IOException;

public class SinoPemWriterUtils{
	
	private static final int LINE_LENGTH = 64;
    private char[] buf = new char[LINE_LENGTH];//64 Base64 characters per line
    public StringBuffer buffer;
    public SinoPemWriterUtils(StringBuffer buffer){
    	this.buffer = buffer;
    }
    
    /**
     * Appends to whatever the buffer already holds, so repeated calls on one instance put several
     * PEM blocks one after another.
     */
    public void writeObject(byte[] content,String beginStr,String endStr) throws IOException {
    	buffer.append("-----BEGIN "+beginStr+"-----\n");
        writeEncoded(content);
        buffer.append("-----END "+endStr+"-----\n");
    }
    /**
     * Slices the Base64 string into [start, end) windows of 64 characters; the last window is cut
     * at strLen. For example, 100 characters give lines of 0..64 and 64..100. Empty content still
     * appends one empty line before the loop stops.
     */
    private void writeEncoded(byte[] content) throws IOException {
    	String str = Base64.encode(content);
    	int strLen = str.length();
    	int start = 0;
    	int end = LINE_LENGTH;
    	String temp = null;
    	while(true){
    		try {
    			if (end>=strLen) {
    				temp = str.substring(start, strLen);
				}else {
					temp = str.substring(start, end);
				}
			} catch (Exception e) {
				break;
			}
        		buffer.append(temp);
        		buffer.append(System.getProperty("line.separator"));
    		// Stops after the window that reached the end, so no trailing empty line is added when
    		// the length is an exact multiple of 64.
    		if (end>=strLen) {
    			break;
    		}
    		start = end;
    		end = end+LINE_LENGTH;
    	}
    }
    public static String getPemCert(byte[] cert) throws IOException {
    	StringBuffer buffer = new StringBuffer();
        SinoPemWriterUtils sinoPemWriterUtils = new SinoPemWriterUtils(buffer);
        sinoPemWriterUtils.writeObject(cert,"CERTIFICATE","CERTIFICATE");
        return buffer.toString();
	}
    public static String getPemKey(byte[] cert) throws IOException {
    	StringBuffer buffer = new StringBuffer();
        SinoPemWriterUtils sinoPemWriterUtils = new SinoPemWriterUtils(buffer);
        sinoPemWriterUtils.writeObject(cert,"SM2 ENVELOPEDKEY","SM2 ENVELOPEDKEY");
        return buffer.toString();
	}
}
