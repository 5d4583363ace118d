/*
 * Encrypts and decrypts byte arrays block by block in ECB or CBC mode with a static engine whose
 * processBlock takes a direction flag, a 16-byte key and one 16-byte block. Both methods validate
 * mode, key, data length and, for CBC, the IV before any work, throwing CryptoException; data must
 * already be whole 16-byte blocks, as no padding is added or removed.
 */
package com.sc.kmip.utils;

import com.sc.kmip.exception.CryptoException;

public class SCCrypto{
	private static final SM4 engine = new SM4();
	public static final int ECB      =     1;
	public static final int CBC      =     2;

	public byte[] encrypt(int mode, byte[] key, byte[] iv, byte[] plain) throws CryptoException{
		if((mode != ECB) && (mode != CBC))
			throw new CryptoException("不支持的反馈(" + mode + ")");
		if(key == null)
			throw new CryptoException("密钥参数为空");
		if(key.length != 16)
			throw new CryptoException("密钥长度(" + key.length + ")非法");
		if(plain == null)
			throw new CryptoException("明文参数为空");
		if(plain.length % 16 != 0)
			throw new CryptoException("明文长度(" + plain.length + ")不是分组长度整数倍");
		if(mode != ECB)
			if(iv == null)
				throw new CryptoException("初始化向量参数为空");
			else if(iv.length != 16)
				throw new CryptoException("初始化向量长度(" + iv.length + ")非法");

		// ECB 模式不使用初始化向量
		byte[] nextIV = iv == null ? null : iv.clone();

		byte[] out = new byte[plain.length];
		byte[] block = new byte[16];
		for(int i = 0; i < plain.length; i += 16){
			System.arraycopy(plain, i, block, 0, 16);
			if(mode == CBC){
				// CBC encryption XORs each plaintext block with the previous ciphertext block, or
				// with the IV for the first block.
				block = XOR(block, nextIV);
			}
			block = this.engine.processBlock(true, key, block);

			if(mode == CBC)
				nextIV = block.clone();
			System.arraycopy(block, 0, out, i, 16);
		}

		return out;
	}

	/**
	 * Changes x in place and returns it; y must be at least as long as x.
	 */
	private byte[] XOR(byte[] x, byte[] y){
		for(int i = 0; i < x.length; i++)
			x[i] = (byte)(x[i] ^ y[i]);

		return x;
	}

	public byte[] decrypt(int mode, byte[] key, byte[] iv, byte[] cipher) throws CryptoException{
		if((mode != ECB) && (mode != CBC))
			throw new CryptoException("不支持的反馈(" + mode + ")");
		if(key == null)
			throw new CryptoException("密钥参数为空");
		if(key.length != 16)
			throw new CryptoException("密钥长度(" + key.length + ")非法");
		if(cipher == null)
			throw new CryptoException("密文参数为空");
		if(cipher.length % 16 != 0)
			throw new CryptoException("密文长度(" + cipher.length + ")不是分组长度整数倍");
		if(mode != ECB)
			if(iv == null)
				throw new CryptoException("初始化向量参数为空");
			else if(iv.length != 16)
				throw new CryptoException("初始化向量长度(" + iv.length + ")非法");

		// ECB 模式不使用初始化向量
		byte[] nextIV = iv == null ? null : iv.clone();

		byte[] out = new byte[cipher.length];
		byte[] block = new byte[16];
		for(int i = 0; i < cipher.length; i += 16){
			System.arraycopy(cipher, i, block, 0, 16);
			block = this.engine.processBlock(false, key, block);
			if(mode == CBC){
				// Decryption XORs after the engine, then saves this ciphertext block as the next
				// IV; in the other order the XOR would use the current block instead of the
				// previous one.
				block = XOR(block, nextIV);
				System.arraycopy(cipher, i, nextIV, 0, 16);
			}
			System.arraycopy(block, 0, out, i, 16);
		}

		return out;
	} 
}
