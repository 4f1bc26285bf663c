/*
 * Holds an HTTP status code with its body text and reports whether the status counts as success.
 * The static part is four string decoders; each lazily builds AES-128 tables and round keys into
 * its own static Object[] on first use. The array must be assigned before a stack-scanning helper
 * stores a frame depth in slot 7. Each decoder hashes the class and method name at that depth,
 * XORs the hash into four fixed words, and encrypts that block repeatedly in output-feedback
 * fashion. The keystream is XORed 16 bits at a time over the characters, so the same call both
 * encodes and decodes.
 */
package com.dorbefen.locationmanager.http;

/**
 * Instances carry only status and responseText; every other field and method is static and shared
 * by all instances.
 */
public class HttpResponse {

    /**
     * Raw status code as given to the constructor; isSuccess compares it against a fixed set of
     * codes.
     */
    public int status;

    /**
     * Starts as "" so that a null body passed to the constructor leaves an empty string rather
     * than null.
     */
    public String responseText = "";

    public HttpResponse(int status, String responseText) {
        this.status = status;
        // Only a non-null argument replaces the default, so after construction responseText is
        // never null.
        if (responseText!=null) {
            this.responseText = responseText;
        }
    }

    /**
     * Returns a boxed Boolean; callers that unbox it get true only for the three codes tested
     * below.
     */
    public Boolean isSuccess() {
        // Other 2xx codes are not treated as success: 202 or 206 fall through and return false, as
        // does any 3xx, 4xx or 5xx code.
        if ((status == 200) || (status == 201) || (status == 204)) {
            return true;
        }
        return false;
    }

    // Cipher state for _access$000: s-box, four T-tables, round keys, nonce words and caller stack depth.
    private static Object[] tables;

    // Cipher state for onResponse, laid out like tables.
    private static Object[] secondaryTables;

    /**
     * Right rotation by shift bits; for example rotateRight(0x11223344, 8) moves the low byte to
     * the top and gives 0x44112233. A shift of 0 would make the left shift 32, which Java reduces
     * to 0, so the word is returned unchanged.
     */
    private static final int rotateRight(int value, int shift) {
        return (value << (32 - shift)) | (value >>> shift);
    }

    /**
     * Same arithmetic as rotateRight; destroy688 uses this copy, so both table builders produce
     * identical rotations.
     */
    private static final int rotateWord(int value, int shift) {
        return (value << (32 - shift)) | (value >>> shift);
    }

    // Little-endian word from four key bytes.
    private static final int pack(byte[] bytes, int offset) {
        // Bytes {0x01, 0x02, 0x03, 0x04} at offset become 0x04030201; the post-increments step
        // offset through the first three bytes in order and the last read uses the final position.
        return (bytes[offset ++] & 0xFF) | ((bytes[offset ++] & 0xFF) << 8)
                | ((bytes[offset ++] & 0xFF) << 16) | ((bytes[offset] & 0xFF) << 24);
    }

    private static final int subWord(byte[] table, int value) {
        // Runs each of the four bytes of value through the 256-entry table independently and
        // reassembles them in the same byte positions; the & 0xFF masks stop sign extension of
        // negative byte entries from spilling into higher bytes.
        return (((table[value & 0xFF] & 0xFF)) | ((table[(value >> 8) & 0xFF] & 0xFF) << 8)
                | ((table[(value >> 16) & 0xFF] & 0xFF) << 16) | ((table[(value >> 24) & 0xFF] & 0xFF) << 24));
    }

    private static final int substituteWord(byte[] table, int value) {
        // Identical to subWord; destroy688 uses this copy during key expansion.
        return (((table[value & 0xFF] & 0xFF)) | ((table[(value >> 8) & 0xFF] & 0xFF) << 8)
                | ((table[(value >> 16) & 0xFF] & 0xFF) << 16) | ((table[(value >> 24) & 0xFF] & 0xFF) << 24));
    }

