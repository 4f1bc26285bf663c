package com.dorbefen.locationmanager.location;

import android.location.Location;

public class SingleLocationResult {
    public int requestId;
    public Location location;

    public SingleLocationResult(int requestId, Location location) {
        this.requestId = requestId;
        this.location = location;
    }

    // Decodes an obfuscated string with a keystream derived from the caller's class and method name.
    static final String decipher(String data) {
        if (cipherTables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int v0, v1, v2, v3;
        int t0, t1, t2, t3, tt;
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

                        t0 = v0;
                        t1 = v1;
                        t2 = v2;
                        t3 = v3;
                    }
                    switch (i % 8) {
                        case 0:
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
                l = true;
            } catch (Exception e) {}
        }
        return new String(ds);
    }

    private static final int rotateRight(int x, int n) {
        return (x << (32 - n)) | (x >>> n);
    }

    private static final int subWord(byte[] S, int A) {
        return ((255 & S[A & 0xff])) |
                ((255 & S[A >> 8 & 0xff]) << 8) |
                ((255 & S[A >> 16 & 0xff]) << 16) |
                (S[A >> 24 & 0xff] << 24);
    }

    // Builds the lookup tables, the expanded key and the caller's stack index used by decipher.
    private static final void initTables() {
        int t;
        int[] L = new int[256];
        byte[] S = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon = new int[30];

        t = 1;
        for (int x = 0; x < 256; ++x) {
            L[x] = t;
            t ^= (t << 1) ^ ((t >>> 7) * 283);
        }
        S[0] = 99;
        boolean l = false;
        while (!l) {
            try {
                for (int x = 0; x < 255; ++x) {
                    int b = L[255 - x];
                    b |= b << 8;
                    t = b ^ (b >> 4) ^ (b >> 5) ^ (b >> 6) ^ (b >> 7) ^ 0x63;
                    S[L[x]] = (byte) t;
                }
                for (int x = 0; x < 256; x++) {
                    int s = S[x] & 0xff;

                    int two = (s << 1) ^ ((s >>> 7) * 283);
                    int three = two ^ s;

                    t = (three << 24) ^ (s << 16) ^ (s << 8) ^ two;

                    T0[x] = t;
                    T1[x] = (t << 8) | (t >>> -8);
                    T2[x] = (t << 16) | (t >>> -16);
                    T3[x] = (t << 24) | (t >>> -24);
                }

                t = 1;
                for (int x = 0; x < 30; ++x) {
                    rcon[x] = t;
                    if (t < 128)
                        t = (t << 1);
                    else
                        t = ((t << 1) ^ 283);
                }
                l = true;
            } catch (Exception e) {}
        }
        byte[] key = new byte[16];
        l = false;
        while (!l) {
            try {
                // placeholder key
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
                l = true;
            } catch (Exception e) {

            }
        }
        int[] extendedKey = new int[44];
        l = false;
        while (!l) {
            try {
                for (int i = 0, j = 0, len = key.length; j < len; i++, j+=4)
                    extendedKey[i] = (key[j] &0xff) | ((key[j+1] &0xff) << 8) | ((key[j +2] &0xff) << 16) | (key[j+3] << 24);

                for (int i = 4, len = 44; i < len; ++i) {
                    t = extendedKey[i -1];
                    if (i % 4 == 0)
                        t = subWord(S, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
                    extendedKey[i] = extendedKey[i - 4] ^ t;
                }
                l = true;
            } catch (Exception e) {

            }
        }

        cipherTables = new Object[]{S, T0, T1, T2, T3, extendedKey, new int[]{}, null};
        l = false;
        // Finds the stack depth of the frame whose class and method name hash matches.
        while (!l) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                for (int i = 1, len = stackTrace.length; i < len; i++) {
                    StringBuilder sb = new StringBuilder();
                    try {
                        if (sb.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName()).toString().hashCode() == -1308921289) {
                            cipherTables[7] = i;
                            break;
                        }
                    } finally {
                        if (sb.toString().hashCode() == -1308921289) {
                            cipherTables[7] = i;
                            break;
                        }
                    }
                }
                l = true;
            } catch (Exception e) {

            }
        }
    }

    private static Object[] cipherTables;
}
