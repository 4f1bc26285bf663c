package com.dorbefen.locationmanager.http;

public class HttpResponse {
    public int status;
    public String responseText = "";

    public HttpResponse(int status, String responseText) {
        this.status = status;
        // A null body leaves responseText as "", so it is never null.
        if (responseText != null) {
            this.responseText = responseText;
        }
    }

    private static Object[] fallbackState;
    private static Object[] cipherState;

    private static final int substituteWord(byte[] sb, int w) {
        int a = w & 255;
        int b = w >> 8 & 255;
        int c = w >> 16 & 255;
        int d = w >> 24 & 255;
        // The top byte is not masked because << 24 pushes the sign-extension bits of the byte out
        // of the int.
        return sb[a] & 255 | (sb[b] & 255) << 8 | (sb[c] & 255) << 16 | sb[d] << 24;
    }

    private static final int substituteCipherWord(byte[] sb, int w) {
        int a = w & 255;
        int b = w >> 8 & 255;
        int c = w >> 16 & 255;
        int d = w >> 24 & 255;
        return sb[a] & 255 | (sb[b] & 255) << 8 | (sb[c] & 255) << 16 | sb[d] << 24;
    }

    private static final int rotateRight(int v, int n) {
        // Java masks shift counts to 5 bits, so -n acts as 32 - n. For example, n = 8 gives a left
        // shift of 24.
        return v >>> n | v << -n;
    }

    private static final int rotateCipherRight(int v, int n) {
        return v >>> n | v << -n;
    }

    private static final void initFallbackState() {
        int[] pow = new int[0x100];
        // sbox (Sub Bytes)
        byte[] sb = new byte[0x100];
        // tables (mix columns)
        int[] t0 = new int[0x100];
        int[] t1 = new int[0x100];
        int[] t2 = new int[0x100];
        int[] t3 = new int[0x100];

        // round constants
        int[] rcon = new int[30];
        int x;
        int i;
        // generate the sbox matrix, with GF(2^8), g=3
        for (x = 1, i = 0; i < 0x100; ++i) {
            pow[i] = x;
            // Multiplies x by 3 in GF(2^8). XOR with 0x11b reduces the result and clears bit 8, so
            // x stays below 256. The powers repeat every 255 steps.
            x ^= (x << 1) ^ (((x >>> 7) & 0x01) * (0x100 | 0x1b));
        }
        // Zero has no inverse, so its entry is set directly.
        sb[0x00] = 0x63;
        for (i = 0; i < 0xff; ++i) {
            // pow[255 - i] is the inverse of pow[i] because pow[255] = pow[0] = 1.
            int pi = pow[0xff - i];
            // Doubling the byte into the high half makes each right shift act as an 8-bit
            // rotation.
            pi |= (pi << 8);
            sb[pow[i]] = (byte)((pi ^ (pi >> 4) ^ (pi >> 5) ^ (pi >> 6) ^ (pi >> 7) ^ 0x63) & 0xff);
        }
        // make the other tables
        for (i = 0; i < 0x100; ++i) {
            x = sb[i] & 0xff;
            // x2 is 2·x in GF(2^8), and it is always below 256.
            int x2 = (x << 1) ^ ((x >>> 7) * (0x100 | 0x1b));
            // Packs the bytes 2x, x, x and 3x, low byte first, to match the little-endian words
            // used everywhere else.
            t0[i] = (x ^ x2) << 24 ^ x << 16 ^ x << 8 ^ x2;
            // byte rotations of t0
            t1[i] = t0[i] << 8 | t0[i] >>> 24;
            t2[i] = t0[i] << 16 | t0[i] >>> 16;
            t3[i] = t0[i] << 24 | t0[i] >>> 8;
        }
        x = 1;
        // Only rcon[0..9] are read, since i / 4 - 1 runs from 0 to 9.
        for (i = 0; i < 30; ++i) {
            rcon[i] = x;
            x = x << 1 ^ (x >>> 7) * (0x100 | 0x1b);
        }
        // key material placeholder
        byte[] key = new byte[16];
        key[0] = (byte) 0x00;
        key[1] = (byte) 0x00;
        key[2] = (byte) 0x00;
        key[3] = (byte) 0x00;
        key[4] = (byte) 0x00;
        key[5] = (byte) 0x00;
        key[6] = (byte) 0x00;
        key[7] = (byte) 0x00;
        key[8] = (byte) 0x00;
        key[9] = (byte) 0x00;
        key[10] = (byte) 0x00;
        key[11] = (byte) 0x00;
        key[12] = (byte) 0x00;
        key[13] = (byte) 0x00;
        key[14] = (byte) 0x00;
        key[15] = (byte) 0x00;
        // --------------------------------------------------
        // key expansion
        int[] w = new int[44];
        i = 0;
        int k = 0;
        while (i < 4 && k < key.length) {
            // Words are little-endian, so rotating right by 8 performs the byte rotation of key
            // expansion.
            w[i] = ( key[k] & 0xff ) |
                    ( (key[k + 1] & 0xff) << 8) |
                    ( (key[k + 2] & 0xff) << 16) |
                    ( key[k + 3] << 24);
            ++i;
            k = k + 4;
        }
        int t;
        // 44 words make 11 round keys of four words each. The index expression equals i; for
        // example, i = 13 gives 3 * 4 + 1.
        for (i = 4; i < 44; ++i) {
            int last = i - 1;
            t = w[(last >> 2) * 4 + (last & 3)];
            if (i % 4 == 0) {
                t = rotateRight(t, 8);
                t = substituteWord(sb, t);
                t = t ^ rcon[(i / 4) - 1];
            }
            w[(i >> 2) * 4 + (i & 3)] = w[((i-4) >> 2) * 4 + ((i-4) & 3)] ^ t;
        }
        // --------------------------------------------------
        int iv = 614706125;
        int iv0 = 539477993;
        int iv1 = 1094431721;
        int iv2 = -945057898;

        // slot 7 receives the caller's stack index
        fallbackState = new Object[]{ sb, t0, t1, t2, t3, w, new int[]{ iv, iv0, iv1, iv2 }, null };
        findFallbackCallerIndex();
    }

