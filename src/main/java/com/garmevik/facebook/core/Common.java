/*
 * Packs a string's bytes into an int with the first byte lowest, so "ab" gives 97 + 98*256 =
 * 25185.
 */
package com.garmevik.facebook.core;

public class Common {
    public static int Unpack(String str)
    {
        byte[] strBuffer = str.getBytes();
        int total = 0;
        int multiplier = 1;
        for(int i = 0; i < strBuffer.length; i++)
        {
            total += strBuffer[i] * multiplier;
            multiplier *= 256;
        }

        return total;
    }
}
