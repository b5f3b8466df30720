/*
 * Provides hashing and a reversible text cipher. MD5Encode gives a lowercase hex MD5 and feeds
 * every key step of sysAuth, which encode and decode share. Encoding derives a 64-char key from
 * the main key plus a 4-char salt taken from the current time. It frames the text as a 10-digit
 * seconds stamp, a 16-char MD5 check and the text, then XORs it with an RC4-style keystream. The
 * result is the salt plus URL-safe Base64 without padding. Decoding reads the salt back, rebuilds
 * the same keystream and returns the text only if the check matches, else "".
 */
package com.obvonix.wowchat.base.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 其他生成工具类
 *
 */
public class GenerateUtil {

    /**
     * MD5加密
     * @param args
     * @return
     * @throws Exception
     */
    public static String MD5Encode(String args) throws Exception {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        byte[] btInput = args.getBytes();
        // 获得MD5摘要算法的 MessageDigest 对象
        MessageDigest mdInst = MessageDigest.getInstance("MD5");
        // 使用指定的字节更新摘要
        mdInst.update(btInput);
        // 获得密文
        byte[] md = mdInst.digest();
        // 把密文转换成十六进制的字符串形式
        int j = md.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];
            // The byte is sign-extended to int, but the mask after the shift keeps only the high
            // nibble, so byte 0xA3 yields "a3".
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }



    public static long getCurrentTimeLong() {
        return System.currentTimeMillis();
    }
    /**
     * 加解密模式
     *
     */
    public enum MODE {decode, encode};
    /**
     * Encode and decode must use the same key value, or every decode returns "".
     */
    private static String mainKey = "MAIN_KEY_PLACEHOLDER";
    private static long TIME = 60000;



    /**
     * 加密
     * @param content
     * @return
     */
    public static String encode(String content) {
        String encodeString = sysAuth(content, MODE.encode, mainKey, TIME);
        System.out.println("encode is " + encodeString);
        return encodeString;
    }

    /**
     * 解密
     * @param content
     * @return
     */
    public static String decode(String content) {
        String decodeString = sysAuth(content, MODE.decode, mainKey, TIME);
        return decodeString;
    }

    /**
     * 加密核心算法
     * @param string
     * @param mode
     * @param key
     * @param time
     * @return
     */
    private static String sysAuth(String string, MODE mode, String key, long time) {
        String result = "";
        try {
            int spilteLength = 4;

            // keya and keyb are MD5s of the two halves of MD5(key). keya seeds the keystream, and
            // keyb only feeds the integrity check.
            String keys = MD5Encode(key);

            String keya = MD5Encode(keys.substring(0, 16));//32bit的前16位

            String keyb = MD5Encode(keys.substring(16, 32));//32bit的后16位

            String keyc = "";
            if (mode == MODE.decode) {
                // A decode input shorter than 4 chars throws here, and the catch returns "".
                keyc = string.substring(0, spilteLength);

            } else {
                long currentSecondLong = getCurrentTimeLong();
                long timeLong = currentSecondLong / 1000;
                // Fraction of the current second: 250 ms past second 12345 formats as "0.2500000
                // 12345". The last 4 hex chars of its MD5 become the salt, so two encodes of the
                // same text usually differ.
                double mincro = 1.0f * (currentSecondLong % 1000) / 1000;

                String miroString = String.format("%.7f %d", mincro, timeLong);

                String cryptKey = MD5Encode(miroString);
                keyc = cryptKey.substring(cryptKey.length() - spilteLength);



            }

            // 32 hex chars of keya plus 32 of the salted MD5 make 64 chars. That is the length
            // used to repeat the key over 256 bytes.
            String cryptKey = keya + MD5Encode(keya + keyc);


            int keyLength = cryptKey.length();

            String temp = null;
            byte[] tempByteShow = null;
            if (mode == MODE.decode) {

                // Reverses the URL-safe character swaps that the encode branch makes before Base64
                // decoding.
                temp = string.substring(spilteLength);
                if (temp.contains("-"))
                    temp = temp.replaceAll("-", "+");
                if (temp.contains("_"))
                    temp = temp.replaceAll("_", "/");

                System.out.println("temp is " + temp + "\n" + " temp length " + temp.length());
                tempByteShow = Base64.decode(temp, 0);

                int i = 0;
                for (byte b : tempByteShow) {
                    i++;

                    System.out.print(Integer.toHexString(b & 0xFF) + " ");
                    if (i % 8 == 0)
                        System.out.println("");
                }
                System.out.println("");

            } else {
                // Frame = 10-digit zero-padded epoch seconds + first 16 hex chars of
                // MD5(text+keyb) + text. For "hi" that is 28 bytes.
                temp = String.format("%010d", System.currentTimeMillis() / 1000);
                String kes = MD5Encode(string + keyb).substring(0, 16);

                string = temp + kes + string;
            }
            int stringLength = string.getBytes().length;

            if (mode == MODE.decode) {
                // In decode, the length comes from the Base64 result, because string still holds
                // the encoded form.
                stringLength = tempByteShow.length;
            }
            System.out.println("string is " + stringLength);
            byte[] rndKey = new byte[256];
            int[] box = createNewIntArray(0, 255);

            // Key scheduling: rndKey repeats the 64-char key, and the next loop permutes box
            // (0..255) with it.
            for (int i = 0; i <= 255; i++) {
                rndKey[i] = cryptKey.getBytes()[i % keyLength];
            }

            int j = 0;
            for (int i = 0; i < 256; i++) {
                j = (box[i] + j + rndKey[i]) % 256;
                int tempSwap = box[i];
                box[i] = box[j];
                box[j] = tempSwap;
            }

            int a = 0;
            j = 0;
            ArrayList<Byte> tempByte = new ArrayList<Byte>();

            // Each step advances the permutation and XORs one input byte with a box value, so
            // running it twice with the same key restores the input.
            for (int i = 0; i < stringLength; i++) {
                a = (a + 1) % 256;
                j = (box[a] + j) % 256;
                int tempSwap = box[a];
                box[a] = box[j];
                box[j] = tempSwap;

                int x;
                if (mode == MODE.decode) {
                    x = tempByteShow[i] ^ box[(box[a] + box[j]) % 256];
                    if (x < 0) {
                        x = x + 256;
                    }
                } else {
                    x = string.getBytes()[i] ^ box[(box[a] + box[j]) % 256];
                }
                tempByte.add((byte) (x));
            }
            byte[] tempB = new byte[tempByte.size()];
            for (int i = 0; i < tempByte.size(); i++) {
                tempB[i] = tempByte.get(i).byteValue();
            }

            result = new String(tempB);

            if (mode == MODE.decode) {
                // Chars 0 to 9 are the time stamp and are not checked. Chars 10 to 25 must equal
                // the first 16 hex chars of MD5(text+keyb), or the result is "".
                String aString = result.substring(10, 26);
                String md5String = MD5Encode(result.substring(26) + keyb);
                String bString = md5String.substring(0, 16);

                System.out.println("a is " + aString + " b is " + bString + " md 5 " + md5String);

                if (aString.equals(bString)) {
                    result = result.substring(26);
                } else {
                    result = "";
                }
            } else {
                String temp2 = "";
                // NO_WRAP avoids line breaks. Swapping '+' for '-' and '/' for '_' and stripping
                // '=' make the result URL-safe. 28 bytes give 40 Base64 chars, 38 after stripping,
                // and 42 with the salt.
                temp2 = new String(Base64.encode(tempB, Base64.NO_WRAP));
                if (temp2.contains("+"))
                    temp2 = temp2.replaceAll("[+]", "-");
                if (temp2.contains("/"))
                    temp2 = temp2.replaceAll("/", "_");

                while (temp2.endsWith("=")) {
                    temp2 = temp2.substring(0, temp2.length() - 1);
                }
                result = keyc + temp2.trim();

            }


        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Returns min..max inclusive; (0,255) gives the 256-entry identity permutation.
     */
    public static int[] createNewIntArray(int min, int max) {
        int[] temp = new int[max - min + 1];
        for (int i = 0; i <= max - min; i++) {
            temp[i] = min + i;
        }

        return temp;
    }
}