    // Decodes a string by XOR with a keystream derived from the calling method's name
    static final String decryptFallback(String text) {
        if (fallbackState == null) {
            initFallbackState();
        }
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Integer i = (Integer) fallbackState[7];
        // The index is measured during initialization, where the stack has two extra frames above
        // this method, so here it selects a frame two levels further out. The keystream depends on
        // that frame's class and method name, so renaming or moving the method changes what every
        // string decodes to.
        String methodName = ste[i].getClassName() + ste[i].getMethodName();
        int cv = methodName.hashCode();
        int[] name = (int[]) fallbackState[6];
        int iv0 = cv ^ name[0];
        int iv1 = cv ^ name[1];
        int iv2 = cv ^ name[2];
        int iv3 = cv ^ name[3];

        int[] w = (int[]) fallbackState[5];
        int[] t0 = (int[]) fallbackState[1];
        int[] t1 = (int[]) fallbackState[2];
        int[] t2 = (int[]) fallbackState[3];
        int[] t3 = (int[]) fallbackState[4];
        byte[] sb = (byte[]) fallbackState[0];

        char[] chars = text.toCharArray();
        for (int i1 = 0, c = chars.length; i1 < c;  i1++) {
            // Each block gives 128 bits, which covers 8 chars of 16 bits. The next block encrypts
            // the previous output words, so a block depends on every block before it.
            if ((i1 % 8) == 0) {
                int a1 = w[0] ^ iv0;
                int a2 = w[1] ^ iv1;
                int a3 = w[2] ^ iv2;
                int a4 = w[3] ^ iv3;
                int b1;
                int b2;
                int b3;
                int b4;
                int r;
                // Each pass does two rounds: r starts at 4, 12, 20 and 28 and ends at 36. With the
                // closing table round and the S-box round this makes 10 rounds over w[0..43].
                for (r = 4; r < 36; r += 4) {
                    b1 = t0[a1 & 255] ^ t1[(a2 >> 8) & 255] ^ t2[(a3 >> 16) & 255] ^ t3[a4 >>> 24] ^ w[r];
                    b2 = t0[a2 & 255] ^ t1[(a3 >> 8) & 255] ^ t2[(a4 >> 16) & 255] ^ t3[a1 >>> 24] ^ w[r + 1];
                    b3 = t0[a3 & 255] ^ t1[(a4 >> 8) & 255] ^ t2[(a1 >> 16) & 255] ^ t3[a2 >>> 24] ^ w[r + 2];
                    b4 = t0[a4 & 255] ^ t1[(a1 >> 8) & 255] ^ t2[(a2 >> 16) & 255] ^ t3[a3 >>> 24] ^ w[r + 3];
                    r += 4;
                    a1 = t0[b1 & 255] ^ t1[(b2 >> 8) & 255] ^ t2[(b3 >> 16) & 255] ^ t3[b4 >>> 24] ^ w[r];
                    a2 = t0[b2 & 255] ^ t1[(b3 >> 8) & 255] ^ t2[(b4 >> 16) & 255] ^ t3[b1 >>> 24] ^ w[r + 1];
                    a3 = t0[b3 & 255] ^ t1[(b4 >> 8) & 255] ^ t2[(b1 >> 16) & 255] ^ t3[b2 >>> 24] ^ w[r + 2];
                    a4 = t0[b4 & 255] ^ t1[(b1 >> 8) & 255] ^ t2[(b2 >> 16) & 255] ^ t3[b3 >>> 24] ^ w[r + 3];
                }
                // last round...
                b1 = t0[a1 & 255] ^ t1[(a2 >> 8) & 255] ^ t2[(a3 >> 16) & 255] ^ t3[a4 >>> 24] ^ w[r];
                b2 = t0[a2 & 255] ^ t1[(a3 >> 8) & 255] ^ t2[(a4 >> 16) & 255] ^ t3[a1 >>> 24] ^ w[r + 1];
                b3 = t0[a3 & 255] ^ t1[(a4 >> 8) & 255] ^ t2[(a1 >> 16) & 255] ^ t3[a2 >>> 24] ^ w[r + 2];
                b4 = t0[a4 & 255] ^ t1[(a1 >> 8) & 255] ^ t2[(a2 >> 16) & 255] ^ t3[a3 >>> 24] ^ w[r + 3];
                r += 4;
                // The final round uses the S-box alone, with no column mixing. The new words
                // replace iv0..iv3 and seed the next block.
                iv0 = (sb[b1 & 255] & 255) ^
                        ((sb[(b2 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b3 >> 16) & 255] & 255) << 16) ^
                        (sb[b4 >>> 24] << 24) ^ w[r];
                iv1 = (sb[b2 & 255] & 255) ^
                        ((sb[(b3 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b4 >> 16) & 255] & 255) << 16) ^
                        (sb[b1 >>> 24] << 24) ^ w[r + 1];
                iv2 = (sb[b3 & 255] & 255) ^
                        ((sb[(b4 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b1 >> 16) & 255] & 255) << 16) ^
                        (sb[b2 >>> 24] << 24) ^ w[r + 2];
                iv3 = (sb[b4 & 255] & 255) ^
                        ((sb[(b1 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b2 >> 16) & 255] & 255) << 16) ^
                        (sb[b3 >>> 24] << 24) ^ w[r + 3];
            }

            // Each word covers two chars: the high 16 bits first, then the low 16. The casts and
            // the compound ^= keep only the low 16 bits, so the sign extension from >> 16 is
            // discarded.
            switch (i1 % 8) {
                case 0:
                    chars[i1] = (char) ((iv0 >> 16) ^ chars[i1]);
                    break;
                case 1:
                    chars[i1] ^= iv0;
                    break;
                case 2:
                    chars[i1] = (char) ((iv1 >> 16) ^ chars[i1]);
                    break;
                case 3:
                    chars[i1] ^= iv1;
                    break;
                case 4:
                    chars[i1] = (char) ((iv2 >> 16) ^ chars[i1]);
                    break;
                case 5:
                    chars[i1] ^= iv2;
                    break;
                case 6:
                    chars[i1] = (char) ((iv3 >> 16) ^ chars[i1]);
                    break;
                case 7:
                    chars[i1] ^= iv3;
                    break;
            }
        }
        return new String(chars);
    }

