/*
 * Lazily created synchronized singleton whose check needs both strings to pass i's tests and a$1's
 * positional checks. It then takes a checksum over token characters 0 to 26 and requires its two
 * low 5-bit groups at positions 27 and 28.
 */
package com.tencent.token;

public final class a {
	private static a a_3 = null;

	private a() {
	}

	public synchronized static a a() {
		if (a_3 == null)
			a_3 = new a();
		return a_3;
	}

	public final boolean a(String irqStr, String tokenStr) {
		if (!i.a(irqStr))
			return false;
		if (!i.b(tokenStr))
			return false;
		boolean sigVerified = new a$1().a(irqStr, tokenStr);
		if (!sigVerified)
			return false;
		// checksum over the first 27 characters, expected at positions 27 and 28
		int byteCrc = 0;
		for (int idx = 0; idx < 0x1b; idx++) {
			int c = i.a(tokenStr.charAt(idx));
			byteCrc = i.b[(byteCrc ^ c) & 0xff] ^ (byteCrc >> 8 & 0xff);
		}
		int bitCrc1 = byteCrc & 0x1f;
		int bitCrc2 = byteCrc >> 5 & 0x1f;
		// Reset so only the two &= comparisons decide the result; both run even when the first
		// fails.
		sigVerified = true;
		sigVerified &= (tokenStr.charAt(0x1b) == i.a.charAt(bitCrc1));
		sigVerified &= (tokenStr.charAt(0x1c) == i.a.charAt(bitCrc2));
		return sigVerified;
	}
}
