/*
 * Checks a token string against a request string. It derives one integer from irqStr's length and
 * per-character values, maps seven derived 5-bit indices through the string i.a, and requires
 * those characters at token positions 4, 7, 12, 14, 19, 21 and 26. It then runs a table-driven
 * checksum over irqStr and requires its low two 5-bit groups at positions 0 and 1, returning false
 * at the first mismatch.
 */
package com.tencent.token;

class a$1 {
	public boolean a(String irqStr, String tokenStr) {

		int irqSum = 0;
		for (int idx = 0; idx < irqStr.length(); idx++) {
			int c = i.a(irqStr.charAt(idx));
			irqSum += c;
		}
		// Addition binds tighter than XOR, so this is (length*129) ^ irqSum; a 3-character string
		// with sum 10 gives 387 ^ 10 = 393.
		int irqResult = (irqStr.length() << 7) + irqStr.length() ^ irqSum;
		// 4 7 12 14 19 21 26
		int v1 = ((int) (irqResult * 9 + 10) / 3 + 36) & 0x1f;
		if (tokenStr.charAt(0x4) != i.a.charAt(v1))
			return false;

		int v2 = ((int) (0x5 * irqResult + 11) / 0x5) & 0x1f;
		if (tokenStr.charAt(0x7) != i.a.charAt(v2))
			return false;

		int v3 = ((int) (irqResult + 10) / 3 << 3) & 0x1f;
		if (tokenStr.charAt(0xc) != i.a.charAt(v3))
			return false;

		int v4 = ((int) (0x3 * irqResult + 19) / 0x9) & 0x1f;
		if (tokenStr.charAt(0xe) != i.a.charAt(v4))
			return false;

		int v5 = ((int) (0x3 * irqResult + 39) / 0x8) & 0x1f;
		if (tokenStr.charAt(0x13) != i.a.charAt(v5))
			return false;

		int v6 = ((int) (irqResult / 0x17 + 0x43) / 0x7) & 0x1f;
		if (tokenStr.charAt(0x15) != i.a.charAt(v6))
			return false;

		int v7 = (int) ((int) (irqResult + 0x17) / 0x6 + 3) * 0x7 & 0x1f;
		if (tokenStr.charAt(0x1a) != i.a.charAt(v7))
			return false;
		// checksum over irqStr, expected at positions 0 and 1
		int byteCrc = 0;
		for (int idx = 0; idx < irqStr.length(); idx++) {
			int c = i.a(irqStr.charAt(idx));
			// The shift binds before the mask, so each step folds the previous value's second byte
			// into the table entry.
			byteCrc = i.b[(byteCrc ^ c) & 0xff] ^ (byteCrc >> 8 & 0xff);
		}
		int bitCrc1 = byteCrc & 0x1f;
		int bitCrc2 = byteCrc >> 5 & 0x1f;
		if (tokenStr.charAt(0) != i.a.charAt(bitCrc1))
			return false;
		if (tokenStr.charAt(1) != i.a.charAt(bitCrc2))
			return false;
		return true;
	}

}
