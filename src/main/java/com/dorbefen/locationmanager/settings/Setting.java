/*
 * Setting holds one named setting: a key, an integer type code, a default value and a current
 * value, plus an optional label, read-only and hidden flags, and options. Alongside it, transform
 * and transformFallback rewrite a string by XORing each char with a key stream, so running either
 * one twice with the same key stream gives back the input. Each builds a static state array on
 * first use (AES S-box, T-tables and 44-word expanded key), then records a stack-frame index. It
 * hashes that frame's class and method name into four seed words and AES-encrypts them to get
 * eight chars of key stream per block.
 */
package com.dorbefen.locationmanager.settings;

import android.support.annotation.Nullable;

class Setting {
    /**
     * Type codes 0 to 6; the shown code only stores the chosen code in type and never branches on
     * it.
     */
    public static final int TYPE_0  = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2  = 2;
    public static final int TYPE_3= 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    public int type;
    public String key;
    /**
     * Set once by setup and never changed afterwards, so it still holds the construction value
     * after setCurrentValue.
     */
    public Object defaultValue;
    public Object currentValue;
    /**
     * Stays null unless the long constructor is given a label.
     */
    public String label = null;
    /**
     * Boxed Booleans defaulting to false; the long constructor overwrites them only when the
     * argument is non-null.
     */
    public Boolean readOnly = false;
    public Boolean hidden = false;
    /**
     * Untyped; left null unless the long constructor receives a non-null options object.
     */
    public Object options;

    public Setting(String key, int type, Object value) {
        this.setup(key, type, value);
    }

    /**
     * A null readOnly, hidden or options keeps the field default; label is assigned as given, so a
     * null label stays null.
     */
    public Setting(String key, int type, Object value, @Nullable Object options, @Nullable String label, @Nullable Boolean readOnly, @Nullable Boolean hidden) {
        this.setup(key, type, value);
        this.label = label;
        if (readOnly != null) { this.readOnly = readOnly; }
        if (hidden != null) { this.hidden = hidden; }
        if (options != null) { this.options = options; }
    }

    /**
     * Shared by both constructors. currentValue starts as the same reference as defaultValue, so
     * mutating a mutable default object in place shows through both fields until setCurrentValue
     * replaces currentValue.
     */
    private void setup(String key, int type, Object value) {
        this.key = key;
        this.type = type;
        this.defaultValue = value;
        this.currentValue = this.defaultValue;
    }

    public Object getCurrentValue() {
        return this.currentValue;
    }
    /**
     * No check against type is made; any Object, including null, is accepted.
     */
    public void setCurrentValue(Object value) {
        this.currentValue = value;
    }

    // Size of a cipher state array; the last slot holds the stack frame index used for keying.
    private static final int interval = 8;
    /**
     * Slot layout: [0] S-box bytes, [1] to [4] four round tables, [5] 44 round-key words, [6] four
     * seed words, [7] Integer stack-frame index. Null until the first transform call runs
     * initState.
     */
    private static Object[] cipherState;
    /**
     * Same seven-slot layout as cipherState, built by initFallbackState and read only by
     * transformFallback.
     */
    private static Object[] cipherStateFallback;

