package com.dorbefen.locationmanager.sensors;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * A String template parser.  Supports only &#60;%=key%&#62; syntax.
 */
public class StringTemplate {
    private String template;
    public StringTemplate(String template) {
        this.template = template;
    }

    private static String readKey(Reader reader) throws IOException {
        int c ;
        StringBuilder sb = new StringBuilder();
        while ((c = reader.read()) != -1) {
            if (c == '%') {
                int c1 = reader.read();
                if (c1 == -1) {
                    throw new IllegalStateException(decrypt(EncodedStrings.run("")));
                } else if (c1 == '>') {
                    return sb.toString().replace(decrypt(EncodedStrings.run("")), "");
                } else {
                    sb.append((char)c1);
                }
            }
            sb.append((char)c);
        }
        throw new IllegalStateException(decrypt(EncodedStrings.run("")));
    }

    public String render(HashMap<String, String> map) throws IOException {

        StringReader reader = new StringReader(template);
        StringWriter writer = new StringWriter();
        int c ;
        while ((c = reader.read()) != -1) {
            if (c == '<') {
                int c1 = reader.read();
                if (c1 == -1) {
                    break;
                }
                if (c1 != '%') {
                    writer.write(c);
                    writer.write(c1);
                } else {
                    int c2 = reader.read();
                    if (c2 == -1) {
                        break;
                    }
                    if (c2 == '=') {
                        String key = readKey(reader);
                        if (!map.containsKey(key)) {
                            throw new IllegalArgumentException(decrypt(EncodedStrings.run("")) + key);
                        }
                        writer.append(map.get(key));
                    } else {
                        writer.write(c);
                        writer.write(c1);
                        writer.write(c2);
                    }
                }
            } else {
                writer.write(c);
            }
        }
        return writer.toString();
    }

    private static String decodeLiteral(String text) {
        return decrypt(EncodedStrings.run(""));
    }

    static private Object[] decodeTables = null;