    // Builds the AES tables and round keys used by _access$000. The method name is part of the
    // stack-frame lookup in findCallerIndex.
    private static final void onResponse892() {
        // poly starts at 1, the zeroth power of the generator, so logTable[0] is 1.
        int c, i, poly = 1;
        final int[] logTable = new int[256];
        final byte[] sboxTable = new byte[256];
        final int[] te0 = new int[256];
        final int[] te1 = new int[256];
        final int[] te2 = new int[256];
        final int[] te3 = new int[256];
        for (i = 0; i < 256; i++) {
            logTable[i] = poly;
            // Multiplies poly by 3 in GF(2^8): poly ^ (poly << 1) is the multiply, and (poly >>>
            // 7) * 0x11b subtracts the AES reduction polynomial when bit 8 is set. Starting from 1
            // this gives 1, 3, 5, 15, ...
            poly ^= (poly << 1) ^ ((poly >>> 7) * 0x11b);
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly instead of by the
        // loop below.
        sboxTable[0] = 0x63;
        for (i = 0; i < 255; i++) {
            // The inverse of 3^i is 3^(255-i), so poly is the field inverse of logTable[i].
            poly = logTable[255 - i];
            // Duplicating the byte into bits 8 to 15 lets the right shifts below act as 8-bit
            // rotations once the result is cast to byte.
            poly |= (poly << 8);
            // Applies the affine transform (XOR of the inverse with its rotations by 4, 5, 6 and 7
            // bits, then 0x63); the byte cast keeps only the low 8 bits.
            sboxTable[logTable[i]] = (byte) ((poly ^ (poly >> 4) ^ (poly >> 5)
                    ^ (poly >> 6) ^ (poly >> 7)) ^ 0x63);
        }
        for (i = 0; i < 256; i++) {
            c = sboxTable[i] & 0xFF;
            // poly becomes c times 2 in GF(2^8), reduced the same way as above.
            poly = (c << 1) ^ ((c >>> 7) * 0x11b);
            // Packs the MixColumns column for S-box output c as bytes 2c, c, c, 3c from low to
            // high; for c = 0x63, poly is 0xc6, 3c is 0xa5, and te0 is 0xa56363c6.
            te0[i] = (c ^ poly) << 0x18 ^ c << 0x10 ^ c << 8 ^ poly;
            // te1 to te3 are te0 rotated by one, two and three bytes, so one round can use four
            // lookups per column; with the value above te1 is 0x6363c6a5.
            te1[i] = rotateRight(te0[i], 0x18);
            te2[i] = rotateRight(te0[i], 0x10);
            te3[i] = rotateRight(te0[i], 8);
        }
        final int[] rcon = new int[30];
        // Produces 1, 2, 4, ..., 0x80, then 0x1b and 0x36 as the doubling wraps through the
        // reduction; key expansion reads at most rcon[9], since j / 4 - 1 peaks at 43 / 4 - 1.
        for (i = 0, c = 1; i < 30; i++) {
            rcon[i] = c;
            c = (c << 1) ^ ((c >>> 7) * 0x11b);
        }
        // placeholder key
        final byte[] keyBytes = new byte[16];
        // A 16-byte key gives keyWordCount 4 and keySize 10, so keyWords holds 11 round keys of
        // four words, 44 in all.
        final int keyWordCount = keyBytes.length >> 2, keySize = keyWordCount + 6;
        final int[] keyWords = new int[(keySize + 1) << 2];
        for (i = 0; i < keyWordCount; i++) {
            keyWords[i] = pack(keyBytes, i << 2);
        }
        // Each new word XORs the word four back with the previous word, which every fourth index
        // first rotates, substitutes and mixes with a round constant.
        for (int j = keyWordCount; j < (keySize + 1) << 2; j++) {
            c = keyWords[j - 1];
            if (j % keyWordCount == 0) {
                c = subWord(sboxTable, rotateRight(c, 8)) ^ rcon[j / keyWordCount - 1];
            } else if (keyWordCount > 6 && j % keyWordCount == 4) {
                c = subWord(sboxTable, c);
            }
            keyWords[j] = keyWords[j - keyWordCount] ^ c;
        }
        // Slot 7 stays null until findCallerIndex fills it; the decoder reads it straight after
        // this method returns.
        tables = new Object[]{sboxTable, te0, te1, te2, te3, keyWords, new int[]{1988812586, 148949361, 1091162302, -1581891585}, null};
        // This must run after tables is assigned, since findCallerIndex writes into tables[7].
        findCallerIndex();
    }

    // Stores the stack depth of the initializer frame; at that depth _access$000 finds its caller.
    private static final void findCallerIndex() {
        try {
            // Frame 0 is the getStackTrace call itself, which is why the scan below starts at
            // index 1.
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Each frame is identified by its class name concatenated with its method name and
            // compared by String.hashCode, not by the string itself.
            for (int x = 1, y = stackTrace.length; x < y; ++x) {
                String frameName = new StringBuilder().append(stackTrace[x].getClassName()).append(stackTrace[x].getMethodName()).toString();
                // The initializer calls findCallerIndex directly, so the initializer sits one
                // frame above findCallerIndex. _access$000's caller also sits one frame above
                // _access$000, so the index found here serves both. Adding or removing a frame
                // between _access$000 and its caller breaks this.
                if (frameName.hashCode() == 730968138) {
                    // tables[7] is set only here or in the catch. If no frame matches, it stays
                    // null, and the Integer cast in _access$000 then fails on unboxing.
                    tables[7] = x;
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception during the scan leaves a fixed depth of 3 in slot 7.
            tables[7] = 3;
        }
    }

    // Decodes a string by XOR with an AES output-feedback keystream seeded from the caller's class and method name.
    static final String _access$000(String input) {
        // The first call builds the shared tables; later calls reuse them without rebuilding.
        if (tables == null) {
            onResponse892();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Unboxing the stored Integer gives the frame depth; a depth past the end of stackTrace
        // throws ArrayIndexOutOfBoundsException on the next line.
        final int callerIdx = (Integer) tables[7];
        // Renaming the calling method or class, or moving a call to another method, changes this
        // hash and therefore the whole keystream, so text encoded for one caller only decodes
        // correctly in that caller.
        final int key = (stackTrace[callerIdx].getClassName() + stackTrace[callerIdx].getMethodName()).hashCode();
        final int[] shuffle = (int[]) tables[6];
        // The four starting words are the caller hash XORed into each fixed word in slot 6; this
        // block is the first input to the cipher.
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
        // A null input throws NullPointerException here; an empty input skips the loop and returns
        // an empty string.
        final char[] output = input.toCharArray();
        for (int kc = 0; kc < output.length; kc++) {
            // One 128-bit block yields eight 16-bit values, so a new block is made at positions 0,
            // 8, 16 and so on; a 10-character input needs two blocks, with positions 8 and 9 taken
            // from the second.
            if (kc % 8 == 0) {
                // Initial round-key addition with round key 0.
                int t0 = k0 ^ rKey[0];
                int t1 = k1 ^ rKey[1];
                int t2 = k2 ^ rKey[2];
                int t3 = k3 ^ rKey[3];
                int round;
                // Each pass does two full rounds, with round taking 4, 12, 20 and 28, so eight
                // rounds use keyWords[4..35] and the loop exits with round at 36.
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
                // Ninth full round, using keyWords[36..39].
                int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ rKey[round];
                int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ rKey[round + 1];
                int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ rKey[round + 2];
                int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ rKey[round + 3];
                // round becomes 40, pointing at the last round key.
                round += 4;
                // The last round uses only the S-box and no MixColumns; k0 to k3 then hold the
                // encrypted block, which also becomes the input to the next block, giving output
                // feedback. The top byte needs no mask because shifting by 24 drops the
                // sign-extended bits.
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
            // The shift binds tighter than ^, so even positions XOR the high 16 bits of a word and
            // odd positions the low 16 bits left after the char cast; with k0 = 0x12345678,
            // position 0 is XORed with 0x1234 and position 1 with 0x5678.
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
        // Because only XOR is applied, running the result through this method again from the same
        // caller gives the original text back.
        return new String(output);
    }

    // Builds the AES tables and round keys used by onResponse. The method name is part of the
    // stack-frame lookup in findSecondaryCallerIndex.
    private static final void destroy688() {
        // Same construction as onResponse892, producing the AES-128 tables and 44 round-key words,
        // but using rotateWord and substituteWord and storing into secondaryTables.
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
            // Same rotations as te1 to te3 in onResponse892, so the tables match.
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
        // _access$000 do not decode through onResponse.
        secondaryTables = new Object[]{sboxTable, te0, te1, te2, te3, keyWords, new int[]{614706125, 539477993, 1094431721, -945057898}, null};
        // Must follow the assignment above because findSecondaryCallerIndex writes
        // secondaryTables[7].
        findSecondaryCallerIndex();
    }

    // Stores the stack depth of the initializer frame; at that depth onResponse finds its caller.
    private static final void findSecondaryCallerIndex() {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Starts at 1 to skip the getStackTrace frame, as findCallerIndex does.
            for (int x = 1, y = stackTrace.length; x < y; ++x) {
                String frameName = new StringBuilder().append(stackTrace[x].getClassName()).append(stackTrace[x].getMethodName()).toString();
                // The first frame whose name hash matches ends the scan; with no match the loop
                // finishes and slot 7 stays null.
                if (frameName.hashCode() == 434074595) {
                    secondaryTables[7] = x;
                    return;
                }
            }
        } catch (Exception ex) {
            // An exception during the scan leaves a fixed depth of 3.
            secondaryTables[7] = 3;
        }
    }

    // Decodes a string by XOR with an AES output-feedback keystream seeded from the caller's class and method name.
    static final String onResponse(String input) {
        // The first call builds secondaryTables; later calls reuse them.
        if (secondaryTables == null) {
            destroy688();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // As in _access$000, this reads the index stored by findSecondaryCallerIndex and relies on
        // the same one-frame spacing.
        final int callerIdx = (Integer) secondaryTables[7];
        // As in _access$000, the key depends on the class and method name at the stored depth, so
        // moving a call changes the output.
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
        // A null input throws NullPointerException; an empty input returns an empty string.
        final char[] output = input.toCharArray();
        for (int kc = 0; kc < output.length; kc++) {
            if (kc % 8 == 0) {
                int t0 = k0 ^ rKey[0];
                int t1 = k1 ^ rKey[1];
                int t2 = k2 ^ rKey[2];
                int t3 = k3 ^ rKey[3];
                int round;
                // Two rounds per pass for round 4, 12, 20 and 28, exiting with round at 36.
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
                // round becomes 40 for the final S-box-only round.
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
            // Same mapping as in _access$000: even positions take the high halves of k0 to k3, odd
            // positions the low halves.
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
        // Applying the method twice from the same caller restores the input.
        return new String(output);
    }


    /**
     * State for decryptFallback, in the same eight-slot layout as tables; null until
     * initFallbackState runs.
     */
    private static Object[] fallbackState;
    /**
     * State for decryptCipher, same layout; null until initCipherState runs.
     */
    private static Object[] cipherState;

    /**
     * Byte-wise S-box substitution of a word, like subWord.
     */
    private static final int substituteCipherWord(byte[] sb, int w) {
        int a = w & 255;
        int b = w >> 8 & 255;
        int c = w >> 16 & 255;
        int d = w >> 24 & 255;
        // The top byte is not masked, because shifting the sign-extended byte left by 24 discards
        // the extra bits.
        return sb[a] & 255 | (sb[b] & 255) << 8 | (sb[c] & 255) << 16 | sb[d] << 24;
    }

    private static final int rotateCipherRight(int v, int n) {
        // Java uses only the low five bits of a shift count, so v << -n equals v << (32 - n); for
        // n = 8 the left shift is 24 and rotateCipherRight(0x11223344, 8) gives 0x44112233.
        return v >>> n | v << -n;
    }

    /**
     * Builds the same S-box, T-tables and 44 round-key words as destroy688 using a different
     * coding of the same steps, then stores them in fallbackState.
     */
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
            // Multiplies x by 3 in GF(2^8); (x >>> 7) & 0x01 is 1 only when bit 7 was set, so
            // 0x11b is XORed in just then.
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
            // Same column layout as te0 in onResponse892: 2x in the low byte, then x, x, and 3x on
            // top.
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
        // Packs the 16 key bytes into w[0..3] little-endian, four bytes per word.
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
            // (last >> 2) * 4 + (last & 3) always equals last, so t is simply w[i - 1].
            t = w[(last >> 2) * 4 + (last & 3)];
            // Every fourth word is rotated, substituted and mixed with rcon[i / 4 - 1], the same
            // schedule as onResponse892; index 43 reads at most rcon[9].
            if (i % 4 == 0) {
                t = rotateRight(t, 8);
                t = substituteWord(sb, t);
                t = t ^ rcon[(i / 4) - 1];
            }
            // The index expressions reduce to w[i] = w[i - 4] ^ t.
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
        // The first call builds fallbackState; later calls reuse it.
        if (fallbackState == null) {
            initFallbackState();
        }
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Integer i = (Integer) fallbackState[7];
        // The key source is the class and method name at the stored depth, as in the other
        // decoders.
        String methodName = ste[i].getClassName() + ste[i].getMethodName();
        int cv = methodName.hashCode();
        int[] name = (int[]) fallbackState[6];
        // Starting block is the caller hash XORed into each fixed word from slot 6.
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

        // A null text throws NullPointerException; an empty text returns an empty string.
        char[] chars = text.toCharArray();
        for (int i1 = 0, c = chars.length; i1 < c;  i1++) {
            if ((i1 % 8) == 0) {
                // Initial round-key addition with w[0..3].
                int a1 = w[0] ^ iv0;
                int a2 = w[1] ^ iv1;
                int a3 = w[2] ^ iv2;
                int a4 = w[3] ^ iv3;
                int b1;
                int b2;
                int b3;
                int b4;
                int r;
                // r advances by 4 in the header and by 4 inside the body, so it takes 4, 12, 20
                // and 28: two rounds per pass, eight in all, leaving r at 36.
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
                // r becomes 40 for the final round.
                r += 4;
                // Final S-box-only round; iv0 to iv3 become both this block's keystream and the
                // next block's input.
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

            // Even positions take the high 16 bits of a word, odd positions the low 16 bits.
            switch (i1 % 8) {
                case 0:
                    chars[i1] = (char) ((iv0 >> 16) ^ chars[i1]);
                    break;
                case 1:
                    // The compound ^= on a char narrows the result to its low 16 bits, the same as
                    // the explicit cast used for the even cases.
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
        // XOR with the same keystream undoes itself, so a second call from the same caller
        // restores the text.
        return new String(chars);
    }

    // Decodes a string by XOR with a keystream derived from the calling method's name
    static final String decryptCipher(String text) {
        // Builds cipherState on the first call only.
        if (cipherState == null) {
            initCipherState();
        }
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Integer i = (Integer) cipherState[7];
        String methodName = ste[i].getClassName() + ste[i].getMethodName();
        int cv = methodName.hashCode();
        int[] name = (int[]) cipherState[6];
        // Caller hash XORed into the four fixed words set by initCipherState.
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

        // A null text throws NullPointerException; an empty text returns an empty string.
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
                // Advances r by 8 per pass across two rounds, ending at 36 after eight rounds.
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
                // r becomes 40 for the last round key.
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

            // Same 16-bit split as decryptFallback.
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
        // A second call from the same caller with the result restores the input.
        return new String(chars);
    }

    /**
     * Builds the tables and round keys into cipherState, using rotateCipherRight and
     * substituteCipherWord in the key schedule.
     */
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
            // Powers of 3 in GF(2^8), reduced by 0x11b when bit 7 was set.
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
            // Column layout 2x, x, x, 3x from low byte to high, matching the other builders.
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
        // Packs the key bytes into w[0..3] little-endian.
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
            // The index expression equals i - 1.
            t = w[(last >> 2) * 4 + (last & 3)];
            if (i % 4 == 0) {
                // rotateCipherRight by 8 gives the same result as rotateRight by 8.
                t = rotateCipherRight(t, 8);
                t = substituteCipherWord(sb, t);
                t = t ^ rcon[(i / 4) - 1];
            }
            // Reduces to w[i] = w[i - 4] ^ t.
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

    /**
     * Scans the stack for a frame whose name hash equals the value findSecondaryCallerIndex also
     * looks for, and records its depth in fallbackState[7].
     */
    private static final void findFallbackCallerIndex() {
        try {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            for (int i = 1, l = ste.length; i < l; i++) {
                // caller is reset for every frame, so a failed name lookup does not carry over the
                // previous frame's name.
                String caller = "";
                try {
                    caller = ste[i].getClassName() + ste[i].getMethodName();
                } catch (Exception e) {
                    // A failure reading one frame's names stores depth 4 and the scan goes on; a
                    // later matching frame still overwrites it.
                    fallbackState[7] = 4;
                }
                int targetHashcode = 434074595;
                // The first matching frame ends the scan; with no match slot 7 keeps whatever was
                // stored, null or 4.
                if (caller.hashCode() == targetHashcode) {
                    fallbackState[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            // A failure outside the per-frame lookup, such as getStackTrace throwing, stores depth
            // 3.
            fallbackState[7] = 3;
        }
    }

}
