/*
 * Computes one time-based one-time password from a hex key and a hex time-step counter and returns
 * it as a zero-padded decimal string. Invalid hex or an unavailable HMAC becomes an
 * IllegalArgumentException, and a non-numeric digit count throws NumberFormatException.
 */
package com.dalvarel.herexprotection.twofa;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class TOTP {

    /**
     * RFC 6238 TOTP with HMAC-SHA1: the key and the time step in hex, a code of returnDigits digits.
     */
    public static String generateTOTP(String key, String time, String returnDigits) {
        int digits = Integer.parseInt(returnDigits);
        StringBuilder step = new StringBuilder(time);
        // Left-pads the counter to 16 hex digits, which is the 8-byte big-endian message that gets
        // MAC'd. For example, step "1" becomes fifteen zeros followed by 1. Longer input is left
        // as it is.
        while (step.length() < 16) {
            step.insert(0, '0');
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Hex.decodeHex(key), "RAW"));
            byte[] hash = mac.doFinal(Hex.decodeHex(step.toString()));

            // Dynamic truncation: the low 4 bits of the last byte of the 20-byte HMAC-SHA1 give an
            // offset from 0 to 15. The 4 bytes starting there, with the top bit cleared, form a
            // non-negative 31-bit number.
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

            // With 8 digits the number is taken mod 100000000. A remainder of 7081804 is then
            // padded to "07081804".
            StringBuilder code = new StringBuilder(Integer.toString(binary % (int) Math.pow(10, digits)));
            while (code.length() < digits) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (GeneralSecurityException | DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