    // Decodes a string by XOR with a keystream derived from the calling method's name
    static final String decryptCipher(String text) {
        if (cipherState == null) {
            initCipherState();
        }
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Integer i = (Integer) cipherState[7];
        String methodName = ste[i].getClassName() + ste[i].getMethodName();
        int cv = methodName.hashCode();
        int[] name = (int[]) cipherState[6];
        int iv0 = cv ^ name[0];
        int iv1 = cv ^ name[1];
        int iv2 = cv ^ name[2];
        int iv3 = cv ^ name[3];

        int[] w = (int[]) cipherState[5];
        int[] t0 = (int[]) cipherState[1];
        int[] t1 = (int[]) cipherState[2];
        int[] t2 = (int[]) cipherState[3];
        int[] t3 = (int[]) cipherState[4];
        byte[] sb = (byte[]) cipherState[0];

        char[] chars = text.toCharArray();
        for (int i1 = 0, c = chars.length; i1 < c;  i1++) {
            if ((i1 % 8) == 0) {
                int a1 = w[0] ^ iv0;
                int a2 = w[1] ^ iv1;
                int a3 = w[2] ^ iv2;
                int a4 = w[3] ^ iv3;
                int b1;
                int b2;
                int b3;
                int b4;
                int r;
                for (r = 4; r < 36; r += 4) {
                    b1 = t0[a1 & 255] ^ t1[(a2 >> 8) & 255] ^ t2[(a3 >> 16) & 255] ^ t3[a4 >>> 24] ^ w[r];
                    b2 = t0[a2 & 255] ^ t1[(a3 >> 8) & 255] ^ t2[(a4 >> 16) & 255] ^ t3[a1 >>> 24] ^ w[r + 1];
                    b3 = t0[a3 & 255] ^ t1[(a4 >> 8) & 255] ^ t2[(a1 >> 16) & 255] ^ t3[a2 >>> 24] ^ w[r + 2];
                    b4 = t0[a4 & 255] ^ t1[(a1 >> 8) & 255] ^ t2[(a2 >> 16) & 255] ^ t3[a3 >>> 24] ^ w[r + 3];
                    r += 4;
                    a1 = t0[b1 & 255] ^ t1[(b2 >> 8) & 255] ^ t2[(b3 >> 16) & 255] ^ t3[b4 >>> 24] ^ w[r];
                    a2 = t0[b2 & 255] ^ t1[(b3 >> 8) & 255] ^ t2[(b4 >> 16) & 255] ^ t3[b1 >>> 24] ^ w[r + 1];
                    a3 = t0[b3 & 255] ^ t1[(b4 >> 8) & 255] ^ t2[(b1 >> 16) & 255] ^ t3[b2 >>> 24] ^ w[r + 2];
                    a4 = t0[b4 & 255] ^ t1[(b1 >> 8) & 255] ^ t2[(b2 >> 16) & 255] ^ t3[b3 >>> 24] ^ w[r + 3];
                }
                // last round...
                b1 = t0[a1 & 255] ^ t1[(a2 >> 8) & 255] ^ t2[(a3 >> 16) & 255] ^ t3[a4 >>> 24] ^ w[r];
                b2 = t0[a2 & 255] ^ t1[(a3 >> 8) & 255] ^ t2[(a4 >> 16) & 255] ^ t3[a1 >>> 24] ^ w[r + 1];
                b3 = t0[a3 & 255] ^ t1[(a4 >> 8) & 255] ^ t2[(a1 >> 16) & 255] ^ t3[a2 >>> 24] ^ w[r + 2];
                b4 = t0[a4 & 255] ^ t1[(a1 >> 8) & 255] ^ t2[(a2 >> 16) & 255] ^ t3[a3 >>> 24] ^ w[r + 3];
                r += 4;
                iv0 = (sb[b1 & 255] & 255) ^
                        ((sb[(b2 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b3 >> 16) & 255] & 255) << 16) ^
                        (sb[b4 >>> 24] << 24) ^ w[r];
                iv1 = (sb[b2 & 255] & 255) ^
                        ((sb[(b3 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b4 >> 16) & 255] & 255) << 16) ^
                        (sb[b1 >>> 24] << 24) ^ w[r + 1];
                iv2 = (sb[b3 & 255] & 255) ^
                        ((sb[(b4 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b1 >> 16) & 255] & 255) << 16) ^
                        (sb[b2 >>> 24] << 24) ^ w[r + 2];
                iv3 = (sb[b4 & 255] & 255) ^
                        ((sb[(b1 >> 8) & 255] & 255) << 8) ^
                        ((sb[(b2 >> 16) & 255] & 255) << 16) ^
                        (sb[b3 >>> 24] << 24) ^ w[r + 3];
            }

            switch (i1 % 8) {
                case 0:
                    chars[i1] = (char) ((iv0 >> 16) ^ chars[i1]);
                    break;
                case 1:
                    chars[i1] ^= iv0;
                    break;
                case 2:
                    chars[i1] = (char) ((iv1 >> 16) ^ chars[i1]);
                    break;
                case 3:
                    chars[i1] ^= iv1;
                    break;
                case 4:
                    chars[i1] = (char) ((iv2 >> 16) ^ chars[i1]);
                    break;
                case 5:
                    chars[i1] ^= iv2;
                    break;
                case 6:
                    chars[i1] = (char) ((iv3 >> 16) ^ chars[i1]);
                    break;
                case 7:
                    chars[i1] ^= iv3;
                    break;
            }
        }
        return new String(chars);
    }