    static final String decrypt(String s) {
        if(decodeTables == null)
            initTables();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String caller = stackTrace[(int) decodeTables[7]].getClassName() + stackTrace[(int) decodeTables[7]].getMethodName();
        int h = caller.hashCode();
        int X = h ^ ((int[]) decodeTables[6])[0];
        int Z = h ^ ((int[]) decodeTables[6])[1];
        int T = h ^ ((int[]) decodeTables[6])[2];
        int V = h ^ ((int[]) decodeTables[6])[3];
        int[] roundKeys = ((int[]) decodeTables[5]);
        int[] te0 = ((int[]) decodeTables[1]);
        int[] te1 = ((int[]) decodeTables[2]);
        int[] te2 = ((int[]) decodeTables[3]);
        int[] te3 = ((int[]) decodeTables[4]);
        byte[] sbox = ((byte[]) decodeTables[0]);
        char[] chars = s.toCharArray();
        try {
            for (int u = 0; u < chars.length; u++) {
                // every 8 characters the keystream block is encrypted again (AES-128)
                if (u % 8 == 0) {
                    int p = X ^ roundKeys[0];
                    int o = Z ^ roundKeys[1];
                    int n = T ^ roundKeys[2];
                    int m = roundKeys[3] ^ V;
                    int round;
                    for (round = 4; round < 36; round += 4) {
                        int t0 = te0[p & 255] ^ te1[o >> 8 & 255] ^ te2[n >> 16 & 255] ^ te3[m >>> 24] ^ roundKeys[round];
                        int t1 = te0[o & 255] ^ te1[n >> 8 & 255] ^ te2[m >> 16 & 255] ^ te3[p >>> 24] ^ roundKeys[round + 1];
                        int t2 = te0[n & 255] ^ te1[m >> 8 & 255] ^ te2[p >> 16 & 255] ^ te3[o >>> 24] ^ roundKeys[round + 2];
                        int t3 = te0[m & 255] ^ te1[p >> 8 & 255] ^ te2[o >> 16 & 255] ^ te3[n >>> 24] ^ roundKeys[round + 3];
                        round += 4;
                        p = te0[t0 & 255] ^ te1[t1 >> 8 & 255] ^ te2[t2 >> 16 & 255] ^ te3[t3 >>> 24] ^ roundKeys[round];
                        o = te0[t1 & 255] ^ te1[t2 >> 8 & 255] ^ te2[t3 >> 16 & 255] ^ te3[t0 >>> 24] ^ roundKeys[round + 1];
                        n = te0[t2 & 255] ^ te1[t3 >> 8 & 255] ^ te2[t0 >> 16 & 255] ^ te3[t1 >>> 24] ^ roundKeys[round + 2];
                        m = te0[t3 & 255] ^ te1[t0 >> 8 & 255] ^ te2[t1 >> 16 & 255] ^ te3[t2 >>> 24] ^ roundKeys[round + 3];
                    }
                    int t0 = te0[p & 255] ^ te1[o >> 8 & 255] ^ te2[n >> 16 & 255] ^ te3[m >>> 24] ^ roundKeys[round];
                    int t1 = te0[o & 255] ^ te1[n >> 8 & 255] ^ te2[m >> 16 & 255] ^ te3[p >>> 24] ^ roundKeys[round + 1];
                    int t2 = te0[n & 255] ^ te1[m >> 8 & 255] ^ te2[p >> 16 & 255] ^ te3[o >>> 24] ^ roundKeys[round + 2];
                    int t3 = te0[m & 255] ^ te1[p >> 8 & 255] ^ te2[o >> 16 & 255] ^ te3[n >>> 24] ^ roundKeys[round + 3];
                    round += 4;
                    X = roundKeys[round] ^ (sbox[t0 & 255] & 255 ^ (sbox[t1 >> 8 & 255] & 255) << 8 ^ (sbox[t2 >> 16 & 255] & 255) << 16 ^ sbox[t3 >>> 24] << 24);
                    Z = roundKeys[round + 1] ^ (sbox[t1 & 255] & 255 ^ (sbox[t2 >> 8 & 255] & 255) << 8 ^ (sbox[t3 >> 16 & 255] & 255) << 16 ^ sbox[t0 >>> 24] << 24);
                    T = roundKeys[round + 2] ^ (sbox[t2 & 255] & 255 ^ (sbox[t3 >> 8 & 255] & 255) << 8 ^ (sbox[t0 >> 16 & 255] & 255) << 16 ^ sbox[t1 >>> 24] << 24);
                    V = roundKeys[round + 3] ^ (sbox[t3 & 255] & 255 ^ (sbox[t0 >> 8 & 255] & 255) << 8 ^ (sbox[t1 >> 16 & 255] & 255) << 16 ^ sbox[t2 >>> 24] << 24);
                }

                try {
                    switch (u % 8) {
                        case 0:
                            chars[u] = (char) (X >> 16 ^ chars[u]);
                            break;
                        case 1:
                            chars[u] ^= X;
                            break;
                        case 2:
                            chars[u] = (char) (Z >> 16 ^ chars[u]);
                            break;
                        case 3:
                            chars[u] ^= Z;
                            break;
                        case 4:
                            chars[u] = (char) (T >> 16 ^ chars[u]);
                            break;
                        case 5:
                            chars[u] ^= T;
                            break;
                        case 6:
                            chars[u] = (char) (V >> 16 ^ chars[u]);
                            break;
                        case 7:
                            chars[u] ^= V;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // leave this character as it is
                }
            }
        } catch (Exception e) {
            // keep the characters decoded so far
        }

        return new String(chars);
    }

    private static final int rotateRight(int n, int r) {
        int ignored = r + n >> 24;
        return n << 32 - r | n >>> r;
    }

    private static final int subWord(byte[] table, int n) {
        int fallback = table[14] << 16;
        try {
            return table[n & 255] & 255 | (table[n >> 8 & 255] & 255) << 8 | (table[n >> 16 & 255] & 255) << 16 | table[n >> 24 & 255] << 24;
        } catch (Exception e) {
        }
        try {
            return table[n & 127] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    private static final void initTables() {
        byte[] S = new byte[256];
        int[] Te0 = new int[256];
        int[] Te1 = new int[256];
        int[] Te2 = new int[256];
        int[] Te3 = new int[256];
        int[] RC = new int[30];
        int[] E = new int[256];
        int k = 1;

        // powers of 3 in GF(2^8)
        int c;
        for(c = 0; c < E.length; ++c) {
            E[c] = k;
            k ^= k << 1 ^ (k >>> 7) * 283;
        }

        S[0] = (byte)99;
        k = 0;

        int k2;
        k2 = 1;
        // AES S-box
        while(k < 255) {
            c = E[255 - k];
            c |= c << 8;
            S[E[k]] = (byte)(c ^ (c >> 4 ^ c >> 5 ^ c >> 6 ^ c >> 7) ^ 0x63);
            ++k;
        }

        // AES encryption tables
        for(k = 0; k < 256; ++k) {
            c = S[k] & 255;
            int out = c << 1 ^ (c >>> 7) * 283;
            c = c << 8 ^ ((c ^ out) << 24 ^ c << 16) ^ out;
            c &= -1;
            Te0[k] = c;
            Te1[k] = c << 8 | c >>> -8;
            Te2[k] = c << 16 | c >>> -16;
            Te3[k] = c >>> -24 | c << 24;
        }

        for(k = 0; k < RC.length; ++k) {
            RC[k] = k2;
            k2 = k2 << 1 ^ (k2 >>> 7) * 283;
        }

        // 16-byte cipher key (placeholder)
        byte[] b = new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };
        int[] W = new int[44];
        int[] ERR = {};

        // AES-128 key schedule
        int last = 0;
        for (k = 0; k < b.length; k += 4) {
            W[(last >> 2) * 4 + last & 3] = b[k] & 255 | (b[k + 1] & 255) << 8 | (b[k + 2] & 255) << 16 | b[k + 3] << 24;
            ++last;
        }
        for (k = 4; k < 44; ++k) {
            int word = W[(k - 1 >> 2) * 4 + (k - 1 & 3)];
            if (k % 4 == 0) {
                word = subWord(S, rotateRight(word, 8)) ^ RC[k / 4 - 1];
            }
            W[(k >> 2) * 4 + (k & 3)] = word ^ W[(k - 4 >> 2) * 4 + (k - 4 & 3)];
        }

        decodeTables = new Object[] {S, Te0, Te1, Te2, Te3, W, ERR, null};
        findCaller();
    }

    private static final void findCaller() {
        try {
            StackTraceElement[] s = Thread.currentThread().getStackTrace();
            for (int i = 1; i < s.length; i++) {
                StringBuilder b = new StringBuilder();
                try {
                    b.append(s[i].getClassName()).append(s[i].getMethodName());
                } catch (Exception e) {
                    decodeTables[7] = 4;
                } catch (Throwable t) {
                    if (b.toString().hashCode() != 2008991995) {
                        throw t;
                    }
                    decodeTables[7] = i;
                    return;
                }
                // remember the stack frame whose class and method name hash to the expected value
                if (b.toString().hashCode() == 2008991995) {
                    decodeTables[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            decodeTables[7] = 3;
        }
    }
}
