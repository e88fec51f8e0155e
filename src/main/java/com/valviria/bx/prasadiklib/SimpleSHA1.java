package com.valviria.bx.prasadiklib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a SHA-1 digest of a string and returns it as lowercase hex.
 */
public class SimpleSHA1
{
    private static String convertToHex(byte[] data)
    {
        final StringBuilder buf = new StringBuilder();

        for (byte aByte : data) {
            int halfOfByte = (aByte >>> 4) & 0x0F;
            int twoHalfBytes = 0;

            // Runs twice per byte, high nibble then low nibble, so each byte gives exactly two hex
            // characters.
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buf.append((char) ('0' + halfOfByte));
                else
                    buf.append((char) ('a' + (halfOfByte - 10)));

                halfOfByte = aByte & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // The ISO-8859-1 byte count is taken from the encoded array, since a character outside the
        // BMP is one byte but two chars; characters outside the charset become '?' before hashing.
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

}