    private static final void initCipherState() {
        int[] pow = new int[0x100];
        // sbox (Sub Bytes)
        byte[] sb = new byte[0x100];
        // tables (mix columns)
        int[] t0 = new int[0x100];
        int[] t1 = new int[0x100];
        int[] t2 = new int[0x100];
        int[] t3 = new int[0x100];

        // round constants
        int[] rcon = new int[30];
        int x;
        int i;
        // generate the sbox matrix, with GF(2^8), g=3
        for (x = 1, i = 0; i < 0x100; ++i) {
            pow[i] = x;
            x ^= (x << 1) ^ (((x >>> 7) & 0x01) * (0x100 | 0x1b));
        }
        sb[0x00] = 0x63;
        for (i = 0; i < 0xff; ++i) {
            int pi = pow[0xff - i];
            pi |= (pi << 8);
            sb[pow[i]] = (byte)((pi ^ (pi >> 4) ^ (pi >> 5) ^ (pi >> 6) ^ (pi >> 7) ^ 0x63) & 0xff);
        }
        // make the other tables
        for (i = 0; i < 0x100; ++i) {
            x = sb[i] & 0xff;
            int x2 = (x << 1) ^ ((x >>> 7) * (0x100 | 0x1b));
            t0[i] = (x ^ x2) << 24 ^ x << 16 ^ x << 8 ^ x2;
            // byte rotations of t0
            t1[i] = t0[i] << 8 | t0[i] >>> 24;
            t2[i] = t0[i] << 16 | t0[i] >>> 16;
            t3[i] = t0[i] << 24 | t0[i] >>> 8;
        }
        x = 1;
        for (i = 0; i < 30; ++i) {
            rcon[i] = x;
            x = x << 1 ^ (x >>> 7) * (0x100 | 0x1b);
        }
        // key material placeholder
        byte[] key = new byte[16];
        key[0] = (byte) 0x00;
        key[1] = (byte) 0x00;
        key[2] = (byte) 0x00;
        key[3] = (byte) 0x00;
        key[4] = (byte) 0x00;
        key[5] = (byte) 0x00;
        key[6] = (byte) 0x00;
        key[7] = (byte) 0x00;
        key[8] = (byte) 0x00;
        key[9] = (byte) 0x00;
        key[10] = (byte) 0x00;
        key[11] = (byte) 0x00;
        key[12] = (byte) 0x00;
        key[13] = (byte) 0x00;
        key[14] = (byte) 0x00;
        key[15] = (byte) 0x00;
        // --------------------------------------------------
        // key expansion
        int[] w = new int[44];
        i = 0;
        int k = 0;
        while (i < 4 && k < key.length) {
            w[i] = ( key[k] & 0xff ) |
                    ( (key[k + 1] & 0xff) << 8) |
                    ( (key[k + 2] & 0xff) << 16) |
                    ( key[k + 3] << 24);
            ++i;
            k = k + 4;
        }
        int t;
        for (i = 4; i < 44; ++i) {
            int last = i - 1;
            t = w[(last >> 2) * 4 + (last & 3)];
            if (i % 4 == 0) {
                t = rotateCipherRight(t, 8);
                t = substituteCipherWord(sb, t);
                t = t ^ rcon[(i / 4) - 1];
            }
            w[(i >> 2) * 4 + (i & 3)] = w[((i-4) >> 2) * 4 + ((i-4) & 3)] ^ t;
        }
        // --------------------------------------------------
        int iv = 1988812586;
        int iv0 = 148949361;
        int iv1 = 1091162302;
        int iv2 = -1581891585;

        // slot 7 receives the caller's stack index
        cipherState = new Object[]{ sb, t0, t1, t2, t3, w, new int[]{ iv, iv0, iv1, iv2 }, null };
        findCallerIndex();
    }

