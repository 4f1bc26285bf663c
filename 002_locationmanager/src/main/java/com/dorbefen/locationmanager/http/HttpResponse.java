package com.dorbefen.locationmanager.http;

public class HttpResponse {

    public int status;

    public String responseText = "";

    public HttpResponse(int status, String responseText) {
        this.status = status;
        // A null body leaves the default empty string, so responseText is never null after
        // construction.
        if (responseText!=null) {
            this.responseText = responseText;
        }
    }

    /**
     * Only 200, 201 and 204 count as success; other 2xx codes such as 202 or 206, and every 3xx,
     * return false.
     */
    public Boolean isSuccess() {
        if ((status == 200) || (status == 201) || (status == 204)) {
            return true;
        }
        return false;
    }

    // Cipher state for decipher: s-box, four T-tables, round keys, nonce words and caller stack depth.
    private static Object[] tables;

    // Cipher state for decipherSecondary, laid out like tables.
    private static Object[] secondaryTables;

    /**
     * Rotates right by shift. Callers pass 8, 16 or 24; a shift of 0 also returns the value
     * unchanged, because Java masks the 32-bit left shift to 0.
     */
    private static final int rotateRight(int value, int shift) {
        return (value << (32 - shift)) | (value >>> shift);
    }

    private static final int rotateWord(int value, int shift) {
        return (value << (32 - shift)) | (value >>> shift);
    }

    // Little-endian word from four key bytes.
    private static final int pack(byte[] bytes, int offset) {
        // The increments change only the local copy of offset. Bytes 01 02 03 04 pack to
        // 0x04030201.
        return (bytes[offset ++] & 0xFF) | ((bytes[offset ++] & 0xFF) << 8)
                | ((bytes[offset ++] & 0xFF) << 16) | ((bytes[offset] & 0xFF) << 24);
    }

    private static final int subWord(byte[] table, int value) {
        // Applies the s-box to each byte of the word and keeps every byte in its own position.
        return (((table[value & 0xFF] & 0xFF)) | ((table[(value >> 8) & 0xFF] & 0xFF) << 8)
                | ((table[(value >> 16) & 0xFF] & 0xFF) << 16) | ((table[(value >> 24) & 0xFF] & 0xFF) << 24));
    }

    private static final int substituteWord(byte[] table, int value) {
        return (((table[value & 0xFF] & 0xFF)) | ((table[(value >> 8) & 0xFF] & 0xFF) << 8)
                | ((table[(value >> 16) & 0xFF] & 0xFF) << 16) | ((table[(value >> 24) & 0xFF] & 0xFF) << 24));
    }

