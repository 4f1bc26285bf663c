package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {

    public Integer id = null;
    public Object json = null;
    private String uuid;
    private String timestamp;
    public boolean destroyed = false;

    private LocationDAO dao = null;

    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        try {
            char ch = json.charAt(0);
            if (ch == '{') {
                this.json = new JSONObject(json);
            } else if (ch == '[') {
                this.json = new JSONArray(json);
            } else {
                throw new JSONException(decryptString(decryptStringAlt("")));
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(decryptString(decryptStringAlt("")) + e.getMessage()));
            e.printStackTrace();
        }
    }

    public Boolean unlock() {
        return this.dao.unlock(this);
    }

    public Boolean destroy() {
        destroyed = true;
        return this.dao.destroy(this);
    }

    public Integer getId() { return this.id; }

    public Object getJson() { return this.json; }

    public String getUUID() { return this.uuid; }
    public String getTimestamp() { return this.timestamp; }

    // AES-128 block cipher, run on a running state to produce the keystream that decodes strings

    // rotates the word right by the given number of bits
    private static final int rotateWord(int x, int shift) {
        return x >>> shift | x << -shift;
    }

    private static final int subWord(byte[] Sbox, int word) {
        try {
            return (Sbox[word >> 24 & 0xff] << 24) | ((Sbox[word >> 16 & 0xff] & 0xff) << 16) |
                    ((Sbox[word >> 8 & 0xff] & 0xff) << 8) | (Sbox[word & 0xff] & 0xff);
        } catch (Exception e) {
            return Sbox[word & 0x7f] >> 8;
        }
    }

    private static Object[] cipherState2;

    // Its stack frame is found by the hash of class and method name in findCallerIndex(), so the name must stay.
    private static final void count23791() {
        int j, k, r1;
        int[] alog = new int[256];
        byte[] Sbox = new byte[256];
        int[] table_0 = new int[256];
        int[] table_1 = new int[256];
        int[] table_2 = new int[256];
        int[] table_3 = new int[256];
        int[] rcon = new int[30];

        /* init antilog table (powers of 3), needed for Galois operations */
        r1 = 0x01;
        for (j = 0; j < 256; j++) {
            alog[j] = r1;
            r1 ^= (r1 << 1) ^ ((r1 >>> 7) * 0x11B);
        }

        /* 0 has no inverse, so its S-box entry is set directly */
        Sbox[0] = 0x63;
        for (j = 0; j < 255; j++) {
            r1 = alog[255 - j];
            r1 |= r1 << 8;
            Sbox[alog[j]] = (byte) (r1 ^ (r1 >> 4) ^ (r1 >> 5) ^ (r1 >> 6) ^ (r1 >> 7) ^ 0x63);
        }

        /* mixing columns coefficients */
        for (j = 0; j < 256; j++) {
            k = Sbox[j] & 0xFF;
            r1 = (k << 1) ^ ((k >>> 7) * 0x11B);
            int word = ((k ^ r1) << 24) ^ (k << 16) ^ (k << 8) ^ r1;
            table_0[j] = word;
            table_1[j] = word << 8 | word >>> -8;
            table_2[j] = word << 16 | word >>> -16;
            table_3[j] = word << 24 | word >>> -24;
        }

        k = 1;
        int idx = 0;
        while (idx < 30) {
            rcon[idx] = k;
            k = (k << 1) ^ ((k >>> 7) * 0x11B);
            idx++;
        }

        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int nk = 4;
        int nr = nk + 6;
        int[] Ke = new int[(nr + 1) * 4];

        // copy the key bytes into the first round key words (little endian)
        for (int index = 0, bytes = 0; bytes < 16; index++, bytes += 4) {
            Ke[index] = (key[bytes] & 0xFF) | ((key[bytes + 1] & 0xFF) << 8) | ((key[bytes + 2] & 0xFF) << 16) | (key[bytes + 3] << 24);
        }

        // expand the remaining round key words
        int roundKeyCount = (nr + 1) << 2;
        for (j = nk; j < roundKeyCount; j++) {
            int tt = Ke[j - 1];
            if (j % nk == 0) {
                tt = subWord(Sbox, rotateWord(tt, 8)) ^ rcon[j / nk - 1];
            } else if (nk > 6 && j % nk == 4) {
                tt = subWord(Sbox, tt);
            }
            Ke[j] = Ke[j - nk] ^ tt;
        }

        cipherState2 = new Object[]{Sbox, table_0, table_1, table_2, table_3, Ke, new int[]{0, 0, 0, 0}, null};

        findCallerIndex();
    }

    private static final void findCallerIndex() {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int stackElementsCount = stackTraceElements.length;
            for (int i = 1; i < stackElementsCount; i++) {
                StringBuilder hashStack = new StringBuilder();
                try {
                    // Retrieve the caller by its stackTraceElement
                    hashStack.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                } catch (Exception stackException) {
                    cipherState2[7] = 4;
                }

                // Compare a hashCode of the class and the method of the frame
                if (hashStack.toString().hashCode() == -620153449) {
                    cipherState2[7] = i;
                    return;
                }
            }
        } catch (Exception exception) {
            cipherState2[7] = 3;
        }
    }

    static final String decryptString(String input) {
        if (null == cipherState2) {
            count23791();
        }

        int id;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder hashStack = new StringBuilder();
        // Retrieve the caller by its stackTraceElement
        hashStack.append(stackTraceElements[(int) cipherState2[7]].getClassName()).append(stackTraceElements[(int) cipherState2[7]].getMethodName());

        // Retrieve a hashCode of the class and the method of the caller
        id = hashStack.toString().hashCode();

        int xor1 = id ^ ((int[]) cipherState2[6])[0];
        int xor2 = id ^ ((int[]) cipherState2[6])[1];
        int xor3 = id ^ ((int[]) cipherState2[6])[2];
        int xor4 = id ^ ((int[]) cipherState2[6])[3];

        // Round key
        int[] Ke = (int[]) cipherState2[5];
        // Round tables
        int[] table_0 = (int[]) cipherState2[1];
        int[] table_1 = (int[]) cipherState2[2];
        int[] table_2 = (int[]) cipherState2[3];
        int[] table_3 = (int[]) cipherState2[4];
        // Substitution box
        byte[] Sbox = (byte[]) cipherState2[0];


        char[] data = input.toCharArray();
        int index;
        int x6 = 0;
        int x7 = 0;
        int x8 = 0;
        int x9 = 0;
        int x1, x2, x3, x4;

        try {
            for (int i = 0, len = data.length; i < len; i++) {
                if (i % 8 == 0) {
                    // encrypt the running state to get the next 8 keystream chars
                    x1 = xor1 ^ Ke[0];
                    x2 = xor2 ^ Ke[1];
                    x3 = xor3 ^ Ke[2];
                    x4 = xor4 ^ Ke[3];
                    for (index = 4; index < 36; index += 8) {
                        x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                        x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                        x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                        x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                        x1 = table_0[x6 & 0xFF] ^ table_1[x7 >> 8 & 0xFF] ^ table_2[x8 >> 16 & 0xFF] ^ table_3[x9 >>> 24] ^ Ke[index + 4];
                        x2 = table_0[x7 & 0xFF] ^ table_1[x8 >> 8 & 0xFF] ^ table_2[x9 >> 16 & 0xFF] ^ table_3[x6 >>> 24] ^ Ke[index + 5];
                        x3 = table_0[x8 & 0xFF] ^ table_1[x9 >> 8 & 0xFF] ^ table_2[x6 >> 16 & 0xFF] ^ table_3[x7 >>> 24] ^ Ke[index + 6];
                        x4 = table_0[x9 & 0xFF] ^ table_1[x6 >> 8 & 0xFF] ^ table_2[x7 >> 16 & 0xFF] ^ table_3[x8 >>> 24] ^ Ke[index + 7];
                    }
                    x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                    x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                    x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                    x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                    index += 4;
                    xor1 = ((Sbox[x6 & 0xFF] & 0xFF) ^ ((Sbox[x7 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x8 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x9 >>> 24] << 24) ^ Ke[index + 0]);
                    xor2 = ((Sbox[x7 & 0xFF] & 0xFF) ^ ((Sbox[x8 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x9 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x6 >>> 24] << 24) ^ Ke[index + 1]);
                    xor3 = ((Sbox[x8 & 0xFF] & 0xFF) ^ ((Sbox[x9 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x6 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x7 >>> 24] << 24) ^ Ke[index + 2]);
                    xor4 = ((Sbox[x9 & 0xFF] & 0xFF) ^ ((Sbox[x6 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x7 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x8 >>> 24] << 24) ^ Ke[index + 3]);
                }

                try {
                    switch (i % 8) {
                        case 0:
                            data[i] ^= xor1 >> 16;
                            break;
                        case 1:
                            data[i] ^= xor1;
                            break;
                        case 2:
                            data[i] ^= xor2 >> 16;
                            break;
                        case 3:
                            data[i] ^= xor2;
                            break;
                        case 4:
                            data[i] ^= xor3 >> 16;
                            break;
                        case 5:
                            data[i] ^= xor3;
                            break;
                        case 6:
                            data[i] ^= xor4 >> 16;
                            break;
                        case 7:
                            data[i] ^= xor4;
                            break;
                    }
                } catch (Exception rwE) {
                }
            }
        } catch (Exception f) {
        }

        return new String(data);
    }

    // rotates the word right by the given number of bits
    private static final int rotateWordAlt(int x, int shift) {
        return x >>> shift | x << -shift;
    }

    private static final int subWordAlt(byte[] Sbox, int word) {
        try {
            return (Sbox[word >> 24 & 0xff] << 24) | ((Sbox[word >> 16 & 0xff] & 0xff) << 16) |
                    ((Sbox[word >> 8 & 0xff] & 0xff) << 8) | (Sbox[word & 0xff] & 0xff);
        } catch (Exception e) {
            return Sbox[word & 0x7f] >> 8;
        }
    }

    private static Object[] cipherState;

    // Its stack frame is found by the hash of class and method name in locateCallerFrameAlt(), so the name must stay.
    private static final void close4514() {
        int j, k, r1;
        int[] alog = new int[256];
        byte[] Sbox = new byte[256];
        int[] table_0 = new int[256];
        int[] table_1 = new int[256];
        int[] table_2 = new int[256];
        int[] table_3 = new int[256];
        int[] rcon = new int[30];

        /* init antilog table (powers of 3), needed for Galois operations */
        r1 = 0x01;
        for (j = 0; j < 256; j++) {
            alog[j] = r1;
            r1 ^= (r1 << 1) ^ ((r1 >>> 7) * 0x11B);
        }

        /* 0 has no inverse, so its S-box entry is set directly */
        Sbox[0] = 0x63;
        for (j = 0; j < 255; j++) {
            r1 = alog[255 - j];
            r1 |= r1 << 8;
            Sbox[alog[j]] = (byte) (r1 ^ (r1 >> 4) ^ (r1 >> 5) ^ (r1 >> 6) ^ (r1 >> 7) ^ 0x63);
        }

        /* mixing columns coefficients */
        for (j = 0; j < 256; j++) {
            k = Sbox[j] & 0xFF;
            r1 = (k << 1) ^ ((k >>> 7) * 0x11B);
            int word = ((k ^ r1) << 24) ^ (k << 16) ^ (k << 8) ^ r1;
            table_0[j] = word;
            table_1[j] = word << 8 | word >>> -8;
            table_2[j] = word << 16 | word >>> -16;
            table_3[j] = word << 24 | word >>> -24;
        }

        k = 1;
        int idx = 0;
        while (idx < 30) {
            rcon[idx] = k;
            k = (k << 1) ^ ((k >>> 7) * 0x11B);
            idx++;
        }

        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int nk = 4;
        int nr = nk + 6;
        int[] Ke = new int[(nr + 1) * 4];

        // copy the key bytes into the first round key words (little endian)
        for (int index = 0, bytes = 0; bytes < 16; index++, bytes += 4) {
            Ke[index] = (key[bytes] & 0xFF) | ((key[bytes + 1] & 0xFF) << 8) | ((key[bytes + 2] & 0xFF) << 16) | (key[bytes + 3] << 24);
        }

        // expand the remaining round key words
        int roundKeyCount = (nr + 1) << 2;
        for (j = nk; j < roundKeyCount; j++) {
            int tt = Ke[j - 1];
            if (j % nk == 0) {
                tt = subWordAlt(Sbox, rotateWordAlt(tt, 8)) ^ rcon[j / nk - 1];
            } else if (nk > 6 && j % nk == 4) {
                tt = subWordAlt(Sbox, tt);
            }
            Ke[j] = Ke[j - nk] ^ tt;
        }

        cipherState = new Object[]{Sbox, table_0, table_1, table_2, table_3, Ke, new int[]{0, 0, 0, 0}, null};

        locateCallerFrameAlt();
    }

    private static final void locateCallerFrameAlt() {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int stackElementsCount = stackTraceElements.length;
            for (int i = 1; i < stackElementsCount; i++) {
                StringBuilder hashStack = new StringBuilder();
                try {
                    // Retrieve the caller by its stackTraceElement
                    hashStack.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                } catch (Exception stackException) {
                    cipherState[7] = 4;
                }

                // Compare a hashCode of the class and the method of the frame
                if (hashStack.toString().hashCode() == -191601212) {
                    cipherState[7] = i;
                    return;
                }
            }
        } catch (Exception exception) {
            cipherState[7] = 3;
        }
    }

    static final String decryptStringAlt(String input) {
        if (null == cipherState) {
            close4514();
        }

        int id;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder hashStack = new StringBuilder();
        // Retrieve the caller by its stackTraceElement
        hashStack.append(stackTraceElements[(int) cipherState[7]].getClassName()).append(stackTraceElements[(int) cipherState[7]].getMethodName());

        // Retrieve a hashCode of the class and the method of the caller
        id = hashStack.toString().hashCode();

        int xor1 = id ^ ((int[]) cipherState[6])[0];
        int xor2 = id ^ ((int[]) cipherState[6])[1];
        int xor3 = id ^ ((int[]) cipherState[6])[2];
        int xor4 = id ^ ((int[]) cipherState[6])[3];

        // Round key
        int[] Ke = (int[]) cipherState[5];
        // Round tables
        int[] table_0 = (int[]) cipherState[1];
        int[] table_1 = (int[]) cipherState[2];
        int[] table_2 = (int[]) cipherState[3];
        int[] table_3 = (int[]) cipherState[4];
        // Substitution box
        byte[] Sbox = (byte[]) cipherState[0];


        char[] data = input.toCharArray();
        int index;
        int x6 = 0;
        int x7 = 0;
        int x8 = 0;
        int x9 = 0;
        int x1, x2, x3, x4;

        try {
            for (int i = 0, len = data.length; i < len; i++) {
                if (i % 8 == 0) {
                    // encrypt the running state to get the next 8 keystream chars
                    x1 = xor1 ^ Ke[0];
                    x2 = xor2 ^ Ke[1];
                    x3 = xor3 ^ Ke[2];
                    x4 = xor4 ^ Ke[3];
                    for (index = 4; index < 36; index += 8) {
                        x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                        x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                        x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                        x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                        x1 = table_0[x6 & 0xFF] ^ table_1[x7 >> 8 & 0xFF] ^ table_2[x8 >> 16 & 0xFF] ^ table_3[x9 >>> 24] ^ Ke[index + 4];
                        x2 = table_0[x7 & 0xFF] ^ table_1[x8 >> 8 & 0xFF] ^ table_2[x9 >> 16 & 0xFF] ^ table_3[x6 >>> 24] ^ Ke[index + 5];
                        x3 = table_0[x8 & 0xFF] ^ table_1[x9 >> 8 & 0xFF] ^ table_2[x6 >> 16 & 0xFF] ^ table_3[x7 >>> 24] ^ Ke[index + 6];
                        x4 = table_0[x9 & 0xFF] ^ table_1[x6 >> 8 & 0xFF] ^ table_2[x7 >> 16 & 0xFF] ^ table_3[x8 >>> 24] ^ Ke[index + 7];
                    }
                    x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                    x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                    x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                    x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                    index += 4;
                    xor1 = ((Sbox[x6 & 0xFF] & 0xFF) ^ ((Sbox[x7 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x8 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x9 >>> 24] << 24) ^ Ke[index + 0]);
                    xor2 = ((Sbox[x7 & 0xFF] & 0xFF) ^ ((Sbox[x8 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x9 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x6 >>> 24] << 24) ^ Ke[index + 1]);
                    xor3 = ((Sbox[x8 & 0xFF] & 0xFF) ^ ((Sbox[x9 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x6 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x7 >>> 24] << 24) ^ Ke[index + 2]);
                    xor4 = ((Sbox[x9 & 0xFF] & 0xFF) ^ ((Sbox[x6 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x7 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x8 >>> 24] << 24) ^ Ke[index + 3]);
                }

                try {
                    switch (i % 8) {
                        case 0:
                            data[i] ^= xor1 >> 16;
                            break;
                        case 1:
                            data[i] ^= xor1;
                            break;
                        case 2:
                            data[i] ^= xor2 >> 16;
                            break;
                        case 3:
                            data[i] ^= xor2;
                            break;
                        case 4:
                            data[i] ^= xor3 >> 16;
                            break;
                        case 5:
                            data[i] ^= xor3;
                            break;
                        case 6:
                            data[i] ^= xor4 >> 16;
                            break;
                        case 7:
                            data[i] ^= xor4;
                            break;
                    }
                } catch (Exception rwE) {
                }
            }
        } catch (Exception f) {
        }

        return new String(data);
    }
}
