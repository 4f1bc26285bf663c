/*
 * Pairs a location fix with the id of the request that produced it, and provides a static
 * keystream routine that restores hidden strings. On first use, initTables builds the AES S-box,
 * four round lookup tables and an AES-128 key schedule and stores them with four seed words in the
 * shared cipherTables array; findCallerDepth then records a stack index in its last slot. decrypt
 * and decipher read that shared state, hash the class and method name of the frame at that index,
 * run AES over a block seeded from that hash, and XOR the resulting keystream into the characters.
 * Because XOR is its own inverse, the same call both hides and restores a string for a given call
 * site.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

public class SingleLocationResult {
    /**
     * The fix handed back for request requestId; public and mutable, and set here only by the
     * constructor.
     */
    public Location location;
    public int requestId;
    /**
     * Built lazily and shared by both string routines: slot 0 holds the S-box bytes, slots 1 to 4
     * the round tables, slot 5 the 44-word key schedule, slot 6 four seed words and slot 7 the
     * stack index as an Integer. It stays null until initTables runs.
     */
    private static Object[] cipherTables;

    public SingleLocationResult(int reqId, Location loc) {
        requestId = reqId;
        location = loc;
    }

    /**
     * A negative left shift in Java uses only the low five bits, so x << -i equals x << (32 - i)
     * for i from 1 to 31. For example, rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int x, int i) {
        int k;
        k = x << -i | x >>> i;
        return k;
    }

    /**
     * Runs each of the four bytes of x through the S-box and keeps their byte positions. The top
     * lookup is not masked, and none is needed, because shifting the sign-extended byte left by 24
     * discards the extension.
     */
    private static final int subWord(byte[] sbox, int x) {
        int y = sbox[14] << 16;
        try {
            return (sbox[(x & 0xff)] & 0xff) | ((sbox[((x >> 8) & 0xff)] & 0xff) << 8) | ((sbox[((x >> 16) & 0xff)] & 0xff) << 16) | (sbox[((x >> 24) & 0xff)] << 24);
        } catch (Exception e) {
            try {
                return sbox[(x & 127)] >> 8;
            } catch (Exception e2) {
                return y;
            }
        }
    }

    private static final void initTables() {
        int[] pow = new int[256];
        byte[] sbox = new byte[256];
        int[] sbox2 = new int[256];
        int[] sbox3 = new int[256];
        int[] sbox4 = new int[256];
        int[] sbox5 = new int[256];
        int[] rcon = new int[30];
        int i = 1;
        // pow[k] becomes 3 to the power k in GF(2^8) with reduction polynomial 283 (0x11B). Each
        // update XORs i with its doubled value, and when bit 7 was set the 283 term clears bit 8,
        // so the sequence runs 1, 3, 5, 15, 17, and so on.
        for (int i2 = 0; i2 < 256; i2++) {
            pow[i2] = i;
            i ^= i << 1 ^ (i >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly to 99, which is
        // the affine constant alone.
        sbox[0] = 99;
        try {
            for (int i2 = 0; i2 < 255; i2++) {
                // pow[255 - k] is the inverse of pow[k], because the powers of 3 repeat with
                // period 255.
                int inverse = pow[(255 - i2)];
                // Copying the byte into bits 8 to 15 lets plain right shifts by 4, 5, 6 and 7 act
                // as 8-bit rotations. Their XOR plus 99 is the AES affine step, and the byte cast
                // keeps the low eight bits.
                int doubled = inverse | inverse << 8;
                sbox[pow[i2]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 99);
            }
            for (int i2 = 0; i2 < 256; i2++) {
                // Each table entry packs S[k] with its GF(2^8) multiples; from low byte to high
                // they are 2s, s, s and 3s. For example, S[0] = 99 gives 2s = 198 and 3s = 165.
                int s = sbox[i2] & 255;
                int times2 = (s << 1) ^ ((s >>> 7) * 283);
                int index = ((s ^ times2) << 24) ^ (s << 16) ^ (s << 8) ^ times2;
                sbox2[i2] = index;
                // The other three tables hold the same entries rotated left by 8, 16 and 24 bits.
                // Here x >>> -8 shifts by 24, so each line is a true rotation.
                sbox3[i2] = (index << 8) | (index >>> -8);
                sbox4[i2] = (index << 16) | (index >>> -16);
                sbox5[i2] = (index << 24) | (index >>> -24);
            }
            i = 1;
            // The round constants start at 1 and double in GF(2^8), so entry 7 is 128 and entry 8
            // is 27 after reduction. The key schedule reads only entries 0 to 9.
            for (int temp = 0; temp < 30; temp++) {
                rcon[temp] = i;
                i = (i << 1) ^ (((i >>> 7) * 283));
            }
        } catch (Exception e) {
        }

        // Placeholder key
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int temp = 4;
        // With four key words there are 10 rounds, and the schedule holds (10 + 1) * 4 = 44 words,
        // as AES-128 requires.
        int rounds = temp + 6;
        int[] keySchedule = new int[((rounds + 1) * 4)];
        try {
            int word = 0;
            for (int i3 = 0; i3 < 16; i3 += 4) {
                // Key bytes are packed little-endian, so byte 0 sits in the low eight bits. For
                // words 0 to 3 the index expression reduces to the word number itself.
                keySchedule[((word >> 2) * 4 + word) & 3] = (key[i3] & 255) | ((key[i3 + 1] & 255) << 8) | ((key[i3 + 2] & 255) << 16) | (key[i3 + 3] << 24);
                word++;
            }
            int total = (rounds + 1) << 2;
            // Every fourth word is rotated a byte, substituted and XORed with a round constant,
            // and each new word is the XOR of the word four back with t. For example, word 4 is
            // word 0 XOR (SubWord(RotWord(word 3)) ^ rcon[0]).
            for (int i3 = temp; i3 < total; i3++) {
                int r1 = i3 - 1;
                int t = keySchedule[((r1 >> 2) * 4) + (r1 & 3)];
                if (i3 % temp == 0) {
                    // With little-endian packing, rotating right by 8 moves byte 1 into the low
                    // position, which is the byte rotation AES expects.
                    t = subWord(sbox, rotateRight(t, 8)) ^ rcon[(i3 / temp) - 1];
                } else if (temp > 6 && i3 % temp == 4) {
                    t = subWord(sbox, t);
                }
                keySchedule[((i3 >> 2) * 4) + (i3 & 3)] = keySchedule[(((i3 - temp) >> 2) * 4) + ((i3 - temp) & 3)] ^ t;
            }
        } catch (Exception e) {
        }

        // Slot 6 holds the seed words that are later mixed with the caller hash. Slot 7 starts as
        // null and is filled by the call below.
        cipherTables = new Object[]{sbox, sbox2, sbox3, sbox4, sbox5, keySchedule, new int[]{177432703, 829734978, -220074964, -1182296244}, null};
        findCallerDepth();
    }

    // Stores the stack depth of the frame whose class and method name hash to a fixed value;
    // decrypt uses the frame at that depth to derive its key.
    private static final void findCallerDepth() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            // The scan skips index 0 and stops at the first frame whose concatenated names match
            // the hash.
            for (int depth = 1; depth < length; depth++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(stackTrace[depth].getClassName()).append(stackTrace[depth].getMethodName());
                } catch (Exception e) {
                    // If a frame's names cannot be read, slot 7 falls back to 4 and the scan goes
                    // on. The finally block still checks the hash of whatever text was appended.
                    cipherTables[7] = 4;
                } finally {
                    if (builder.toString().hashCode() == -1308921289) {
                        cipherTables[7] = depth;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // If the stack itself cannot be walked, slot 7 falls back to 3.
            cipherTables[7] = 3;
        }
    }

    /**
     * Restores a string using a keystream keyed by the hash of the class and method name at the
     * stored stack index, so the result depends on where the call comes from.
     */
    public static final String decrypt(String str) {
        if (cipherTables == null) {
            initTables();
        }
        StackTraceElement[] stackTraceElementArr = Thread.currentThread().getStackTrace();
        // The index is applied to decrypt's own trace, which lacks the initTables and
        // findCallerDepth frames present when the index was found. The same number therefore
        // points two frames further down the call chain.
        int decryptKeyS = (stackTraceElementArr[((Integer) cipherTables[7]).intValue()].getClassName() + stackTraceElementArr[((Integer) cipherTables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) cipherTables[6];
        // The 128-bit starting block is the caller hash XORed into each of the four seed words.
        int decryptS0 = decryptKeyS ^ seed[0];
        int decryptS1 = decryptKeyS ^ seed[1];
        int decryptS2 = decryptKeyS ^ seed[2];
        int decryptS3 = decryptKeyS ^ seed[3];
        int[] decryptKey2 = (int[]) cipherTables[5];
        int[] Te0 = (int[]) cipherTables[1];
        int[] Te1 = (int[]) cipherTables[2];
        int[] Te2 = (int[]) cipherTables[3];
        int[] Te3 = (int[]) cipherTables[4];
        byte[] Ts = (byte[]) cipherTables[0];
        // toCharArray returns a fresh array, so XORing cArr2 in place leaves str unchanged; cArr2
        // is just a second reference to that array.
        char[] cArr = str.toCharArray();
        char[] cArr2 = cArr;
        try {
            int length = cArr.length;
            for (int i5 = 0; i5 < length; i5++) {
                if (i5 % 8 == 0) {
                    // Encrypt the previous block with AES to get the next 8 characters of keystream
                    int s0 = decryptS0 ^ decryptKey2[0];
                    int s1 = decryptS1 ^ decryptKey2[1];
                    int s2 = decryptS2 ^ decryptKey2[2];
                    int s3 = decryptS3 ^ decryptKey2[3];
                    int i3;
                    // Each pass applies two full rounds, one with keys i3 to i3+3 and one with
                    // i3+4 to i3+7. The passes at 4, 12, 20 and 28 give eight rounds and leave i3
                    // at 36.
                    for (i3 = 4; i3 < 36; i3 += 8) {
                        int t0 = Te0[(s0 & 255)] ^ Te1[((s1 >> 8) & 255)] ^ Te2[((s2 >> 16) & 255)] ^ Te3[s3 >>> 24] ^ decryptKey2[i3];
                        int t1 = Te0[(s1 & 255)] ^ Te1[((s2 >> 8) & 255)] ^ Te2[((s3 >> 16) & 255)] ^ Te3[s0 >>> 24] ^ decryptKey2[i3 + 1];
                        int t2 = Te0[(s2 & 255)] ^ Te1[((s3 >> 8) & 255)] ^ Te2[((s0 >> 16) & 255)] ^ Te3[s1 >>> 24] ^ decryptKey2[i3 + 2];
                        int t3 = Te0[(s3 & 255)] ^ Te1[((s0 >> 8) & 255)] ^ Te2[((s1 >> 16) & 255)] ^ Te3[s2 >>> 24] ^ decryptKey2[i3 + 3];
                        s0 = Te0[(t0 & 255)] ^ Te1[((t1 >> 8) & 255)] ^ Te2[((t2 >> 16) & 255)] ^ Te3[t3 >>> 24] ^ decryptKey2[i3 + 4];
                        s1 = Te0[(t1 & 255)] ^ Te1[((t2 >> 8) & 255)] ^ Te2[((t3 >> 16) & 255)] ^ Te3[t0 >>> 24] ^ decryptKey2[i3 + 5];
                        s2 = Te0[(t2 & 255)] ^ Te1[((t3 >> 8) & 255)] ^ Te2[((t0 >> 16) & 255)] ^ Te3[t1 >>> 24] ^ decryptKey2[i3 + 6];
                        s3 = Te0[(t3 & 255)] ^ Te1[((t0 >> 8) & 255)] ^ Te2[((t1 >> 16) & 255)] ^ Te3[t2 >>> 24] ^ decryptKey2[i3 + 7];
                    }
                    // The ninth full round uses keys 36 to 39. The final round, which uses keys 40
                    // to 43, uses plain S-box bytes, so it skips the column mixing.
                    int t0 = Te0[(s0 & 255)] ^ Te1[((s1 >> 8) & 255)] ^ Te2[((s2 >> 16) & 255)] ^ Te3[s3 >>> 24] ^ decryptKey2[i3];
                    int t1 = Te0[(s1 & 255)] ^ Te1[((s2 >> 8) & 255)] ^ Te2[((s3 >> 16) & 255)] ^ Te3[s0 >>> 24] ^ decryptKey2[i3 + 1];
                    int t2 = Te0[(s2 & 255)] ^ Te1[((s3 >> 8) & 255)] ^ Te2[((s0 >> 16) & 255)] ^ Te3[s1 >>> 24] ^ decryptKey2[i3 + 2];
                    int t3 = Te0[(s3 & 255)] ^ Te1[((s0 >> 8) & 255)] ^ Te2[((s1 >> 16) & 255)] ^ Te3[s2 >>> 24] ^ decryptKey2[i3 + 3];
                    int last = i3 + 4;
                    // The output replaces the state, so each keystream block is the encryption of
                    // the previous one.
                    decryptS0 = (Ts[(t0 & 255)] & 255) ^ ((Ts[((t1 >> 8) & 255)] & 255) << 8) ^ ((Ts[((t2 >> 16) & 255)] & 255) << 16) ^ (Ts[t3 >>> 24] << 24) ^ decryptKey2[last];
                    decryptS1 = (Ts[(t1 & 255)] & 255) ^ ((Ts[((t2 >> 8) & 255)] & 255) << 8) ^ ((Ts[((t3 >> 16) & 255)] & 255) << 16) ^ (Ts[t0 >>> 24] << 24) ^ decryptKey2[last + 1];
                    decryptS2 = (Ts[(t2 & 255)] & 255) ^ ((Ts[((t3 >> 8) & 255)] & 255) << 8) ^ ((Ts[((t0 >> 16) & 255)] & 255) << 16) ^ (Ts[t1 >>> 24] << 24) ^ decryptKey2[last + 2];
                    decryptS3 = (Ts[(t3 & 255)] & 255) ^ ((Ts[((t0 >> 8) & 255)] & 255) << 8) ^ ((Ts[((t1 >> 16) & 255)] & 255) << 16) ^ (Ts[t2 >>> 24] << 24) ^ decryptKey2[last + 3];
                }
                // Each 32-bit word yields two characters: the high 16 bits for the even position
                // and the low 16 for the odd one, and the char cast drops the rest. For example,
                // i5 = 10 gives 10 % 8 = 2, so that character uses decryptS1 >> 16.
                switch (i5 % 8) {
                    case 0:
                        cArr2[i5] = (char) (cArr2[i5] ^ (decryptS0 >> 16));
                        break;
                    case 1:
                        cArr2[i5] = (char) (cArr2[i5] ^ decryptS0);
                        break;
                    case 2:
                        cArr2[i5] = (char) (cArr2[i5] ^ (decryptS1 >> 16));
                        break;
                    case 3:
                        cArr2[i5] = (char) (cArr2[i5] ^ decryptS1);
                        break;
                    case 4:
                        cArr2[i5] = (char) (cArr2[i5] ^ (decryptS2 >> 16));
                        break;
                    case 5:
                        cArr2[i5] = (char) (cArr2[i5] ^ decryptS2);
                        break;
                    case 6:
                        cArr2[i5] = (char) (cArr2[i5] ^ (decryptS3 >> 16));
                        break;
                    case 7:
                        cArr2[i5] = (char) (cArr2[i5] ^ decryptS3);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        // For empty input the loop body never runs, so an empty string comes back without any AES
        // work.
        return new String(cArr2);
    }


    // Decodes an obfuscated string with a keystream derived from the caller's class and method name.
    public static final String decipher(String data) {
        if (cipherTables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int v0, v1, v2, v3;
        int t0, t1, t2, t3, tt;
        // The cast unboxes the Integer stored in slot 7. The hash, the seed block and the tables
        // below follow the same steps as decrypt, so both routines give the same output for the
        // same string and call site.
        int key = (stackTrace[(int) cipherTables[7]].getClassName() + stackTrace[(int) cipherTables[7]].getMethodName()).hashCode();

        t0 = key ^ ((int[]) cipherTables[6])[0];
        t1 = key ^ ((int[]) cipherTables[6])[1];
        t2 = key ^ ((int[]) cipherTables[6])[2];
        t3 = key ^ ((int[]) cipherTables[6])[3];
        int[] xx = (int[]) cipherTables[5];
        int[] T0 = (int[]) cipherTables[1];
        int[] T1 = (int[]) cipherTables[2];
        int[] T2 = (int[]) cipherTables[3];
        int[] T3 = (int[]) cipherTables[4];
        byte[] S = (byte[]) cipherTables[0];

        boolean l = false;
        char[] ds = data.toCharArray();
        while (!l) {
            try {
                for (int i = 0, len = ds.length; i < len; ++i) {
                    // A new 8-character block of keystream every 8 characters.
                    if (i % 8 == 0) {
                        v0 = t0 ^ xx[0];
                        v1 = t1 ^ xx[1];
                        v2 = t2 ^ xx[2];
                        v3 = t3 ^ xx[3];
                        int s = 4;

                        // Four passes of two full rounds each, with s walking the key schedule
                        // from 4 up to 36.
                        for (int r = 1; r < 5; ++r) {
                            t0 = T0[v0 & 0xff] ^
                                    T1[v1 >> 8 & 0xff] ^
                                    T2[v2 >> 16 & 0xff] ^
                                    T3[v3 >>> 24] ^ xx[s++];

                            t1 = T0[v1 & 0xff] ^
                                    T1[v2 >> 8 & 0xff] ^
                                    T2[v3 >> 16 & 0xff] ^
                                    T3[v0 >>> 24] ^ xx[s++];

                            t2 = T0[v2 & 0xff] ^
                                    T1[v3 >> 8 & 0xff] ^
                                    T2[v0 >> 16 & 0xff] ^
                                    T3[v1 >>> 24] ^ xx[s++];

                            t3 = T0[v3 & 0xff] ^
                                    T1[v0 >> 8 & 0xff] ^
                                    T2[v1 >> 16 & 0xff] ^
                                    T3[v2 >>> 24] ^ xx[s++];
                            v0 = T0[t0 & 0xff] ^
                                    T1[t1 >> 8 & 0xff] ^
                                    T2[t2 >> 16 & 0xff] ^
                                    T3[t3 >>> 24] ^ xx[s++];

                            v1 = T0[t1 & 0xff] ^
                                    T1[t2 >> 8 & 0xff] ^
                                    T2[t3 >> 16 & 0xff] ^
                                    T3[t0 >>> 24] ^ xx[s++];

                            v2 = T0[t2 & 0xff] ^
                                    T1[t3 >> 8 & 0xff] ^
                                    T2[t0 >> 16 & 0xff] ^
                                    T3[t1 >>> 24] ^ xx[s++];

                            v3 = T0[t3 & 0xff] ^
                                    T1[t0 >> 8 & 0xff] ^
                                    T2[t1 >> 16 & 0xff] ^
                                    T3[t2 >>> 24] ^ xx[s++];
                        }

                        t0 = T0[v0 & 0xff] ^
                                T1[v1 >> 8 & 0xff] ^
                                T2[v2 >> 16 & 0xff] ^
                                T3[v3 >>> 24] ^ xx[s++];

                        t1 = T0[v1 & 0xff] ^
                                T1[v2 >> 8 & 0xff] ^
                                T2[v3 >> 16 & 0xff] ^
                                T3[v0 >>> 24] ^ xx[s++];

                        t2 = T0[v2 & 0xff] ^
                                T1[v3 >> 8 & 0xff] ^
                                T2[v0 >> 16 & 0xff] ^
                                T3[v1 >>> 24] ^ xx[s++];

                        t3 = T0[v3 & 0xff] ^
                                T1[v0 >> 8 & 0xff] ^
                                T2[v1 >> 16 & 0xff] ^
                                T3[v2 >>> 24] ^ xx[s++];

                        // The final round uses S-box bytes without the round tables, and after it
                        // s has reached 44, the end of the schedule.
                        v0 = 255 & S[t0 & 0xff] ^
                                ((255 & S[t1 >> 8 & 0xff]) << 8) ^
                                (((255 & S[t2 >> 16 & 0xff]) << 16)) ^
                                (S[t3 >>> 24] << 24) ^ xx[s++];

                        v1 = 255 & S[t1 & 0xff] ^
                                ((255 & S[t2 >> 8 & 0xff]) << 8) ^
                                (((255 & S[t3 >> 16 & 0xff]) << 16)) ^
                                (S[t0 >>> 24] << 24) ^ xx[s++];

                        v2 = 255 & S[t2 & 0xff] ^
                                ((255 & S[t3 >> 8 & 0xff]) << 8) ^
                                (((255 & S[t0 >> 16 & 0xff]) << 16)) ^
                                (S[t1 >>> 24] << 24) ^ xx[s++];

                        v3 = 255 & S[t3 & 0xff] ^
                                ((255 & S[t0 >> 8 & 0xff]) << 8) ^
                                (((255 & S[t1 >> 16 & 0xff]) << 16)) ^
                                (S[t2 >>> 24] << 24) ^ xx[s++];

                        // Copying the output into t0 to t3 makes it both the keystream for the
                        // next eight characters and the input for the next block.
                        t0 = v0;
                        t1 = v1;
                        t2 = v2;
                        t3 = v3;
                    }
                    switch (i % 8) {
                        case 0:
                            // The compound XOR on a char narrows the result implicitly and keeps
                            // the low 16 bits, just as the explicit casts in decrypt do.
                            ds[i] ^= t0 >> 16;
                            break;
                        case 1:
                            ds[i] ^= t0;
                            break;
                        case 2:
                            ds[i] ^= t1 >> 16;
                            break;
                        case 3:
                            ds[i] ^= t1;
                            break;
                        case 4:
                            ds[i] ^= t2 >> 16;
                            break;
                        case 5:
                            ds[i] ^= t2;
                            break;
                        case 6:
                            ds[i] ^= t3 >> 16;
                            break;
                        case 7:
                            ds[i] ^= t3;
                            break;
                    }
                }
                // Setting l ends the while loop once a pass over every character finishes without
                // an exception.
                l = true;
            } catch (Exception e) {}
        }
        return new String(ds);
    }

}
