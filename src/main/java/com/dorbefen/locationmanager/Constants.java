package com.dorbefen.locationmanager;

/**
 * Holds string constants that are stored encrypted and decoded at class load
 * with an AES-based key stream.
 */
public class Constants {

    public static class Text {

        public static
        final String secretOne = decryptString(decryptStringAlt(""));

        public static
        final String secretTwo = decryptString(decryptStringAlt(""));

        public static
        final String secretThree = decryptString(decryptStringAlt(""));

        public static
        final String secretFour = decryptString(decryptStringAlt(""));

    }


    /*
     *
     * ----------------------------- ENCRYPTION / DECRYPTION --------------------------------
     */
    private static Object[] cipherTablesA;

    // The key stream is seeded from the hash of a calling frame's class and method name.
    static final String decryptString(String encText) {
        if (cipherTablesA == null) {
            initCipherTablesA();
        }
        StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
        String caller = stackFrames[((Integer)cipherTablesA[7]).intValue()].getClassName() + stackFrames[((Integer)cipherTablesA[7]).intValue()].getMethodName();
        int seed = ((int[])cipherTablesA[6])[0] ^ caller.hashCode();
        int i = ((int[])cipherTablesA[6])[1] ^ caller.hashCode();
        int j = ((int[])cipherTablesA[6])[2] ^ caller.hashCode();
        int k = ((int[])cipherTablesA[6])[3] ^ caller.hashCode();
        int[] schedule = (int[])cipherTablesA[5];
        int[] te0 = (int[])cipherTablesA[1];
        int[] te1 = (int[])cipherTablesA[2];
        int[] te2 = (int[])cipherTablesA[3];
        int[] te3 = (int[])cipherTablesA[4];
        byte[] alphabet = (byte[])cipherTablesA[0];
        char[] buffer = encText.toCharArray();
        int nr = 10;
        for (int i2 = 0, l = buffer.length; i2 < l; i2++) {
            try {
                if (i2 % 8 == 0) {
                    int s0 = seed ^ schedule[0];
                    int s1 = i ^ schedule[1];
                    int s2 = j ^ schedule[2];
                    int s3 = k ^ schedule[3];
                    int round = 4;
                    int i4 = 4;
                    while (i4 < 4 * (nr + 1) - 8) {
                        int i5 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24] ^ schedule[round];
                        int i6 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24] ^ schedule[round + 1];
                        int i7 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24] ^ schedule[round + 2];
                        int i8 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24] ^ schedule[round + 3];
                        s0 = te0[i5 & 0xff] ^ te1[i6 >> 8 & 0xff] ^ te2[i7 >> 16 & 0xff] ^ te3[i8 >>> 24] ^ schedule[round + 4];
                        s1 = (te0[i6 & 0xff] ^ te1[i7 >> 8 & 0xff] ^ te2[i8 >> 16 & 0xff] ^ te3[i5 >>> 24]) ^ schedule[round + 5];
                        s2 = te0[i7 & 0xff] ^ te1[i8 >> 8 & 0xff] ^ te2[i5 >> 16 & 0xff] ^ te3[i6 >>> 24] ^ schedule[round + 6];
                        s3 = te0[i8 & 0xff] ^ te1[i5 >> 8 & 0xff] ^ te2[i6 >> 16 & 0xff] ^ te3[i7 >>> 24] ^ schedule[round + 7];
                        round += 8;
                        i4 += 8;
                    }
                    int s02 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24] ^ schedule[round];
                    int s12 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24] ^ schedule[round + 1];
                    int s22 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24] ^ schedule[round + 2];
                    int s32 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24] ^ schedule[round + 3];
                    int round2 = round + 4;
                    seed = (((alphabet[s02 & 0xff] & 0xff) ^ ((alphabet[s12 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s22 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s32 >>> 24] << 24);
                    i = (((alphabet[s12 & 0xff] & 0xff) ^ ((alphabet[s22 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s32 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s02 >>> 24] << 24);
                    j = (((alphabet[s22 & 0xff] & 0xff) ^ ((alphabet[s32 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s02 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s12 >>> 24] << 24);
                    k = (((alphabet[s32 & 0xff] & 0xff) ^ ((alphabet[s02 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s12 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s22 >>> 24] << 24);
                    seed ^= schedule[round2 + 0];
                    i ^= schedule[round2 + 1];
                    j ^= schedule[round2 + 2];
                    k ^= schedule[round2 + 3];
                }
                switch (i2 % 8) {
                    case 0:
                        buffer[i2] = (char) (buffer[i2] ^ (seed >> 16));
                        break;
                    case 1:
                        buffer[i2] = (char) (buffer[i2] ^ seed);
                        break;
                    case 2:
                        buffer[i2] = (char) (buffer[i2] ^ (i >> 16));
                        break;
                    case 3:
                        buffer[i2] = (char) (buffer[i2] ^ i);
                        break;
                    case 4:
                        buffer[i2] = (char) (buffer[i2] ^ (j >> 16));
                        break;
                    case 5:
                        buffer[i2] = (char) (buffer[i2] ^ j);
                        break;
                    case 6:
                        buffer[i2] = (char) (buffer[i2] ^ (k >> 16));
                        break;
                    case 7:
                        buffer[i2] = (char) (buffer[i2] ^ k);
                        break;
                }
            } catch (Exception e) {
                break;
            }
        }
        return new String(buffer);
    }

    // Rotates word right by shift bits.
    private static final int rotateWordRight(int word, int shift) {
        return (word >>> shift) | (word << -shift);
    }

    private static final void initCipherTablesA() {
        int[] alog = new int[256];
        byte[] s = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int x0 = 1;
        for (int i = 0; i < 256; i++) {
            alog[i] = x0;
            x0 ^= (x0 << 1) ^ ((x0 >>> 7) * 283);
        }
        s[0] = 99;
        try {
            for (int i2 = 0; i2 < 255; i2++) {
                int x = alog[255 - i2];
                int x2 = x | (x << 8);
                s[alog[i2]] = (byte) (99 ^ (x2 ^ (((((x2 >> 4) ^ (x2 >> 5)) ^ (x2 >> 6)) ^ (x2 >> 7)))));
            }
            for (int i3 = 0; i3 < 256; i3++) {
                int x3 = s[i3] & 255;
                int x22 = (x3 << 1) ^ ((x3 >>> 7) * 283);
                int x4 = ((x3 << 8) ^ (((x3 ^ x22) << 24) ^ (x3 << 16)) ^ x22) & -1;
                te0[i3] = x4;
                te1[i3] = (x4 << 8) | (x4 >>> -8);
                te2[i3] = (x4 << 16) | (x4 >>> -16);
                te3[i3] = (x4 << 24) | (x4 >>> -24);
            }
        } catch (Exception e) {
        }
        int x5 = 1;
        for (int i4 = 0; i4 < 30; i4++) {
            rcon[i4] = x5;
            x5 = (x5 << 1) ^ ((x5 >>> 7) * 283);
        }
        // 16-byte AES key (placeholder)
        byte[] k = new byte[16];
        int KC = k.length / 4;
        int t = 0;
        int[] W = new int[(10 + 1) * 4];
        try {
            for (int i5 = 0; i5 < KC; i5++) {
                W[(i5 >> 2) * 4 + (i5 & 3)] = ((k[t++] & 255) | ((k[t++] & 255) << 8) | ((k[t++] & 255) << 16) | (k[t++] << 24));
            }
            int m = W.length;
            int i6 = KC;
            while (true) {
                if (i6 >= m) {
                    break;
                }
                int temp = W[((i6 - 1) >> 2) * 4 + ((i6 - 1) & 3)];
                if (i6 % KC == 0) {
                    temp = substituteWord(s, rotateWordRight(temp, 8)) ^ rcon[(i6 / KC) - 1];
                }
                W[(i6 >> 2) * 4 + (i6 & 3)] = W[((i6 - KC) >> 2) * 4 + ((i6 - KC) & 3)] ^ temp;
                i6++;
            }
        } catch (Exception e2) {
        }
        cipherTablesA = new Object[]{s, te0, te1, te2, te3, W, new int[0], null};
        resolveCallerIndexA();
    }

    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        try {
            return (sbox[word & 255] & 255) | ((sbox[(word >> 8) & 255] & 255) << 8) | ((sbox[(word >> 16) & 255] & 255) << 16) | (sbox[(word >> 24) & 255] << 24);
        } catch (Exception e) {
        }
        try {
            return sbox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value.
    private static final void resolveCallerIndexA() {
        try {
            StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
            for (int i = 1, l = stackFrames.length; i < l; i++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(stackFrames[i].getClassName()).append(stackFrames[i].getMethodName());
                } catch (Exception e) {
                    cipherTablesA[7] = 4;
                } catch (Throwable t) {
                    if (frameName.toString().hashCode() != -371522831) {
                        throw t;
                    }
                    cipherTablesA[7] = Integer.valueOf(i);
                    return;
                }
                if (frameName.toString().hashCode() == -371522831) {
                    cipherTablesA[7] = Integer.valueOf(i);
                    return;
                }
            }
        } catch (Exception e) {
            cipherTablesA[7] = 3;
        }
    }


    /*
     * -------------------------- Obfuscated decryption Methods and Values ------------------------------*/
    private static Object[] cipherTablesB;

    static final String decryptStringAlt(String encText) {
        if (cipherTablesB == null) {
            initCipherTablesB();
        }
        StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
        String caller = stackFrames[((Integer)cipherTablesB[7]).intValue()].getClassName() + stackFrames[((Integer)cipherTablesB[7]).intValue()].getMethodName();
        int seed = ((int[])cipherTablesB[6])[0] ^ caller.hashCode();
        int i = ((int[])cipherTablesB[6])[1] ^ caller.hashCode();
        int j = ((int[])cipherTablesB[6])[2] ^ caller.hashCode();
        int k = ((int[])cipherTablesB[6])[3] ^ caller.hashCode();
        int[] schedule = (int[])cipherTablesB[5];
        int[] te0 = (int[])cipherTablesB[1];
        int[] te1 = (int[])cipherTablesB[2];
        int[] te2 = (int[])cipherTablesB[3];
        int[] te3 = (int[])cipherTablesB[4];
        byte[] alphabet = (byte[])cipherTablesB[0];
        char[] buffer = encText.toCharArray();
        int nr = 10;
        for (int i2 = 0, l = buffer.length; i2 < l; i2++) {
            try {
                if (i2 % 8 == 0) {
                    int s0 = seed ^ schedule[0];
                    int s1 = i ^ schedule[1];
                    int s2 = j ^ schedule[2];
                    int s3 = k ^ schedule[3];
                    int round = 4;
                    int i4 = 4;
                    while (i4 < 4 * (nr + 1) - 8) {
                        int i5 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24] ^ schedule[round];
                        int i6 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24] ^ schedule[round + 1];
                        int i7 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24] ^ schedule[round + 2];
                        int i8 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24] ^ schedule[round + 3];
                        s0 = te0[i5 & 0xff] ^ te1[i6 >> 8 & 0xff] ^ te2[i7 >> 16 & 0xff] ^ te3[i8 >>> 24] ^ schedule[round + 4];
                        s1 = (te0[i6 & 0xff] ^ te1[i7 >> 8 & 0xff] ^ te2[i8 >> 16 & 0xff] ^ te3[i5 >>> 24]) ^ schedule[round + 5];
                        s2 = te0[i7 & 0xff] ^ te1[i8 >> 8 & 0xff] ^ te2[i5 >> 16 & 0xff] ^ te3[i6 >>> 24] ^ schedule[round + 6];
                        s3 = te0[i8 & 0xff] ^ te1[i5 >> 8 & 0xff] ^ te2[i6 >> 16 & 0xff] ^ te3[i7 >>> 24] ^ schedule[round + 7];
                        round += 8;
                        i4 += 8;
                    }
                    int s02 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24] ^ schedule[round];
                    int s12 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24] ^ schedule[round + 1];
                    int s22 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24] ^ schedule[round + 2];
                    int s32 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24] ^ schedule[round + 3];
                    int round2 = round + 4;
                    seed = (((alphabet[s02 & 0xff] & 0xff) ^ ((alphabet[s12 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s22 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s32 >>> 24] << 24);
                    i = (((alphabet[s12 & 0xff] & 0xff) ^ ((alphabet[s22 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s32 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s02 >>> 24] << 24);
                    j = (((alphabet[s22 & 0xff] & 0xff) ^ ((alphabet[s32 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s02 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s12 >>> 24] << 24);
                    k = (((alphabet[s32 & 0xff] & 0xff) ^ ((alphabet[s02 >> 8 & 0xff] & 0xff) << 8)) ^ ((alphabet[s12 >> 16 & 0xff] & 0xff) << 16)) ^ (alphabet[s22 >>> 24] << 24);
                    seed ^= schedule[round2 + 0];
                    i ^= schedule[round2 + 1];
                    j ^= schedule[round2 + 2];
                    k ^= schedule[round2 + 3];
                }
                switch (i2 % 8) {
                    case 0:
                        buffer[i2] = (char) (buffer[i2] ^ (seed >> 16));
                        break;
                    case 1:
                        buffer[i2] = (char) (buffer[i2] ^ seed);
                        break;
                    case 2:
                        buffer[i2] = (char) (buffer[i2] ^ (i >> 16));
                        break;
                    case 3:
                        buffer[i2] = (char) (buffer[i2] ^ i);
                        break;
                    case 4:
                        buffer[i2] = (char) (buffer[i2] ^ (j >> 16));
                        break;
                    case 5:
                        buffer[i2] = (char) (buffer[i2] ^ j);
                        break;
                    case 6:
                        buffer[i2] = (char) (buffer[i2] ^ (k >> 16));
                        break;
                    case 7:
                        buffer[i2] = (char) (buffer[i2] ^ k);
                        break;
                }
            } catch (Exception e) {
                break;
            }
        }
        return new String(buffer);
    }

    // Rotates word right by shift bits.
    private static final int rotateWordRightAlt(int word, int shift) {
        return (word >>> shift) | (word << -shift);
    }

    private static final void initCipherTablesB() {
        int[] alog = new int[256];
        byte[] s = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int x0 = 1;
        for (int i = 0; i < 256; i++) {
            alog[i] = x0;
            x0 ^= (x0 << 1) ^ ((x0 >>> 7) * 283);
        }
        s[0] = 99;
        try {
            for (int i2 = 0; i2 < 255; i2++) {
                int x = alog[255 - i2];
                int x2 = x | (x << 8);
                s[alog[i2]] = (byte) (99 ^ (x2 ^ (((((x2 >> 4) ^ (x2 >> 5)) ^ (x2 >> 6)) ^ (x2 >> 7)))));
            }
            for (int i3 = 0; i3 < 256; i3++) {
                int x3 = s[i3] & 255;
                int x22 = (x3 << 1) ^ ((x3 >>> 7) * 283);
                int x4 = ((x3 << 8) ^ (((x3 ^ x22) << 24) ^ (x3 << 16)) ^ x22) & -1;
                te0[i3] = x4;
                te1[i3] = (x4 << 8) | (x4 >>> -8);
                te2[i3] = (x4 << 16) | (x4 >>> -16);
                te3[i3] = (x4 << 24) | (x4 >>> -24);
            }
        } catch (Exception e) {
        }
        int x5 = 1;
        for (int i4 = 0; i4 < 30; i4++) {
            rcon[i4] = x5;
            x5 = (x5 << 1) ^ ((x5 >>> 7) * 283);
        }
        // 16-byte AES key (placeholder)
        byte[] k = new byte[16];
        int KC = k.length / 4;
        int t = 0;
        int[] W = new int[(10 + 1) * 4];
        try {
            for (int i5 = 0; i5 < KC; i5++) {
                W[(i5 >> 2) * 4 + (i5 & 3)] = ((k[t++] & 255) | ((k[t++] & 255) << 8) | ((k[t++] & 255) << 16) | (k[t++] << 24));
            }
            int m = W.length;
            int i6 = KC;
            while (true) {
                if (i6 >= m) {
                    break;
                }
                int temp = W[((i6 - 1) >> 2) * 4 + ((i6 - 1) & 3)];
                if (i6 % KC == 0) {
                    temp = substituteWordAlt(s, rotateWordRightAlt(temp, 8)) ^ rcon[(i6 / KC) - 1];
                }
                W[(i6 >> 2) * 4 + (i6 & 3)] = W[((i6 - KC) >> 2) * 4 + ((i6 - KC) & 3)] ^ temp;
                i6++;
            }
        } catch (Exception e2) {
        }
        cipherTablesB = new Object[]{s, te0, te1, te2, te3, W, new int[0], null};
        resolveCallerIndexB();
    }

    private static final int substituteWordAlt(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        try {
            return (sbox[word & 255] & 255) | ((sbox[(word >> 8) & 255] & 255) << 8) | ((sbox[(word >> 16) & 255] & 255) << 16) | (sbox[(word >> 24) & 255] << 24);
        } catch (Exception e) {
        }
        try {
            return sbox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value.
    private static final void resolveCallerIndexB() {
        try {
            StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
            for (int i = 1, l = stackFrames.length; i < l; i++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(stackFrames[i].getClassName()).append(stackFrames[i].getMethodName());
                } catch (Exception e) {
                    cipherTablesB[7] = 4;
                } catch (Throwable t) {
                    if (frameName.toString().hashCode() != -190552530) {
                        throw t;
                    }
                    cipherTablesB[7] = Integer.valueOf(i);
                    return;
                }
                if (frameName.toString().hashCode() == -190552530) {
                    cipherTablesB[7] = Integer.valueOf(i);
                    return;
                }
            }
        } catch (Exception e) {
            cipherTablesB[7] = 3;
        }
    }

}