    // Applies the S-box to each byte of the word.
    private static final int substituteWord(byte[] sBox, int word) {

        // Each of the four bytes of word indexes sBox, and the result byte goes back into the same
        // position. Example: for word with bytes b3 b2 b1 b0 the result is S[b3] S[b2] S[b1]
        // S[b0]. The top byte needs no mask because shifting left by 24 discards the sign-extended
        // bits.
        int result = sBox[14] << 16;
        boolean found = false;
        while (! found) {
            found = true;
            try {
                int d = word & 0xFF;
                int c = sBox[d] & 0xFF;
                d = word >> 8 & 0xFF;
                c |= (sBox[d] & 0xFF) << 8;
                d = word >> 16 & 0xFF;
                c |= (sBox[d] & 0xFF) << 16;
                d = word >> 24 & 0xFF;
                c |= sBox[d] << 24;
                result = c;
                return result;
            } catch (Exception e) {}
        }
        boolean compFound = false;
        while (! compFound) {
            compFound = true;
            try {
                int d = word & 0x7F;
                return sBox[d] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // Decodes an obfuscated string with a key stream seeded from the calling stack frame.
    static final String transform(String s) {

        // keyBytes ends up holding slot 6, the four seed words, and rStack holds slot 5, the round
        // keys; the names do not match their contents.
        int[] keyBytes;
        int[] rStack;
        int[] mixerConst;
        if (cipherState == null) { initState(); }
        StackTraceElement[] runtime = Thread.currentThread().getStackTrace();
        // Slot 7 holds an Integer, unboxed by the cast. The chosen frame of the current stack has
        // its class name and method name concatenated and hashed, so the key stream depends on
        // which frame sits at that depth when transform runs.
        int obId = (runtime[(int) cipherState[interval - 1]].getClassName() +
                    runtime[(int) cipherState[interval - 1]].getMethodName()).hashCode();
        keyBytes = (int[]) cipherState[interval - 2];
        // The frame hash is XORed into every seed word to form the 128-bit block that is encrypted
        // first.
        mixerConst = new int[] {obId ^ keyBytes[0], obId ^ keyBytes[1], obId ^ keyBytes[2], obId ^ keyBytes[3]};
        rStack = (int[]) cipherState[interval - 3];
        int[] idxArr = (int[]) cipherState[1];
        int[] idxArr1 = (int[]) cipherState[2];
        int[] idxArr2 = (int[]) cipherState[3];
        int[] idxArr3 = (int[]) cipherState[4];
        byte[] sbox = (byte[]) cipherState[0];
        // Works on a copy of the chars, so s itself is not changed. A null s throws here, after
        // the state has already been built.
        char[] cArr = s.toCharArray();
        boolean stringLoop = false;
        while (! stringLoop) {
            stringLoop = true;
            try {
                int z = 0;
                int h = cArr.length;
                while (z < h) {
                    // Every 8 chars the state block is encrypted again to extend the key stream.
                    if (z % 8 == 0) {
                        // Initial round-key addition using words 0 to 3 of the expanded key.
                        int r1 = mixerConst[0] ^ rStack[0];
                        int r2 = mixerConst[1] ^ rStack[1];
                        int r3 = mixerConst[2] ^ rStack[2];
                        int r4 = mixerConst[3] ^ rStack[3];
                        int w = 4;
                        // Each pass runs two T-table rounds, first into block0..3 and then back
                        // into r1..r4. w takes the values 4, 12, 20 and 28, so the loop covers
                        // eight rounds and round-key words 4 to 35.
                        while (w < 36) {
                            int block0 = idxArr[r1 & 0xFF] ^ idxArr1[r2 >> 8 & 0xFF] ^ idxArr2[r3 >> 16 & 0xFF] ^ idxArr3[r4 >>> 24] ^ rStack[w];
                            int block1 = idxArr[r2 & 0xFF] ^ idxArr1[r3 >> 8 & 0xFF] ^ idxArr2[r4 >> 16 & 0xFF] ^ idxArr3[r1 >>> 24] ^ rStack[w + 1];
                            int block2 = idxArr[r3 & 0xFF] ^ idxArr1[r4 >> 8 & 0xFF] ^ idxArr2[r1 >> 16 & 0xFF] ^ idxArr3[r2 >>> 24] ^ rStack[w + 2];
                            int block3 = idxArr[r4 & 0xFF] ^ idxArr1[r1 >> 8 & 0xFF] ^ idxArr2[r2 >> 16 & 0xFF] ^ idxArr3[r3 >>> 24] ^ rStack[w + 3];
                            w += 4;
                            r1 = idxArr[block0 & 0xFF] ^ idxArr1[block1 >> 8 & 0xFF] ^ idxArr2[block2 >> 16 & 0xFF] ^ idxArr3[block3 >>> 24] ^ rStack[w];
                            r2 = idxArr[block1 & 0xFF] ^ idxArr1[block2 >> 8 & 0xFF] ^ idxArr2[block3 >> 16 & 0xFF] ^ idxArr3[block0 >>> 24] ^ rStack[w + 1];
                            r3 = idxArr[block2 & 0xFF] ^ idxArr1[block3 >> 8 & 0xFF] ^ idxArr2[block0 >> 16 & 0xFF] ^ idxArr3[block1 >>> 24] ^ rStack[w + 2];
                            r4 = idxArr[block3 & 0xFF] ^ idxArr1[block0 >> 8 & 0xFF] ^ idxArr2[block1 >> 16 & 0xFF] ^ idxArr3[block2 >>> 24] ^ rStack[w + 3];
                            w += 4;
                        }
                        // Ninth full round, using round-key words 36 to 39 (w is 36 after the
                        // loop).
                        int block0 = idxArr[r1 & 0xFF] ^ idxArr1[r2 >> 8 & 0xFF] ^ idxArr2[r3 >> 16 & 0xFF] ^ idxArr3[r4 >>> 24] ^ rStack[w];
                        int block1 = idxArr[r2 & 0xFF] ^ idxArr1[r3 >> 8 & 0xFF] ^ idxArr2[r4 >> 16 & 0xFF] ^ idxArr3[r1 >>> 24] ^ rStack[w + 1];
                        int block2 = idxArr[r3 & 0xFF] ^ idxArr1[r4 >> 8 & 0xFF] ^ idxArr2[r1 >> 16 & 0xFF] ^ idxArr3[r2 >>> 24] ^ rStack[w + 2];
                        int block3 = idxArr[r4 & 0xFF] ^ idxArr1[r1 >> 8 & 0xFF] ^ idxArr2[r2 >> 16 & 0xFF] ^ idxArr3[r3 >>> 24] ^ rStack[w + 3];
                        int w3 = w + 4;
                        // Final round with plain S-box lookups and no column mixing, keyed by
                        // words 40 to 43; the sBox byte shifted by 24 needs no mask because the
                        // higher bits fall off.
                        r1 = (sbox[block0 & 0xFF] & 0xFF) ^ ((sbox[block1 >> 8 & 0xFF] & 0xFF) << 8) ^ ((sbox[block2 >> 16 & 0xFF] & 0xFF) << 16) ^ (sbox[block3 >>> 24] << 24) ^ rStack[w3 + 0];
                        r2 = (sbox[block1 & 0xFF] & 0xFF) ^ ((sbox[block2 >> 8 & 0xFF] & 0xFF) << 8) ^ ((sbox[block3 >> 16 & 0xFF] & 0xFF) << 16) ^ (sbox[block0 >>> 24] << 24) ^ rStack[w3 + 1];
                        r3 = (sbox[block2 & 0xFF] & 0xFF) ^ ((sbox[block3 >> 8 & 0xFF] & 0xFF) << 8) ^ ((sbox[block0 >> 16 & 0xFF] & 0xFF) << 16) ^ (sbox[block1 >>> 24] << 24) ^ rStack[w3 + 2];
                        r4 = (sbox[block3 & 0xFF] & 0xFF) ^ ((sbox[block0 >> 8 & 0xFF] & 0xFF) << 8) ^ ((sbox[block1 >> 16 & 0xFF] & 0xFF) << 16) ^ (sbox[block2 >>> 24] << 24) ^ rStack[w3 + 3];
                        // The encrypted block replaces the state, so each group of eight chars
                        // uses the encryption of the previous block as its key stream.
                        mixerConst = new int[] {r1, r2, r3, r4};
                    }
                    boolean intCastLoop = false;
                    while (! intCastLoop) {
                        intCastLoop = true;
                        try {
                            // Each 32-bit key word covers two chars: the even position takes the
                            // high 16 bits and the odd position the low 16 bits. Example: z = 5
                            // uses the low half of mixerConst[2]. The char cast keeps only the low
                            // 16 bits, so the sign extension from >> 16 is dropped.
                            switch (z % 8) {
                                case 0:
                                    cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[0] >> 16));
                                    break;
                                case 1:
                                    cArr[z] = (char) (cArr[z] ^ (char) mixerConst[0]);
                                    break;
                                case 2:
                                    cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[1] >> 16));
                                    break;
                                case 3:
                                    cArr[z] = (char) (cArr[z] ^ (char) mixerConst[1]);
                                    break;
                                case 4:
                                    cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[2] >> 16));
                                    break;
                                case 5:
                                    cArr[z] = (char) (cArr[z] ^ (char) mixerConst[2]);
                                    break;
                                case 6:
                                    cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[3] >> 16));
                                    break;
                                case 7:
                                    cArr[z] = (char) (cArr[z] ^ (char) mixerConst[3]);
                                    break;
                            }
                        } catch (Exception e) {}
                    }
                    z++;
                }
            } catch (Exception ex) {}
        }
        // An empty input skips the loop and returns an empty string, but state building and the
        // stack lookup still happen first.
        return new String(cArr);
    }

    /**
     * Same byte-wise substitution as substituteWord; initFallbackState uses this copy.
     */
    private static final int substituteWordCopy(byte[] sBox, int word) {

        int result = sBox[14] << 16;
        boolean found = false;
        while (! found) {
            found = true;
            try {
                int d = word & 0xFF;
                int c = sBox[d] & 0xFF;
                d = word >> 8 & 0xFF;
                c |= (sBox[d] & 0xFF) << 8;
                d = word >> 16 & 0xFF;
                c |= (sBox[d] & 0xFF) << 16;
                d = word >> 24 & 0xFF;
                c |= sBox[d] << 24;
                result = c;
                return result;
            } catch (Exception e) {}
        }
        boolean compFound = false;
        while (! compFound) {
            compFound = true;
            try {
                int d = word & 0x7F;
                return sBox[d] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // Builds the S-box, round tables and expanded key used by transformFallback.
    private static final void initFallbackState() {
        // kArr holds powers of a generator in GF(2^8), codeTable becomes the S-box, cache and tc1
        // to tc3 the round tables, and rKey the round constants.
        final int[] kArr = new int[256];
        final byte[] codeTable = new byte[256];
        final int[] cache = new int[256];
        final int[] tc1 = new int[256];
        final int[] tc2 = new int[256];
        final int[] tc3 = new int[256];
        final int[] rKey = new int[30];

        // Each step sets x to x times 3 in GF(2^8): x ^ xtime(x), where 283 (0x11B) reduces a
        // carry out of bit 7. Example: 1, 3, 5, 15, 17.
        int x = 1;
        int i = 0;
        while (i < 256) {
            kArr[i] = x;
            x ^= x << 1 ^ ((x >>> 7) * 283);
            i += 1;
        }
        // Zero has no multiplicative inverse, so its entry is set directly to the affine constant
        // 99 (0x63).
        codeTable[0] = 99;
        try {
            int i2 = 0;
            while (i2 < 255) {
                // The inverse of kArr[i2] is kArr[255 - i2]. Doubling x into the upper byte lets
                // the plain right shifts act as 8-bit rotations for the affine step, and the byte
                // cast keeps the low 8 bits.
                x = kArr[255 - i2];
                x |= x << 8;
                codeTable[kArr[i2]] = (byte) ((x ^ (((x >> 4 ^ x >> 5) ^ x >> 6) ^ x >> 7)) ^ 99);
                i2++;
            }
            i = 0;
            while (i < 256) {
                int i3 = codeTable[i] & 0xFF;
                // For S-box output s, x is 2s in GF(2^8). The combined word holds bytes 2s, s, s,
                // 3s from low to high, which is one column of the mix step.
                x = i3 << 1 ^ ((i3 >>> 7) * 283);
                x = (i3 << 8) ^ ((i3 ^ x) << 24) ^ (i3 << 16) ^ x;
                cache[i] = x;
                // A shift by -8 is a shift by 24 because Java masks int shift counts to five bits.
                // tc1, tc2 and tc3 are cache rotated left by 8, 16 and 24 bits.
                tc1[i] = x << 8 | x >>> -8;
                tc2[i] = x << 16 | x >>> -16;
                tc3[i] = x >>> -24 | x << 24;
                i++;
            }
            // Round constants 1, 2, 4, ..., 0x80, 0x1B, 0x36, and so on. The expansion below reads
            // only indices 0 to 9 of the 30 entries.
            x = 1;
            i = 0;
            while (i < rKey.length) {
                rKey[i] = x;
                x = x << 1 ^ ((x >>> 7) * 283);
                i += 1;
            }
        } catch (Exception ex) {}
        // placeholder key
        final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // 44 words make 11 round keys of four words each. The index expression ((w >> 2) * 4) + (w
        // & 3) always equals w.
        int[] keyWords = new int[44];
        try {
            int i4 = 0;
            int w = 0;
            while (i4 < key.length) {
                // Packs four key bytes little-endian, with the first byte in the low eight bits.
                keyWords[((w >> 2) * 4) + (w & 3)] = ((key[i4] & 255) | ((key[i4 + 1] & 255) << 8)) | (((key[i4 + 2] & 255) << 16) | (key[i4 + 3] << 24));
                i4 += 4;
                w++;
            }
            i4 = 4;
            // Each new word is the previous word XORed with the word four places back. Every
            // fourth word (4, 8, ..., 40) is first rotated right by 8 bits, byte-substituted and
            // XORed with rKey[i4 / 4 - 1].
            while (i4 < 44) {
                int tmp = keyWords[(((i4 - 1) >> 2) * 4) + ((i4 - 1) & 3)];
                if (i4 % 4 == 0) {
                    tmp = substituteWordCopy(codeTable, rotateRightAlt(tmp, 8)) ^ rKey[(i4 / 4) - 1];
                }
                keyWords[((i4 >> 2) * 4) + (i4 & 3)] = tmp ^ keyWords[(((i4 - 4) >> 2) * 4) + ((i4 - 4) & 3)];
                i4++;
            }
        } catch (Exception e) {
        }
        // placeholder seed words
        cipherStateFallback = new Object[]{codeTable, cache, tc1, tc2, tc3, keyWords, new int[]{0, 0, 0, 0}, null};
        findFallbackIndex();
    }

    // Builds the S-box, round tables and expanded key used by transform.
    private static final void initState() {
        final int[] kArr = new int[256];
        final byte[] codeTable = new byte[256];
        final int[] cache = new int[256];
        final int[] tc1 = new int[256];
        final int[] tc2 = new int[256];
        final int[] tc3 = new int[256];
        final int[] rKey = new int[30];
        // Each step multiplies x by 3 in GF(2^8); 0x11B reduces the carry out of bit 7.
        int x = 1;
        int i = 0;
        while (i < 256) {
            kArr[i] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 0x11B);
            i += 1;
        }
        codeTable[0] = 0x63;
        try {
            int i2 = 0;
            while (i2 < 0xFF) {
                x = kArr[(0xFF - i2)];
                x |= x << 8;
                codeTable[kArr[i2]] = (byte)(0x63 ^ (x ^ ((x >> 4 ^ x >> 5) ^ x >> 6 ^ x >> 7)));
                i2++;
            }
            i = 0;
            while (i < 256) {
                int i3 = codeTable[i] & 0xFF;
                // x is the S-box output doubled in GF(2^8), then merged into the column word used
                // for the round tables.
                x = (i3 << 1) ^ ((i3 >>> 7) * 0x11B);
                x = (i3 << 8) ^ ((i3 ^ x) << 24) ^ (i3 << 16) ^ x;
                cache[i] = x;
                tc1[i] = (x << 8) | (x >>> -8);
                tc2[i] = (x << 16) | (x >>> -16);
                tc3[i] = (x >>> -24) | (x << 24);
                i++;
            }
            x = 1;
            i = 0;
            while (i < 30) {
                rKey[i] = x;
                x = (x << 1) ^ ((x >>> 7) * 0x11B);
                i += 1;
            }
        } catch (Exception ex) {}
        // placeholder key
        final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] keyWords = new int[44];
        try {
            int i4 = 0;
            int w = 0;
            while (i4 < key.length) {
                keyWords[((w >> 2) * 4) + (w & 3)] = ((key[i4] & 0xFF) | ((key[i4 + 1] & 0xFF) << 8)) | (((key[i4 + 2] & 0xFF) << 16) | (key[i4 + 3] << 24));
                i4 += 4;
                w++;
            }
            i4 = 4;
            // Same expansion as in initFallbackState, filling words 4 to 43 from the four packed
            // key words.
            while (i4 < 44) {
                int tmp = keyWords[(((i4 - 1) >> 2) * 4) + ((i4 - 1) & 3)];
                if (i4 % 4 == 0) {
                    tmp = substituteWord(codeTable, rotateRight(tmp, 8)) ^ rKey[(i4 / 4) - 1];
                }
                keyWords[((i4 >> 2) * 4) + (i4 & 3)] = tmp ^ keyWords[(((i4 - 4) >> 2) * 4) + ((i4 - 4) & 3)];
                i4++;
            }
        } catch (Exception e) {
        }
        // placeholder seed words
        cipherState = new Object[]{codeTable, cache, tc1, tc2, tc3, keyWords, new int[]{0, 0, 0, 0}, null};
        // Runs after cipherState is assigned because findStateIndex writes the frame index into
        // slot 7.
        findStateIndex();
    }

    // Records which stack frame index transformFallback hashes to seed its key stream.
		private static final void findFallbackIndex() {
        try {
            StackTraceElement[] runtimeStack = Thread.currentThread().getStackTrace();
            int len = runtimeStack.length;
            for (int m = 1; m < len; m++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(runtimeStack[m].getClassName()).append(runtimeStack[m].getMethodName());
                } catch (Exception e) {
                    cipherStateFallback[interval - 1] = 4;
                } catch (Error e) {
                    // An Error raised while building the name is rethrown unless the partial name
                    // already hashes to the constant.
                    if (frameName.toString().hashCode() != 1564847324) {
                        throw e;
                    }
                }
                if (frameName.toString().hashCode() == 1564847324) {
                    cipherStateFallback[interval - 1] = m;
                    return;
                }
            }
        } catch (Exception nixLegacy) {
            cipherStateFallback[interval - 1] = 3;
        }
    }

    // Records which stack frame index transform hashes to seed its key stream.
    private static final void findStateIndex() {
        // Same frame search as findFallbackIndex, writing into cipherState with its own constant.
        try {
            StackTraceElement[] runtimeStack = Thread.currentThread().getStackTrace();
            int len = runtimeStack.length;
            for (int i = 1; i < len; i++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(runtimeStack[i].getClassName()).append(runtimeStack[i].getMethodName());
                } catch (Exception e) {
                    cipherState[interval - 1] = 4;
                } catch (Error e) {
                    if (frameName.toString().hashCode() != 736395694) {
                        throw e;
                    }
                }
                if (frameName.toString().hashCode() == 736395694) {
                    cipherState[interval - 1] = i;
                    return;
                }
            }
        } catch (Exception nixLegacy) {
            cipherState[interval - 1] = 3;
        }
    }

		/**
		 * A shift by -i2 acts as a shift by 32 - i2, since Java masks int shift counts, so this
		 * rotates right by i2. Example: i = 0x11223344 with i2 = 8 gives 0x44112233.
		 */
		private static final int rotateRight(int i, int i2) {
        int mixed = i2 + i >> 24;
        return (i << (-i2)) | (i >>> i2);
    }

    /**
     * Same right rotation as rotateRight; initFallbackState uses this copy.
     */
    private static final int rotateRightAlt(int i, int i2) {
        int mixed = i2 + i >> 24;
        return (i << (-i2)) | (i >>> i2);
    }

    // Same decoding as transform, using the second key set.
    static final String transformFallback(String s) {
    	int[] rStack;
      int[] mixerConst;
    	int[] keyBytes;
      // Lazily builds the fallback state on first call; the frame index and seed words then come
      // from cipherStateFallback.
      if (cipherStateFallback == null) {initFallbackState();}
      StackTraceElement[] runtime = Thread.currentThread().getStackTrace();
      int obId = (runtime[(int) cipherStateFallback[interval - 1]].getClassName() +
              				runtime[(int) cipherStateFallback[interval - 1]].getMethodName()).hashCode();
      keyBytes = (int[]) cipherStateFallback[interval - 2];
      // Slot 6 seed words XORed with the frame hash form the first block; rStack below is slot 5,
      // the 44 round-key words.
      mixerConst = new int[] {obId ^ keyBytes[0], obId ^ keyBytes[1], obId ^ keyBytes[2], obId ^ keyBytes[3]};
      rStack = (int[]) cipherStateFallback[interval - 3];
      int[] idxArr = (int[]) cipherStateFallback[1];
      int[] idxArr1 = (int[]) cipherStateFallback[2];
      int[] idxArr2 = (int[]) cipherStateFallback[3];
      int[] idxArr3 = (int[]) cipherStateFallback[4];
      byte[] sbox = (byte[]) cipherStateFallback[0];
      char[] cArr = s.toCharArray();
      boolean stringLoop = false;
      while (! stringLoop) {
				stringLoop = true;
				try {
					int z = 0;
      		int h = cArr.length;
					while (z < h) {
						// Refreshes the key-stream block at every eighth char, as transform does.
						if (z % 8 == 0) {
              int r1;
              int r2;
              int r3;
              int r4;
              r1 = mixerConst[0] ^ rStack[0];
              r2 = mixerConst[1] ^ rStack[1];
              r3 = mixerConst[2] ^ rStack[2];
                		r4 = mixerConst[3] ^ rStack[3];
                    int w = 4;
                    // Eight T-table rounds over round-key words 4 to 35; splitting the XOR into r1
                    // ^= ... steps gives the same values as the single expressions in transform.
                    while (w < 36) {
                        int block0 = (((idxArr[r1 & 0xFF] ^ idxArr1[(r2 >> 8) & 0xFF]) ^ idxArr2[(r3 >> 16) & 0xFF]) ^ idxArr3[r4 >>> 24]) ^ rStack[w];
                        int block1 = (((idxArr[r2 & 0xFF] ^ idxArr1[(r3 >> 8) & 0xFF]) ^ idxArr2[(r4 >> 16) & 0xFF]) ^ idxArr3[r1 >>> 24]) ^ rStack[w + 1];
                        int block2 = (((idxArr[r3 & 0xFF] ^ idxArr1[(r4 >> 8) & 0xFF]) ^ idxArr2[(r1 >> 16) & 0xFF]) ^ idxArr3[r2 >>> 24]) ^ rStack[w + 2];
                        int block3 = (((idxArr[r4 & 0xFF] ^ idxArr1[(r1 >> 8) & 0xFF]) ^ idxArr2[(r2 >> 16) & 0xFF]) ^ idxArr3[r3 >>> 24]) ^ rStack[w + 3];
                        w += 4;
                        r1 = idxArr[block0 & 0xFF] ^ idxArr1[(block1 >> 8) & 0xFF] ^ idxArr2[(block2 >> 16) & 0xFF] ^ idxArr3[block3 >>> 24];
                        r1 ^= rStack[w];
                        r2 = ((idxArr[block1 & 0xFF] ^ idxArr1[(block2 >> 8) & 0xFF]) ^ idxArr2[(block3 >> 16) & 0xFF]) ^ idxArr3[block0 >>> 24];
                        r2 ^= rStack[w + 1];
                        r3 = ((idxArr[block2 & 0xFF] ^ idxArr1[(block3 >> 8) & 0xFF]) ^ idxArr2[(block0 >> 16) & 0xFF]) ^ idxArr3[block1 >>> 24];
                        r3 ^= rStack[w + 2];
                        r4 = (((idxArr[block3 & 0xFF] ^ idxArr1[(block0 >> 8) & 0xFF]) ^ idxArr2[(block1 >> 16) & 0xFF]) ^ idxArr3[block2 >>> 24]) ^ rStack[w + 3];
                        w += 4;
                    }
                    // Ninth round with keys 36 to 39, followed by the S-box-only final round keyed
                    // by words 40 to 43.
                    int block0 = (((idxArr[r1 & 0xFF] ^ idxArr1[(r2 >> 8) & 0xFF]) ^ idxArr2[(r3 >> 16) & 0xFF]) ^ idxArr3[r4 >>> 24]) ^ rStack[w];
                    int block1 = (((idxArr[r2 & 0xFF] ^ idxArr1[(r3 >> 8) & 0xFF]) ^ idxArr2[(r4 >> 16) & 0xFF]) ^ idxArr3[r1 >>> 24]) ^ rStack[w + 1];
                    int block2 = (((idxArr[r3 & 0xFF] ^ idxArr1[(r4 >> 8) & 0xFF]) ^ idxArr2[(r1 >> 16) & 0xFF]) ^ idxArr3[r2 >>> 24]) ^ rStack[w + 2];
                    int block3 = (((idxArr[r4 & 0xFF] ^ idxArr1[(r1 >> 8) & 0xFF]) ^ idxArr2[(r2 >> 16) & 0xFF]) ^ idxArr3[r3 >>> 24]) ^ rStack[w + 3];
                    int w3 = w + 4;
                    r1 = ((((sbox[block0 & 0xFF] & 0xFF) ^ ((sbox[(block1 >> 8) & 0xFF] & 0xFF) << 8)) ^ ((sbox[(block2 >> 16) & 0xFF] & 0xFF) << 16)) ^ (sbox[block3 >>> 24] << 24)) ^ rStack[w3 + 0];
                    r2 = ((((sbox[block1 & 0xFF] & 0xFF) ^ ((sbox[(block2 >> 8) & 0xFF] & 0xFF) << 8)) ^ ((sbox[(block3 >> 16) & 0xFF] & 0xFF) << 16)) ^ (sbox[block0 >>> 24] << 24)) ^ rStack[w3 + 1];
                    r3 = ((((sbox[block2 & 0xFF] & 0xFF) ^ ((sbox[(block3 >> 8) & 0xFF] & 0xFF) << 8)) ^ ((sbox[(block0 >> 16) & 0xFF] & 0xFF) << 16)) ^ (sbox[block1 >>> 24] << 24)) ^ rStack[w3 + 2];
                    r4 = ((((sbox[block3 & 0xFF] & 0xFF) ^ ((sbox[(block0 >> 8) & 0xFF] & 0xFF) << 8)) ^ ((sbox[(block1 >> 16) & 0xFF] & 0xFF) << 16)) ^ (sbox[block2 >>> 24] << 24)) ^ rStack[w3 + 3];
                    mixerConst = new int[] {r1, r2, r3, r4};
            	}
							boolean intCastLoop = false;
							while (! intCastLoop) {
								intCastLoop = true;
								try {
									// Even positions use the high 16 bits of a key word and odd
									// positions the low 16, four words covering eight chars.
									switch (z % 8) {
										case 0:
											cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[0] >> 16));
											break;
										case 1:
											cArr[z] = (char) (cArr[z] ^ ((char) mixerConst[0]));
											break;
										case 2:
											cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[1] >> 16));
											break;
										case 3:
											cArr[z] = (char) (cArr[z] ^ ((char) mixerConst[1]));
											break;
										case 4:
											cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[2] >> 16));
											break;
										case 5:
											cArr[z] = (char) (cArr[z] ^ ((char) mixerConst[2]));
											break;
										case 6:
											cArr[z] = (char) (cArr[z] ^ (char) (mixerConst[3] >> 16));
											break;
										case 7:
											cArr[z] = (char) (cArr[z] ^ ((char) mixerConst[3]));
											break;
									}
								} catch (Exception e) {}
							}
            	z++;
          	}
					} catch (Exception ex) {}
      	}
      	// Returns a new String built from the rewritten char copy.
      	return new String(cArr);
    	}
}
