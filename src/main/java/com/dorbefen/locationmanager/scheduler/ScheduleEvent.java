/*
 * Carries the enabled flag posted after a schedule alarm, and hosts decode, which XORs each
 * character of a string with a keystream from a ten-round 128-bit Rijndael block cipher. The
 * tables and expanded key are built once, lazily, into keyTables, and findCallerIndex records
 * which stack depth supplies key material. Because the keystream is seeded from the hash of the
 * class and method name at that depth, the result depends on the call chain reaching decode. Since
 * XOR is its own inverse, applying it twice from the same place restores the input.
 */
package com.dorbefen.locationmanager.scheduler;

public class ScheduleEvent {
    private Boolean enabled;

    public ScheduleEvent(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Slots: 0 is the S-box, 1 to 4 the round tables, 5 the expanded key, 6 the seed words and 7
     * the boxed stack index read by decode; the array is null until the first decode.
     */
    private static Object[] keyTables;

    /**
     * A negative shift count is taken modulo 32, so n << -d equals n << (32 - d); with d = 8 the
     * word's low byte moves to the top.
     */
    private static final int rotateRight(int n, int d) {
        return n >>> d | n << -d;
    }

    private static final int subWord(byte[] bs, int n) {
        // Runs every byte of the word through the S-box. The top byte needs no mask because
        // shifting it by 24 drops its sign bits.
        return bs[n & 0xff] & 0xff
                | (bs[n >> 8 & 0xff] & 0xff) << 8
                | (bs[n >> 16 & 0xff] & 0xff) << 16
                | bs[n >> 24 & 0xff] << 24;
    }

    private static final void initTables() {
        int[] powers = new int[256];
        byte[] S = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] Rcon = new int[30];

        // Powers of 3 in GF(2^8).
        int t = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = t;
            // Multiplies t by 3 (t XOR 2t) and reduces by the field polynomial 283 when bit 7
            // overflows, so after 255 steps the powers cycle back to 1.
            t ^= t << 1 ^ (t >>> 7) * 283;
        }