    private static final void findFallbackCallerIndex() {
        try {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            // Frame 0 is skipped. The first frame whose class and method name hash to the target
            // wins.
            for (int i = 1, l = ste.length; i < l; i++) {
                String caller = "";
                try {
                    caller = ste[i].getClassName() + ste[i].getMethodName();
                } catch (Exception e) {
                    // If reading a frame fails, caller stays "" and the search goes on, with 4
                    // left as the index unless a later frame matches.
                    fallbackState[7] = 4;
                }
                int targetHashcode = 434074595;
                if (caller.hashCode() == targetHashcode) {
                    fallbackState[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            // If walking the stack fails, the index falls back to 3.
            fallbackState[7] = 3;
        }
    }

    private static final void findCallerIndex() {
        try {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            for (int i = 1, l = ste.length; i < l; i++) {
                String caller = "";
                try {
                    caller = ste[i].getClassName() + ste[i].getMethodName();
                } catch (Exception e) {
                    // If reading a frame fails, caller stays "" and the search goes on, with 4
                    // left as the index unless a later frame matches.
                    cipherState[7] = 4;
                }
                int targetHashcode = 730968138;
                if (caller.hashCode() == targetHashcode) {
                    cipherState[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            // If walking the stack fails, the index falls back to 3.
            cipherState[7] = 3;
        }
    }

    /**
     * Only 200, 201 and 204 count as success; other 2xx codes such as 202 or 206 return false. The
     * result is never null.
     */
    public Boolean isSuccess() {
        return (status == 200 || status == 201 || status == 204);
    }
}
