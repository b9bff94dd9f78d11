package com.fendenor.api;

/**
 * The class <code>Base64</code> encodes the bytes built by
 * <code>T24TypesConvertibleHelper.serialize</code>.<br>
 * It uses the standard alphabet with padding and no line breaks.
 */
public class Base64 {

	/**
	 * Encodes the given bytes in Base64
	 *
	 * @param data the bytes to encode
	 * @return the encoded bytes
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