    // Builds the AES tables and round keys used by decipher. The method name is part of the
    // stack-frame lookup in findCallerIndex.
    private static final void onResponse892() {
        int c, i, poly = 1;
        final int[] logTable = new int[256];
        final byte[] sboxTable = new byte[256];
        final int[] te0 = new int[256];
        final int[] te1 = new int[256];
        final int[] te2 = new int[256];
        final int[] te3 = new int[256];
        // Each step multiplies poly by 3 in GF(2^8). XOR with 0x11b clears bit 8, so values stay
        // in 0..255, e.g. 1, 3, 5, 15, 17.
        for (i = 0; i < 256; i++) {
            logTable[i] = poly;
            poly ^= (poly << 1) ^ ((poly >>> 7) * 0x11b);
        }
        // Zero has no multiplicative inverse, so its entry is set directly rather than by the
        // loop.
        sboxTable[0] = 0x63;
        for (i = 0; i < 255; i++) {
            // The inverse of the i-th power is the (255 - i)-th power. Doubling the byte into bits
            // 8..15 turns the shifts by 4 to 7 into 8-bit rotations; the byte cast keeps the low 8
            // bits.
            poly = logTable[255 - i];
            poly |= (poly << 8);
            sboxTable[logTable[i]] = (byte) ((poly ^ (poly >> 4) ^ (poly >> 5)
                    ^ (poly >> 6) ^ (poly >> 7)) ^ 0x63);
        }
        for (i = 0; i < 256; i++) {
            c = sboxTable[i] & 0xFF;
            poly = (c << 1) ^ ((c >>> 7) * 0x11b);
            // poly is 2·c and c ^ poly is 3·c. Bytes from low to high are 2c, c, c, 3c, which is
            // the MixColumns column for the little-endian words from pack. te1 to te3 are the same
            // column rotated by 8, 16 and 24 bits.
            te0[i] = (c ^ poly) << 0x18 ^ c << 0x10 ^ c << 8 ^ poly;
            te1[i] = rotateRight(te0[i], 0x18);
            te2[i] = rotateRight(te0[i], 0x10);
            te3[i] = rotateRight(te0[i], 8);
        }
        // With a 16-byte key the schedule reads only rcon[0..9], because j / 4 - 1 reaches at most
        // 9.
        final int[] rcon = new int[30];
        for (i = 0, c = 1; i < 30; i++) {
            rcon[i] = c;
            c = (c << 1) ^ ((c >>> 7) * 0x11b);
        }
        // placeholder key
        final byte[] keyBytes = new byte[16];
        // A 16-byte key gives 4 key words and 10 rounds, so keyWords holds (10 + 1) * 4 = 44
        // words.
        final int keyWordCount = keyBytes.length >> 2, keySize = keyWordCount + 6;
        final int[] keyWords = new int[(keySize + 1) << 2];
        for (i = 0; i < keyWordCount; i++) {
            keyWords[i] = pack(keyBytes, i << 2);
        }
        for (int j = keyWordCount; j < (keySize + 1) << 2; j++) {
            c = keyWords[j - 1];
            if (j % keyWordCount == 0) {
                c = subWord(sboxTable, rotateRight(c, 8)) ^ rcon[j / keyWordCount - 1];
            } else if (keyWordCount > 6 && j % keyWordCount == 4) {
                c = subWord(sboxTable, c);
            }
            keyWords[j] = keyWords[j - keyWordCount] ^ c;
        }
        tables = new Object[]{sboxTable, te0, te1, te2, te3, keyWords, new int[]{1988812586, 148949361, 1091162302, -1581891585}, null};
        // The caller index must be recorded after tables is assigned, because findCallerIndex
        // writes into tables[7].
        findCallerIndex();
    }

