package com.gizwits.opensource.appkit.utils;

public class ByteUtils {

	/**
	 * Prints the bytes as hex on one line; the callers may pass null.
	 */
	public static void printByte(byte[] data) {
		if (data == null) {
			System.out.println("null");
			return;
		}
		for (byte b : data) {
			System.out.format("%02x ", b);
		}
		System.out.println("");
	}
}
