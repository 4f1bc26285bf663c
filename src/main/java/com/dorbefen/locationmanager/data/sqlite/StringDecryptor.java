/*
 * Restores text by XORing its characters with a keystream made from AES-style rounds. The S-box,
 * column tables, round keys and initial block are built once, on first use, and kept together in
 * one static array. The keystream starts from the initial block mixed with the hash of one stack
 * frame's class and method name, so the same input can decode differently for different callers.
 * With the same caller, decrypt is its own inverse, because XOR with the same keystream undoes
 * itself.
 */
package com.dorbefen.locationmanager.data.sqlite;

public class StringDecryptor {

    // [0] S-box, [1..4] round tables, [5] round keys, [6] initial block, [7] caller frame index
    private static Object[] tables;

    // Every 8 characters consume one AES-128 block; the block starts from the initial block
    // mixed with the hash of the caller's class and method name and is encrypted again each time.
    static final String decrypt(String s) {
        // Built lazily on the first call; later calls reuse the same tables.
        if (tables == null) {
            initTables();
        }
        // The frame index is read on every call, so which caller's name is mixed in depends on how
        // deep the call sits.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] initialBlock = (int[]) tables[6];
        // All four words start from the same caller hash, each XORed with a different word of the
        // initial block.
        int block0 = callerHash ^ initialBlock[0];
        int block1 = callerHash ^ initialBlock[1];
        int block2 = callerHash ^ initialBlock[2];
        int block3 = callerHash ^ initialBlock[3];
        int[] roundKeys = (int[]) tables[5];
        int[] te0 = (int[]) tables[1];
        int[] te1 = (int[]) tables[2];
        int[] te2 = (int[]) tables[3];
        int[] te3 = (int[]) tables[4];
        byte[] sBox = (byte[]) tables[0];
        // Works on a new array, so s is left as it is. An empty s returns an empty string without
        // running any round.
        char[] c = s.toCharArray();
        try {
            int length = c.length;
            for (int i = 0; i < length; i++) {
                // The block is encrypted in place and becomes the input for the next block, so
                // characters 8 to 15 depend on the block that covered characters 0 to 7.
                if (i % 8 == 0) {
                    int s0 = block0 ^ roundKeys[0];
                    int s1 = block1 ^ roundKeys[1];
                    int s2 = block2 ^ roundKeys[2];
                    int s3 = block3 ^ roundKeys[3];
                    int round;
                    int next;
                    // Each pass applies two full rounds. Starting at 4 and stepping by 8, it makes
                    // passes at 4, 12, 20 and 28, which uses round keys 4 to 35 and leaves round
                    // at 36.
                    for (round = 4; round < 36; round = next + 4) {
                        int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                                ^ te3[s3 >>> 24] ^ roundKeys[round];
                        int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                                ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                        int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff]
                                ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                        int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff]
                                ^ te3[s2 >>> 24] ^ roundKeys[round + 3];
                        next = round + 4;
                        s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[next];
                        s1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[next + 1];
                        s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[next + 2];
                        s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[next + 3];
                    }
                    // The ninth full round, using round keys 36 to 39.
                    int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                            ^ roundKeys[round];
                    int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                            ^ roundKeys[round + 1];
                    int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                            ^ roundKeys[round + 2];
                    int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                            ^ roundKeys[round + 3];
                    // The last round uses only the S-box and round keys 40 to 43, the final words
                    // of the 44. The top byte needs no & 0xff because << 24 pushes out the sign
                    // bits.
                    int last = round + 4;
                    block0 = sBox[t0 & 0xff] & 0xff ^ (sBox[t1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t3 >>> 24] << 24 ^ roundKeys[last + 0];
                    block1 = sBox[t1 & 0xff] & 0xff ^ (sBox[t2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t0 >>> 24] << 24 ^ roundKeys[last + 1];
                    block2 = sBox[t2 & 0xff] & 0xff ^ (sBox[t3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t1 >>> 24] << 24 ^ roundKeys[last + 2];
                    block3 = sBox[t3 & 0xff] & 0xff ^ (sBox[t0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                try {
                    // Even positions take the high 16 bits of a word and odd positions the low 16
                    // bits, and the cast drops the rest. For example, i = 5 uses the low half of
                    // block2.
                    switch (i % 8) {
                        case 0:
                            c[i] = (char) (block0 >> 16 ^ c[i]);
                            break;
                        case 1:
                            c[i] = (char) (block0 ^ c[i]);
                            break;
                        case 2:
                            c[i] = (char) (block1 >> 16 ^ c[i]);
                            break;
                        case 3:
                            c[i] = (char) (block1 ^ c[i]);
                            break;
                        case 4:
                            c[i] = (char) (block2 >> 16 ^ c[i]);
                            break;
                        case 5:
                            c[i] = (char) (block2 ^ c[i]);
                            break;
                        case 6:
                            c[i] = (char) (block3 >> 16 ^ c[i]);
                            break;
                        case 7:
                            c[i] = (char) (block3 ^ c[i]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // go on with the next character
                }
            }
        } catch (Exception e) {
            // return what has been decoded so far
        }
        // If an exception ends the loop, the remaining characters stay as they were in the input,
        // so the result has the same length as s.
        return new String(c);
    }

    /**
     * A negative shift count uses its low five bits, so value << -distance equals value << (32 -
     * distance). For distance 8 that is a shift of 24.
     */
    private static final int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

    /**
     * Puts each byte of a word through the S-box for key expansion. The top byte is unmasked
     * because << 24 discards the sign-extended bits.
     */
    private static final int subWord(byte[] sBox, int word) {
        int fallback = sBox[14] << 16;
        try {
            return sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8
                    | (sBox[word >> 16 & 0xff] & 0xff) << 16 | sBox[word >> 24 & 0xff] << 24;
        } catch (Exception e) {
            try {
                return sBox[word & 0x7f] >> 8;
            } catch (Exception e1) {
                return fallback;
            }
        }
    }

    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        // powers[i] is 3 to the power i in the AES field: XORing power with its double (reduced by
        // 283 to stay below 256) multiplies it by 3. This gives 1, 3, 5, 15, 17, and so on, and
        // index 255 wraps back to 1.
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        sBox[0] = 99;
        try {
            // The inverse of powers[index] is powers[255 - index]. The affine step writes the byte
            // twice side by side, so right shifts by 4 to 7 act as left rotations by 4 to 1,
            // followed by XOR with 0x63. Zero has no inverse, which is why sBox[0] is set to 99
            // before the loop.
            for (int index = 0; index < 255; index++) {
                int inverse = powers[255 - index];
                int spread = inverse | inverse << 8;
                sBox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int index = 0; index < 256; index++) {
                // The mask undoes Java's signed byte. column packs 2, 1, 1 and 3 times the S-box
                // value, lowest byte first. te1 to te3 are the same word rotated left by 8, 16 and
                // 24 bits.
                int value = sBox[index] & 0xff;
                int doubled = value << 1 ^ (value >>> 7) * 283;
                int column = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
                te0[index] = column;
                te1[index] = column << 8 | column >>> -8;
                te2[index] = column << 16 | column >>> -16;
                te3[index] = column << 24 | column >>> -24;
            }
            int constant = 1;
            // Successive field doublings give 1, 2, 4, ..., 128, and then 27 once 256 is reduced
            // by 283. Only indexes 0 to 9 are read, because index / 4 - 1 runs over that range.
            for (int index = 0; index < 30; index++) {
                roundConstants[index] = constant;
                constant = constant << 1 ^ (constant >>> 7) * 283;
            }
        } catch (Exception e) {
            // keep the tables as far as they were filled
        }

        byte[] key = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };

        // Four key words give 10 rounds and 44 round-key words. The keyWords > 6 branch below
        // never runs with this value.
        int keyWords = 4;
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        try {
            int word = 0;
            try {
                // Each group of four key bytes forms one word, lowest byte first, filling round
                // keys 0 to 3.
                for (int offset = 0; offset < 16; offset += 4) {
                    roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                            | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                    word++;
                }
            } catch (Exception e) {
                // the expansion below still runs
            }
            int total = rounds + 1 << 2;
            // The index arithmetic (i >> 2) * 4 + (i & 3) equals i. Each new word is the word four
            // back XORed with temp. At every fourth word, temp is first rotated, put through the
            // S-box and XORed with a round constant; for example, word 4 uses roundConstants[0] =
            // 1.
            for (int index = keyWords; index < total; index++) {
                int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                if (index % keyWords == 0) {
                    temp = subWord(sBox, rotateRight(temp, 8)) ^ roundConstants[index / keyWords - 1];
                } else if (keyWords > 6 && index % keyWords == 4) {
                    temp = subWord(sBox, temp);
                }
                roundKeys[(index >> 2) * 4 + (index & 3)] =
                        roundKeys[(index - keyWords >> 2) * 4 + (index - keyWords & 3)] ^ temp;
            }
        } catch (Exception e) {
            // keep the round keys as far as they were expanded
        }

        // decrypt XORs each of these words with the caller hash to form its first block.
        int[] initialBlock = new int[4];
        initialBlock[0] = -268231851;
        initialBlock[1] = 1180036061;
        initialBlock[2] = -1753484084;
        initialBlock[3] = 1027393174;
        // tables must be assigned before findCallerIndex runs, because that method writes slot 7
        // into it.
        Object[] state = new Object[8];
        state[0] = sBox;
        state[1] = te0;
        state[2] = te1;
        state[3] = te2;
        state[4] = te3;
        state[5] = roundKeys;
        state[6] = initialBlock;
        tables = state;
        findCallerIndex();
    }

    /**
     * Walks the stack from index 1 and stores in slot 7 the first index whose class name plus
     * method name hashes to targetHash, then returns. A frame whose names cannot be read stores 4,
     * and the search goes on. An exception anywhere else stores 3.
     */
    private static final void findCallerIndex() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            int targetHash = -878891886;
            for (int index = 1; index < length; index++) {
                StringBuilder builder = new StringBuilder();
                try {
                    try {
                        builder = builder.append(stackTrace[index].getClassName())
                                .append(stackTrace[index].getMethodName());
                    } catch (Exception e) {
                        tables[7] = 4;
                    }
                } finally {
                    // Running this check in finally means that a partly built name is still
                    // compared when appending failed.
                    if (builder.toString().hashCode() == targetHash) {
                        tables[7] = index;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }
}