    // Stores the stack depth of the initializer frame; at that depth decipher finds its caller.
    private static final void findCallerIndex() {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int x = 1, y = stackTrace.length; x < y; ++x) {
                String frameName = new StringBuilder().append(stackTrace[x].getClassName()).append(stackTrace[x].getMethodName()).toString();
                // The initializer calls findCallerIndex directly, so the initializer sits one
                // frame above findCallerIndex. decipher's caller also sits one frame above
                // decipher, so the index found here serves both. Adding or removing a frame
                // between decipher and its caller breaks this.
                if (frameName.hashCode() == 730968138) {
                    // tables[7] is set only here or in the catch. If no frame matches, it stays
                    // null, and the Integer cast in decipher then fails on unboxing.
                    tables[7] = x;
                    return;
                }
            }
        } catch (Exception ex) {
            tables[7] = 3;
        }
    }

    // Decodes a string by XOR with an AES output-feedback keystream seeded from the caller's class and method name.
    static final String decipher(String input) {
        if (tables == null) {
            onResponse892();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final int callerIdx = (Integer) tables[7];
        // The keystream depends on the caller's class and method name. Renaming or moving a
        // calling method therefore changes what its encoded strings decode to.
        final int key = (stackTrace[callerIdx].getClassName() + stackTrace[callerIdx].getMethodName()).hashCode();
        final int[] shuffle = (int[]) tables[6];
        // Each seed word is the caller hash XOR a fixed constant. The four words form the first
        // 128-bit block, which is encrypted to produce the keystream.
        int k0 = key ^ shuffle[0];
        int k1 = key ^ shuffle[1];
        int k2 = key ^ shuffle[2];
        int k3 = key ^ shuffle[3];
        final int[] rKey = (int[]) tables[5];
        final int[] te0 = (int[]) tables[1];
        final int[] te1 = (int[]) tables[2];
        final int[] te2 = (int[]) tables[3];
        final int[] te3 = (int[]) tables[4];
        final byte[] sboxTable = (byte[]) tables[0];
        final char[] output = input.toCharArray();
        for (int kc = 0; kc < output.length; kc++) {
            // One encrypted block gives four 32-bit words, which is eight 16-bit chars. A 20-char
            // input uses three blocks: chars 0-7, 8-15 and 16-19.
            if (kc % 8 == 0) {
                int t0 = k0 ^ rKey[0];
                int t1 = k1 ^ rKey[1];
                int t2 = k2 ^ rKey[2];
                int t3 = k3 ^ rKey[3];
                int round;
                // Each pass does two rounds at round = 4, 12, 20 and 28. With the rounds at 161
                // and 165 that makes ten rounds and reads rKey up to index 43. The bounds 36 and
                // 40 match only the 44-word schedule of a 16-byte key.
                for (round = 4; round < 36; round += 8) {
                    // The unsigned shift >>> 24 already yields 0..255, so the top byte needs no
                    // mask.
                    int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rKey[round];
                    int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rKey[round + 1];
                    int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rKey[round + 2];
                    int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rKey[round + 3];
                    t0 = te0[u0 & 0xFF] ^ te1[(u1 >> 8) & 0xFF] ^ te2[(u2 >> 16) & 0xFF] ^ te3[u3 >>> 24] ^ rKey[round + 4];
                    t1 = te0[u1 & 0xFF] ^ te1[(u2 >> 8) & 0xFF] ^ te2[(u3 >> 16) & 0xFF] ^ te3[u0 >>> 24] ^ rKey[round + 5];
                    t2 = te0[u2 & 0xFF] ^ te1[(u3 >> 8) & 0xFF] ^ te2[(u0 >> 16) & 0xFF] ^ te3[u1 >>> 24] ^ rKey[round + 6];
                    t3 = te0[u3 & 0xFF] ^ te1[(u0 >> 8) & 0xFF] ^ te2[(u1 >> 16) & 0xFF] ^ te3[u2 >>> 24] ^ rKey[round + 7];
                }
                int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rKey[round];
                int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rKey[round + 1];
                int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rKey[round + 2];
                int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rKey[round + 3];
                round += 4;
                // The last round uses only the s-box and has no column mixing. The top byte's sign
                // extension is pushed out by the shift of 24, so it needs no mask. The output
                // replaces k0..k3, so each block encrypts the previous block's output.
                k0 = ((int) sboxTable[u0 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u1 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u2 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u3 >>> 24]) << 24) ^ rKey[round];
                k1 = ((int) sboxTable[u1 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u2 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u3 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u0 >>> 24]) << 24) ^ rKey[round + 1];
                k2 = ((int) sboxTable[u2 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u3 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u0 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u1 >>> 24]) << 24) ^ rKey[round + 2];
                k3 = ((int) sboxTable[u3 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u0 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u1 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u2 >>> 24]) << 24) ^ rKey[round + 3];
            }
            // The char cast keeps the low 16 bits. Even positions take the high half of a word and
            // odd positions the low half, so k0 = 0x12345678 XORs chars with 0x1234 and then
            // 0x5678. XOR is its own inverse, so the same call both encodes and decodes for a
            // given caller.
            switch (kc % 8) {
                case 0:
                    output[kc] = (char) (output[kc] ^ k0 >> 16);
                    break;
                case 1:
                    output[kc] = (char) (output[kc] ^ k0);
                    break;
                case 2:
                    output[kc] = (char) (output[kc] ^ k1 >> 16);
                    break;
                case 3:
                    output[kc] = (char) (output[kc] ^ k1);
                    break;
                case 4:
                    output[kc] = (char) (output[kc] ^ k2 >> 16);
                    break;
                case 5:
                    output[kc] = (char) (output[kc] ^ k2);
                    break;
                case 6:
                    output[kc] = (char) (output[kc] ^ k3 >> 16);
                    break;
                case 7:
                    output[kc] = (char) (output[kc] ^ k3);
                    break;
            }
        }
        return new String(output);
    }

    // Builds the AES tables and round keys used by decipherSecondary. The method name is part of the
    // stack-frame lookup in findSecondaryCallerIndex.
    private static final void destroy688() {
        int c, i, poly = 1;
        final int[] logTable = new int[256];
        final byte[] sboxTable = new byte[256];
        final int[] te0 = new int[256];
        final int[] te1 = new int[256];
        final int[] te2 = new int[256];
        final int[] te3 = new int[256];
        for (i = 0; i < 256; i++) {
            logTable[i] = poly;
            poly ^= (poly << 1) ^ ((poly >>> 7) * 0x11b);
        }
        sboxTable[0] = 0x63;
        for (i = 0; i < 255; i++) {
            poly = logTable[255 - i];
            poly |= (poly << 8);
            sboxTable[logTable[i]] = (byte) ((poly ^ (poly >> 4) ^ (poly >> 5)
                    ^ (poly >> 6) ^ (poly >> 7)) ^ 0x63);
        }
        for (i = 0; i < 256; i++) {
            c = sboxTable[i] & 0xFF;
            poly = (c << 1) ^ ((c >>> 7) * 0x11b);
            te0[i] = (c ^ poly) << 0x18 ^ c << 0x10 ^ c << 8 ^ poly;
            te1[i] = rotateWord(te0[i], 0x18);
            te2[i] = rotateWord(te0[i], 0x10);
            te3[i] = rotateWord(te0[i], 8);
        }
        final int[] rcon = new int[30];
        for (i = 0, c = 1; i < 30; i++) {
            rcon[i] = c;
            c = (c << 1) ^ ((c >>> 7) * 0x11b);
        }
        // placeholder key
        final byte[] keyBytes = new byte[16];
        final int keyWordCount = keyBytes.length >> 2, keySize = keyWordCount + 6;
        final int[] keyWords = new int[(keySize + 1) << 2];
        for (i = 0; i < keyWordCount; i++) {
            keyWords[i] = pack(keyBytes, i << 2);
        }
        for (int j = keyWordCount; j < (keySize + 1) << 2; j++) {
            c = keyWords[j - 1];
            if (j % keyWordCount == 0) {
                c = substituteWord(sboxTable, rotateWord(c, 8)) ^ rcon[j / keyWordCount - 1];
            } else if (keyWordCount > 6 && j % keyWordCount == 4) {
                c = substituteWord(sboxTable, c);
            }
            keyWords[j] = keyWords[j - keyWordCount] ^ c;
        }
        // The constants and the lookup hash differ from those in tables, so strings encoded for
        // decipher do not decode through decipherSecondary.
        secondaryTables = new Object[]{sboxTable, te0, te1, te2, te3, keyWords, new int[]{614706125, 539477993, 1094431721, -945057898}, null};
        findSecondaryCallerIndex();
    }

    // Stores the stack depth of the initializer frame; at that depth decipherSecondary finds its caller.
    private static final void findSecondaryCallerIndex() {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int x = 1, y = stackTrace.length; x < y; ++x) {
                String frameName = new StringBuilder().append(stackTrace[x].getClassName()).append(stackTrace[x].getMethodName()).toString();
                if (frameName.hashCode() == 434074595) {
                    secondaryTables[7] = x;
                    return;
                }
            }
        } catch (Exception ex) {
            secondaryTables[7] = 3;
        }
    }

    // Decodes a string by XOR with an AES output-feedback keystream seeded from the caller's class and method name.
    static final String decipherSecondary(String input) {
        if (secondaryTables == null) {
            destroy688();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // As in decipher, this reads the index stored by findSecondaryCallerIndex and relies on
        // the same one-frame spacing.
        final int callerIdx = (Integer) secondaryTables[7];
        final int key = (stackTrace[callerIdx].getClassName() + stackTrace[callerIdx].getMethodName()).hashCode();
        final int[] shuffle = (int[]) secondaryTables[6];
        int k0 = key ^ shuffle[0];
        int k1 = key ^ shuffle[1];
        int k2 = key ^ shuffle[2];
        int k3 = key ^ shuffle[3];
        final int[] rKey = (int[]) secondaryTables[5];
        final int[] te0 = (int[]) secondaryTables[1];
        final int[] te1 = (int[]) secondaryTables[2];
        final int[] te2 = (int[]) secondaryTables[3];
        final int[] te3 = (int[]) secondaryTables[4];
        final byte[] sboxTable = (byte[]) secondaryTables[0];
        final char[] output = input.toCharArray();
        for (int kc = 0; kc < output.length; kc++) {
            if (kc % 8 == 0) {
                int t0 = k0 ^ rKey[0];
                int t1 = k1 ^ rKey[1];
                int t2 = k2 ^ rKey[2];
                int t3 = k3 ^ rKey[3];
                int round;
                for (round = 4; round < 36; round += 8) {
                    int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rKey[round];
                    int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rKey[round + 1];
                    int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rKey[round + 2];
                    int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rKey[round + 3];
                    t0 = te0[u0 & 0xFF] ^ te1[(u1 >> 8) & 0xFF] ^ te2[(u2 >> 16) & 0xFF] ^ te3[u3 >>> 24] ^ rKey[round + 4];
                    t1 = te0[u1 & 0xFF] ^ te1[(u2 >> 8) & 0xFF] ^ te2[(u3 >> 16) & 0xFF] ^ te3[u0 >>> 24] ^ rKey[round + 5];
                    t2 = te0[u2 & 0xFF] ^ te1[(u3 >> 8) & 0xFF] ^ te2[(u0 >> 16) & 0xFF] ^ te3[u1 >>> 24] ^ rKey[round + 6];
                    t3 = te0[u3 & 0xFF] ^ te1[(u0 >> 8) & 0xFF] ^ te2[(u1 >> 16) & 0xFF] ^ te3[u2 >>> 24] ^ rKey[round + 7];
                }
                int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rKey[round];
                int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rKey[round + 1];
                int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rKey[round + 2];
                int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rKey[round + 3];
                round += 4;
                k0 = ((int) sboxTable[u0 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u1 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u2 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u3 >>> 24]) << 24) ^ rKey[round];
                k1 = ((int) sboxTable[u1 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u2 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u3 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u0 >>> 24]) << 24) ^ rKey[round + 1];
                k2 = ((int) sboxTable[u2 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u3 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u0 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u1 >>> 24]) << 24) ^ rKey[round + 2];
                k3 = ((int) sboxTable[u3 & 0xFF] & 0xFF) ^
                        (((int) sboxTable[(u0 >> 8) & 0xFF] & 0xFF) << 8) ^
                        (((int) sboxTable[(u1 >> 16) & 0xFF] & 0xFF) << 16) ^
                        (((int) sboxTable[u2 >>> 24]) << 24) ^ rKey[round + 3];
            }
            switch (kc % 8) {
                case 0:
                    output[kc] = (char) (output[kc] ^ k0 >> 16);
                    break;
                case 1:
                    output[kc] = (char) (output[kc] ^ k0);
                    break;
                case 2:
                    output[kc] = (char) (output[kc] ^ k1 >> 16);
                    break;
                case 3:
                    output[kc] = (char) (output[kc] ^ k1);
                    break;
                case 4:
                    output[kc] = (char) (output[kc] ^ k2 >> 16);
                    break;
                case 5:
                    output[kc] = (char) (output[kc] ^ k2);
                    break;
                case 6:
                    output[kc] = (char) (output[kc] ^ k3 >> 16);
                    break;
                case 7:
                    output[kc] = (char) (output[kc] ^ k3);
                    break;
            }
        }
        return new String(output);
    }
}