        // S-box: multiplicative inverse followed by the affine transform.
        S[0] = 99;
        for (int i = 0; i < 255; i++) {
            // Since 3 generates the field, the inverse of powers[i] is powers[255 - i]; zero has
            // no inverse, hence its fixed entry of 99 above.
            int inv = powers[255 - i];
            // Doubling the byte into 16 bits lets plain right shifts act as 8-bit rotations for
            // the affine step.
            int x = inv | inv << 8;
            S[powers[i]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
        }

        // Round lookup tables (Rijndael).
        for (int i = 0; i < 256; i++) {
            int s = S[i] & 0xff;
            int s2 = s << 1 ^ (s >>> 7) * 283;
            // Packs one MixColumns column for byte s: 3s in the top byte, s in the middle two and
            // 2s in the lowest. T1 to T3 are the same word rotated left by 8, 16 and 24 bits.
            int word = (s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2;
            T0[i] = word;
            T1[i] = word << 8 | word >>> -8;
            T2[i] = word << 16 | word >>> -16;
            T3[i] = word << 24 | word >>> -24;
        }

        // Round constants.
        t = 1;
        for (int i = 0; i < 30; i++) {
            Rcon[i] = t;
            // Each constant doubles the previous one in the field: 1, 2, 4 and so on up to 128,
            // then 27 after reduction by 283.
            t = t << 1 ^ (t >>> 7) * 283;
        }

        // 128-bit cipher key (placeholder).
        byte[] key = new byte[16];

        // Key schedule.
        int nk = 4;
        // A 4-word key gives 10 rounds, so the schedule holds 11 round keys of 4 words each, 44
        // words in total.
        int rounds = nk + 6;
        int[] W = new int[(rounds + 1) * 4];
        for (int i = 0; i < 4; i++) {
            // Key bytes are packed little-endian, with the first byte in the lowest 8 bits.
            W[i] = key[i * 4] & 0xff
                    | (key[i * 4 + 1] & 0xff) << 8
                    | (key[i * 4 + 2] & 0xff) << 16
                    | key[i * 4 + 3] << 24;
        }
        for (int i = nk; i < (rounds + 1) << 2; i++) {
            int temp = W[i - 1];
            if (i % nk == 0) {
                // Every fourth word is rotated, substituted and mixed with a round constant; for i
                // = 4 that reads Rcon[0].
                temp = subWord(S, rotateRight(temp, 8)) ^ Rcon[i / nk - 1];
            } else if (nk > 6 && i % nk == 4) {
                temp = subWord(S, temp);
            }
            W[i] = W[i - nk] ^ temp;
        }

        // Key-seed words, combined with the caller hash (placeholder).
        int[] seed = new int[4];

        keyTables = new Object[8];

        keyTables[0] = S;
        keyTables[1] = T0;
        keyTables[2] = T1;
        keyTables[3] = T2;
        keyTables[4] = T3;
        keyTables[5] = W;
        keyTables[6] = seed;

        // Must run after keyTables is assigned, since it writes slot 7.
        findCallerIndex();
    }

    private static final void findCallerIndex() {
        // Frames are matched by the String.hashCode of class name followed by method name against
        // this fixed value; the first match from index 1 upward wins.
        int fileCRC = 922270447;

        try {
            // Find my index in the stack
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int stackLength = stackTraceElements.length;
            for (int i = 1; i < stackLength; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                } catch (Exception e) {
                    // A failed name lookup falls back to index 4, but the loop goes on and a later
                    // match can overwrite it.
                    keyTables[7] = 4;
                }
                int stackTraceCRC = sb.toString().hashCode();
                if (stackTraceCRC == fileCRC) {
                    keyTables[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure reading the stack falls back to index 3.
            keyTables[7] = 3;
        }
    }

    static final String decode(String str) {
        // Auto-create string-table when first invoked.
        if (keyTables == null) {
            // Built on first use; later calls reuse the tables.
            initTables();
        }

        // Stack crawl to create key used to decrypt the string.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Reads the frame at the depth recorded in slot 7 of the current stack, so the key depends
        // on where decode sits in the call chain.
        int stackTraceCRC = (stackTraceElements[(int) keyTables[7]].getClassName() + stackTraceElements[(int) keyTables[7]].getMethodName()).hashCode();

        // Create int key-seed from hash.
        int k0 = stackTraceCRC ^ ((int[])keyTables[6])[0];
        int k1 = stackTraceCRC ^ ((int[])keyTables[6])[1];
        int k2 = stackTraceCRC ^ ((int[])keyTables[6])[2];
        int k3 = stackTraceCRC ^ ((int[])keyTables[6])[3];

        // Various lookup tables (Rijndael).
        int[] W = (int[]) keyTables[5];
        int[] T0 = (int[]) keyTables[1];
        int[] T1 = (int[]) keyTables[2];
        int[] T2 = (int[]) keyTables[3];
        int[] T3 = (int[]) keyTables[4];
        byte[] DU = (byte[])keyTables[0];

        // Use basic Rijndael block cipher algorithm.
        char[] chars = str.toCharArray();

        // Each 128-bit block yields eight 16-bit keystream values, so a new block is encrypted
        // whenever i is a multiple of 8, and each block's output becomes the next block's input.
        for (int i = 0, len = chars.length; i < len; i++) {
            if (i % 8 == 0) {
                // The big Rijndael encrypt step; its output is the input of the next block.
                int t0, t1, t2, t3, a0, a1, a2, a3;

                // plaintext to ints + key
                t0 = k0 ^ W[0];
                t1 = k1 ^ W[1];
                t2 = k2 ^ W[2];
                t3 = k3 ^ W[3];

                // apply round transforms, two rounds per pass
                int rNdx;
                // Passes run at rNdx 4, 12, 20 and 28, two rounds each, covering round keys 1 to
                // 8. The round after the loop uses words 36 to 39 and the final round uses words
                // 40 to 43, ten rounds in all.
                for (rNdx = 4; rNdx < 36; rNdx += 8) {
                    a0 = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ W[rNdx];
                    a1 = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ W[rNdx + 1];
                    a2 = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ W[rNdx + 2];
                    a3 = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ W[rNdx + 3];

                    t0 = T0[a0 & 0xff] ^ T1[(a1 >> 8) & 0xff] ^ T2[(a2 >> 16) & 0xff] ^ T3[a3 >>> 24] ^ W[rNdx + 4];
                    t1 = T0[a1 & 0xff] ^ T1[(a2 >> 8) & 0xff] ^ T2[(a3 >> 16) & 0xff] ^ T3[a0 >>> 24] ^ W[rNdx + 5];
                    t2 = T0[a2 & 0xff] ^ T1[(a3 >> 8) & 0xff] ^ T2[(a0 >> 16) & 0xff] ^ T3[a1 >>> 24] ^ W[rNdx + 6];
                    t3 = T0[a3 & 0xff] ^ T1[(a0 >> 8) & 0xff] ^ T2[(a1 >> 16) & 0xff] ^ T3[a2 >>> 24] ^ W[rNdx + 7];
                }

                a0 = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ W[rNdx];
                a1 = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ W[rNdx + 1];
                a2 = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ W[rNdx + 2];
                a3 = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ W[rNdx + 3];
                // Advances to the last round key, words 40 to 43.
                rNdx += 4;

                // last round is special
                // permutate bytes according to SBox
                k0 = DU[a0 & 0xff] & 0xff ^
                     (DU[(a1 >> 8) & 0xff] & 0xff) << 8 ^
                     (DU[(a2 >> 16) & 0xff] & 0xff) << 16 ^
                     DU[a3 >>> 24] << 24 ^ W[rNdx];

                k1 = DU[a1 & 0xff] & 0xff ^
                     (DU[(a2 >> 8) & 0xff] & 0xff) << 8 ^
                     (DU[(a3 >> 16) & 0xff] & 0xff) << 16 ^
                     DU[a0 >>> 24] << 24 ^ W[rNdx + 1];

                k2 = DU[a2 & 0xff] & 0xff ^
                     (DU[(a3 >> 8) & 0xff] & 0xff) << 8 ^
                     (DU[(a0 >> 16) & 0xff] & 0xff) << 16 ^
                     DU[a1 >>> 24] << 24 ^ W[rNdx + 2];

                k3 = DU[a3 & 0xff] & 0xff ^
                     (DU[(a0 >> 8) & 0xff] & 0xff) << 8 ^
                     (DU[(a1 >> 16) & 0xff] & 0xff) << 16 ^
                     DU[a2 >>> 24] << 24 ^ W[rNdx + 3];
            }
            // Select k0-k3.
            int s;
            // Even positions take the upper 16 bits of a word and odd positions the lower 16,
            // because the char cast keeps only the low 16 bits; positions 0 to 7 thus walk through
            // k0 to k3 in order.
            switch(i % 8) {
              case 0:
                s = k0 >> 16; break;
              case 1:
                s = k0; break;
              case 2:
                s = k1 >> 16; break;
              case 3:
                s = k1; break;
              case 4:
                s = k2 >> 16; break;
              case 5:
                s = k2; break;
              case 6:
                s = k3 >> 16; break;
              case 7:
                s = k3; break;
              default:
                s = 0;
            }
            // XOR with the same keystream undoes itself, so encoding and decoding are the same
            // operation.
            chars[i] = (char) ((chars[i]) ^ s);
        }
        return new String(chars);
    }
}
