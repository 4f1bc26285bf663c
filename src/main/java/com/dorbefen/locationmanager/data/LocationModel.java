/*
 * Wraps one stored location row: its id, uuid, timestamp and JSON text parsed into a JSONObject or
 * JSONArray, with unlock and destroy handed back to the LocationDAO that built it. The rest of the
 * class is static string decoding built on AES-128 tables held in two eight-slot Object arrays,
 * cipherState and cipherState2. Each array is filled on first use by one of two builders and read
 * by two decoders, so whichever decoder runs first decides which builder fills the shared state. A
 * decoder encrypts a running 128-bit state seeded from the hash of the class and method name at a
 * stored stack depth, and XORs each 16-bit char with half of one state word. The constructor's
 * error text comes from feeding decryptStringAlt's result into decryptString.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {

    /**
     * Public, and holds whatever the constructor received, possibly null; getId returns the same
     * field.
     */
    public Integer id = null;
    /**
     * A JSONObject when the text starts with '{', a JSONArray when it starts with '[', and null
     * when parsing fails or the first char is anything else.
     */
    public Object json = null;
    private String uuid;
    private String timestamp;
    /**
     * Set by destroy before the DAO is asked to delete the row, so it reads true even when that
     * delete returns false.
     */
    public boolean destroyed = false;

    /**
     * The store that built this row; unlock and destroy only delegate to it.
     */
    private LocationDAO dao = null;

    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        try {
            // Only the first char chooses the parser, so text with leading whitespace goes to the
            // error branch; an empty string throws StringIndexOutOfBoundsException and null throws
            // NullPointerException, and neither is caught here, so both leave the constructor.
            char ch = json.charAt(0);
            if (ch == '{') {
                this.json = new JSONObject(json);
            } else if (ch == '[') {
                this.json = new JSONArray(json);
            } else {
                // decryptStringAlt runs first and its output is the input of decryptString; both
                // seed from the current stack, so the message depends on the frames present when
                // this constructor runs.
                throw new JSONException(decryptString(decryptStringAlt("")));
            }
        } catch (JSONException e) {
            // A parse failure is logged and swallowed: the model is still built with json left
            // null, so callers of getJson must handle null.
            TSLog.logger.error(TSLog.error(decryptString(decryptStringAlt("")) + e.getMessage()));
            e.printStackTrace();
        }
    }

    public Boolean unlock() {
        // Boxes the DAO's answer; what unlocking means is left to the DAO.
        return this.dao.unlock(this);
    }

    public Boolean destroy() {
        destroyed = true;
        // The flag is already set when the DAO is called, so it stays true whatever the DAO
        // returns.
        return this.dao.destroy(this);
    }

    public Integer getId() { return this.id; }

    public Object getJson() { return this.json; }

    public String getUUID() { return this.uuid; }
    public String getTimestamp() { return this.timestamp; }

    // AES-128 block cipher, run on a running state to produce the keystream that decodes strings

    // rotates the word right by the given number of bits
    private static final int rotateWord(int x, int shift) {
        // Java masks shift counts to five bits, so x << -shift shifts left by 32 - shift. Example:
        // rotateWord(0x11223344, 8) gives 0x00112233 | 0x44000000 = 0x44112233.
        return x >>> shift | x << -shift;
    }

    private static final int subWord(byte[] Sbox, int word) {
        try {
            // Replaces each byte with its S-box entry, byte 0 lowest; the top entry is
            // sign-extended, but shifting it by 24 drops the extra bits. Example: 0x00000001 maps
            // byte 0 to Sbox[1] = 0x7C and the other three to Sbox[0] = 0x63, giving 0x6363637C.
            return (Sbox[word >> 24 & 0xff] << 24) | ((Sbox[word >> 16 & 0xff] & 0xff) << 16) |
                    ((Sbox[word >> 8 & 0xff] & 0xff) << 8) | (Sbox[word & 0xff] & 0xff);
        } catch (Exception e) {
            return Sbox[word & 0x7f] >> 8;
        }
    }

    /**
     * Slots: 0 S-box, 1 to 4 round tables, 5 the 44 round-key words, 6 four seed words, 7 the
     * stack depth as an Integer. count23791 and initCipherState2 fill it; decryptString and
     * decryptSecondary read it.
     */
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
        // Each step multiplies r1 by 3 in GF(2^8): r1 ^ (r1 << 1) is 3·r1, and when bit 7 was set,
        // XOR with 0x11B clears bit 8 and reduces. Example: 1, 3, 5, 15, 17 for j = 0 to 4.
        for (j = 0; j < 256; j++) {
            alog[j] = r1;
            r1 ^= (r1 << 1) ^ ((r1 >>> 7) * 0x11B);
        }

        /* 0 has no inverse, so its S-box entry is set directly */
        Sbox[0] = 0x63;
        // Because 3 has order 255, the inverse of alog[j] is alog[255 - j]; the XOR of rotations
        // plus 0x63 is the AES affine map. Example for Sbox[1]: the inverse of 1 is 1, r1 =
        // 0x0101, and 0x101 ^ 0x10 ^ 0x8 ^ 0x4 ^ 0x2 ^ 0x63 = 0x17C, which becomes 0x7C as a byte.
        for (j = 0; j < 255; j++) {
            r1 = alog[255 - j];
            // Copying the byte into bits 8 to 15 turns each right shift into an 8-bit rotation
            // once the result is cut to a byte.
            r1 |= r1 << 8;
            Sbox[alog[j]] = (byte) (r1 ^ (r1 >> 4) ^ (r1 >> 5) ^ (r1 >> 6) ^ (r1 >> 7) ^ 0x63);
        }

        /* mixing columns coefficients */
        for (j = 0; j < 256; j++) {
            // k is the S-box output and r1 is 2·k in GF(2^8); from the top byte down the word
            // holds 3k, k, k, 2k, one column of MixColumns.
            k = Sbox[j] & 0xFF;
            r1 = (k << 1) ^ ((k >>> 7) * 0x11B);
            int word = ((k ^ r1) << 24) ^ (k << 16) ^ (k << 8) ^ r1;
            // Example for j = 0: k = 0x63, r1 = 0xC6, 3k = 0xA5, so table_0[0] = 0xA56363C6.
            table_0[j] = word;
            // table_1 to table_3 are the same word rotated left by 8, 16 and 24 bits, since word
            // >>> -8 shifts right by 24; one table per state byte position.
            table_1[j] = word << 8 | word >>> -8;
            table_2[j] = word << 16 | word >>> -16;
            table_3[j] = word << 24 | word >>> -24;
        }

        k = 1;
        int idx = 0;
        while (idx < 30) {
            // Successive doublings in GF(2^8): 1, 2, 4, 8, 16, 32, 64, 128, then 0x1B and 0x36;
            // only the first ten are read for a 44-word key schedule.
            rcon[idx] = k;
            k = (k << 1) ^ ((k >>> 7) * 0x11B);
            idx++;
        }

        // Sixteen key bytes, so this is AES-128.
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int nk = 4;
        // With 4 key words the cipher has 10 rounds and (10 + 1) × 4 = 44 round-key words.
        int nr = nk + 6;
        int[] Ke = new int[(nr + 1) * 4];

        // copy the key bytes into the first round key words (little endian)
        for (int index = 0, bytes = 0; bytes < 16; index++, bytes += 4) {
            // Little-endian: key byte 0 becomes the low byte of Ke[0]. The top byte is not masked,
            // but shifting it by 24 discards its sign extension.
            Ke[index] = (key[bytes] & 0xFF) | ((key[bytes + 1] & 0xFF) << 8) | ((key[bytes + 2] & 0xFF) << 16) | (key[bytes + 3] << 24);
        }

        // expand the remaining round key words
        int roundKeyCount = (nr + 1) << 2;
        // Each new word is the word four places back XOR the previous one, transformed first when
        // j is a multiple of 4. Example: j = 4 uses rcon[0] = 1 and j = 40 uses rcon[9] = 0x36.
        for (j = nk; j < roundKeyCount; j++) {
            int tt = Ke[j - 1];
            if (j % nk == 0) {
                // With little-endian words, rotating right by 8 moves the first byte to the top,
                // which is the AES RotWord step; the round constant lands in the low, first, byte.
                tt = subWord(Sbox, rotateWord(tt, 8)) ^ rcon[j / nk - 1];
            } else if (nk > 6 && j % nk == 4) {
                // Only for keys longer than six words (AES-256); with nk fixed at 4 this branch is
                // not reached.
                tt = subWord(Sbox, tt);
            }
            Ke[j] = Ke[j - nk] ^ tt;
        }

        // Slot 7 is null here and set by findCallerIndex, which must run after this assignment
        // because it writes into cipherState2.
        cipherState2 = new Object[]{Sbox, table_0, table_1, table_2, table_3, Ke, new int[]{0, 0, 0, 0}, null};

        // Runs once, at build time, so the depth is measured in the stack of whichever decode call
        // triggered the build.
        findCallerIndex();
    }

    private static final void findCallerIndex() {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int stackElementsCount = stackTraceElements.length;
            // Scans frames from index 1 upward for the first class-plus-method name whose hash
            // equals the constant, storing that frame's index as the depth.
            for (int i = 1; i < stackElementsCount; i++) {
                StringBuilder hashStack = new StringBuilder();
                try {
                    // Retrieve the caller by its stackTraceElement
                    hashStack.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                } catch (Exception stackException) {
                    // If reading a frame's names throws, depth 4 is stored and the scan continues,
                    // so a later match can still overwrite it.
                    cipherState2[7] = 4;
                }

                // Compare a hashCode of the class and the method of the frame
                if (hashStack.toString().hashCode() == -620153449) {
                    // Only the first match counts; every later decryptString call reads the frame
                    // at this same index of its own stack.
                    cipherState2[7] = i;
                    return;
                }
            }
        } catch (Exception exception) {
            // If getStackTrace or the scan throws, depth 3 is stored.
            cipherState2[7] = 3;
        }
    }

    /**
     * Result depends on the input and on the class plus method of the frame at the stored depth of
     * the current stack, so the same input decodes differently from different call sites.
     */
    static final String decryptString(String input) {
        if (null == cipherState2) {
            // Lazy build; if decryptSecondary ran first, it has already filled cipherState2
            // through initCipherState2, and this reuses that state.
            count23791();
        }

        int id;
        // The trace is taken inside this call, so the stored depth counts from here, as the
        // build's depth counted from its own call chain.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder hashStack = new StringBuilder();
        // Retrieve the caller by its stackTraceElement
        hashStack.append(stackTraceElements[(int) cipherState2[7]].getClassName()).append(stackTraceElements[(int) cipherState2[7]].getMethodName());

        // Retrieve a hashCode of the class and the method of the caller
        id = hashStack.toString().hashCode();

        // The seed state is the caller hash XOR the four words of slot 6, one per state word.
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


        // toCharArray returns a new array, so the input string is left unchanged and the result is
        // built from the copy.
        char[] data = input.toCharArray();
        int index;
        int x6 = 0;
        int x7 = 0;
        int x8 = 0;
        int x9 = 0;
        int x1, x2, x3, x4;

        try {
            for (int i = 0, len = data.length; i < len; i++) {
                // One block is 128 bits, which covers 8 chars of 16 bits, so a new block is made
                // at i = 0, 8, 16 and so on. Example: a 10-char input uses two blocks, with chars
                // 8 and 9 taking the two halves of the second block's xor1.
                if (i % 8 == 0) {
                    // encrypt the running state to get the next 8 keystream chars
                    x1 = xor1 ^ Ke[0];
                    // Round 0: the state XOR the first four round-key words.
                    x2 = xor2 ^ Ke[1];
                    x3 = xor3 ^ Ke[2];
                    x4 = xor4 ^ Ke[3];
                    // index takes 4, 12, 20 and 28, and each pass does two rounds, into x6..x9 and
                    // then back into x1..x4, so this loop makes rounds 1 to 8 with Ke[4..35] and
                    // leaves index at 36.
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
                    // Round 9, with Ke[36..39].
                    x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                    x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                    x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                    x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                    // index becomes 40, so the last round uses Ke[40..43].
                    index += 4;
                    // Last round: S-box and byte shift only, with no MixColumns. Its output
                    // replaces the running state, so each block's keystream is the encryption of
                    // the previous block's.
                    xor1 = ((Sbox[x6 & 0xFF] & 0xFF) ^ ((Sbox[x7 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x8 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x9 >>> 24] << 24) ^ Ke[index + 0]);
                    xor2 = ((Sbox[x7 & 0xFF] & 0xFF) ^ ((Sbox[x8 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x9 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x6 >>> 24] << 24) ^ Ke[index + 1]);
                    xor3 = ((Sbox[x8 & 0xFF] & 0xFF) ^ ((Sbox[x9 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x6 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x7 >>> 24] << 24) ^ Ke[index + 2]);
                    xor4 = ((Sbox[x9 & 0xFF] & 0xFF) ^ ((Sbox[x6 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x7 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x8 >>> 24] << 24) ^ Ke[index + 3]);
                }

                try {
                    switch (i % 8) {
                        case 0:
                            // The compound XOR casts to char and keeps 16 bits, so even chars take
                            // the high half of a word and odd chars the low half. Example: with
                            // xor1 = 0x12345678, char 0 is XORed with 0x1234 and char 1 with
                            // 0x5678.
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

        // XOR with the same keystream undoes itself, so passing the output back through the same
        // call site, where the seed and length match, restores the input.
        return new String(data);
    }

    // rotates the word right by the given number of bits
    private static final int rotateWordAlt(int x, int shift) {
        // Twin of rotateWord; only close4514's key expansion calls it.
        return x >>> shift | x << -shift;
    }

    private static final int subWordAlt(byte[] Sbox, int word) {
        try {
            // Twin of subWord for close4514's key schedule; it gives the same result for the same
            // S-box.
            return (Sbox[word >> 24 & 0xff] << 24) | ((Sbox[word >> 16 & 0xff] & 0xff) << 16) |
                    ((Sbox[word >> 8 & 0xff] & 0xff) << 8) | (Sbox[word & 0xff] & 0xff);
        } catch (Exception e) {
            return Sbox[word & 0x7f] >> 8;
        }
    }

    /**
     * Same slot layout as cipherState2. close4514 or initCipherState fills it, whichever runs
     * first, and decryptStringAlt and decryptPrimary read it.
     */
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
        // Same powers-of-3 table as count23791 builds; this method keeps its own copies and shares
        // no arrays with cipherState2.
        for (j = 0; j < 256; j++) {
            alog[j] = r1;
            r1 ^= (r1 << 1) ^ ((r1 >>> 7) * 0x11B);
        }

        /* 0 has no inverse, so its S-box entry is set directly */
        Sbox[0] = 0x63;
        // Same inverse-plus-affine S-box, so Sbox[1] is again 0x7C and Sbox[0] is 0x63.
        for (j = 0; j < 255; j++) {
            r1 = alog[255 - j];
            r1 |= r1 << 8;
            Sbox[alog[j]] = (byte) (r1 ^ (r1 >> 4) ^ (r1 >> 5) ^ (r1 >> 6) ^ (r1 >> 7) ^ 0x63);
        }

        /* mixing columns coefficients */
        for (j = 0; j < 256; j++) {
            // Same MixColumns words, 3s, s, s, 2s from the top, rotated for table_1 to table_3.
            k = Sbox[j] & 0xFF;
            r1 = (k << 1) ^ ((k >>> 7) * 0x11B);
            int word = ((k ^ r1) << 24) ^ (k << 16) ^ (k << 8) ^ r1;
            table_0[j] = word;
            table_1[j] = word << 8 | word >>> -8;
            table_2[j] = word << 16 | word >>> -16;
            table_3[j] = word << 24 | word >>> -24;
        }

        // Same ten useful round constants, 1 up to 0x36.
        k = 1;
        int idx = 0;
        while (idx < 30) {
            rcon[idx] = k;
            k = (k << 1) ^ ((k >>> 7) * 0x11B);
            idx++;
        }

        // Sixteen bytes, so the schedule again has 44 words from nk = 4 and nr = 10.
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
        // Same recurrence as count23791, now through subWordAlt and rotateWordAlt.
        for (j = nk; j < roundKeyCount; j++) {
            int tt = Ke[j - 1];
            if (j % nk == 0) {
                tt = subWordAlt(Sbox, rotateWordAlt(tt, 8)) ^ rcon[j / nk - 1];
            } else if (nk > 6 && j % nk == 4) {
                tt = subWordAlt(Sbox, tt);
            }
            Ke[j] = Ke[j - nk] ^ tt;
        }

        // Slot 7 stays null until locateCallerFrameAlt, which must follow this assignment because
        // it writes into cipherState.
        cipherState = new Object[]{Sbox, table_0, table_1, table_2, table_3, Ke, new int[]{0, 0, 0, 0}, null};

        locateCallerFrameAlt();
    }

    /**
     * Same scan as findCallerIndex, with its own constant, writing into cipherState.
     */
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
                    // A failed name read stores 4 and the scan goes on.
                    cipherState[7] = 4;
                }

                // Compare a hashCode of the class and the method of the frame
                if (hashStack.toString().hashCode() == -191601212) {
                    // The first matching frame index is kept and the scan stops.
                    cipherState[7] = i;
                    return;
                }
            }
        } catch (Exception exception) {
            // A failure of the whole scan stores 3.
            cipherState[7] = 3;
        }
    }

    /**
     * Same keystream decode as decryptString but seeded from cipherState, whose depth points at a
     * different frame.
     */
    static final String decryptStringAlt(String input) {
        if (null == cipherState) {
            // If decryptPrimary ran first, cipherState already holds initCipherState's tables and
            // this reuses them.
            close4514();
        }

        int id;
        // The stored depth is read in this call's own stack, so the seed is the hash of whatever
        // frame sits there now.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder hashStack = new StringBuilder();
        // Retrieve the caller by its stackTraceElement
        hashStack.append(stackTraceElements[(int) cipherState[7]].getClassName()).append(stackTraceElements[(int) cipherState[7]].getMethodName());

        // Retrieve a hashCode of the class and the method of the caller
        id = hashStack.toString().hashCode();

        // Seed: the caller hash XOR slot 6's four words.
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


        // Works on a copy; the argument string is not changed.
        char[] data = input.toCharArray();
        int index;
        int x6 = 0;
        int x7 = 0;
        int x8 = 0;
        int x9 = 0;
        int x1, x2, x3, x4;

        try {
            for (int i = 0, len = data.length; i < len; i++) {
                // A fresh block every 8 chars, each 32-bit word covering two chars.
                if (i % 8 == 0) {
                    // encrypt the running state to get the next 8 keystream chars
                    x1 = xor1 ^ Ke[0];
                    x2 = xor2 ^ Ke[1];
                    x3 = xor3 ^ Ke[2];
                    x4 = xor4 ^ Ke[3];
                    // Rounds 1 to 8 in pairs, index 4, 12, 20, 28, ending at 36.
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
                    // Round 9, with Ke[36..39].
                    x6 = table_0[x1 & 0xFF] ^ table_1[x2 >> 8 & 0xFF] ^ table_2[x3 >> 16 & 0xFF] ^ table_3[x4 >>> 24] ^ Ke[index];
                    x7 = table_0[x2 & 0xFF] ^ table_1[x3 >> 8 & 0xFF] ^ table_2[x4 >> 16 & 0xFF] ^ table_3[x1 >>> 24] ^ Ke[index + 1];
                    x8 = table_0[x3 & 0xFF] ^ table_1[x4 >> 8 & 0xFF] ^ table_2[x1 >> 16 & 0xFF] ^ table_3[x2 >>> 24] ^ Ke[index + 2];
                    x9 = table_0[x4 & 0xFF] ^ table_1[x1 >> 8 & 0xFF] ^ table_2[x2 >> 16 & 0xFF] ^ table_3[x3 >>> 24] ^ Ke[index + 3];
                    index += 4;
                    // Final S-box round with Ke[40..43]; the output becomes the state for the next
                    // block.
                    xor1 = ((Sbox[x6 & 0xFF] & 0xFF) ^ ((Sbox[x7 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x8 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x9 >>> 24] << 24) ^ Ke[index + 0]);
                    xor2 = ((Sbox[x7 & 0xFF] & 0xFF) ^ ((Sbox[x8 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x9 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x6 >>> 24] << 24) ^ Ke[index + 1]);
                    xor3 = ((Sbox[x8 & 0xFF] & 0xFF) ^ ((Sbox[x9 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x6 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x7 >>> 24] << 24) ^ Ke[index + 2]);
                    xor4 = ((Sbox[x9 & 0xFF] & 0xFF) ^ ((Sbox[x6 >> 8 & 0xFF] & 0xFF) << 8) ^ ((Sbox[x7 >> 16 & 0xFF] & 0xFF) << 16) ^ (Sbox[x8 >>> 24] << 24) ^ Ke[index + 3]);
                }

                try {
                    switch (i % 8) {
                        case 0:
                            // Even positions take the high 16 bits of a word and odd positions the
                            // low 16.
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

        // Chars are always XORed with this same keystream, so a second pass from the same call
        // site gives back the original.
        return new String(data);
    }


    private static final void initCipherState() {
        int[] exp = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        // Same GF(2^8) times-3 table, where 283 is 0x11B, built with a different control flow.
        int value = 1;
        for (int index = 0; index < 256; index++) {
            exp[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // 99 is 0x63, the S-box value for 0.
        sbox[0] = 99;
        int tablesStep = 0;
        // The tables are built on the first pass only: tablesStep is set to 2 before building, so
        // an exception that sends control back here skips to the key step without rebuilding.
        while (true) {
            if (tablesStep == 0) {
                tablesStep = 2;
                try {
                    for (int index = 0; index < 255; index++) {
                        int inverse = exp[255 - index];
                        int doubled = inverse | inverse << 8;
                        // Same affine map; doubled plays the role of r1 | r1 << 8.
                        sbox[exp[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        int s = sbox[index] & 0xff;
                        int s2 = s << 1 ^ (s >>> 7) * 283;
                        // The same word as count23791's table_0, bytes 3s, s, s, 2s from the top;
                        // AND with ~0 keeps all 32 bits and changes nothing.
                        int column = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
                        te0[index] = column;
                        te1[index] = column << 8 | column >>> -8;
                        te2[index] = column << 16 | column >>> -16;
                        // Same as rotating left by 24, written in the other operand order.
                        te3[index] = column >>> -24 | column << 24;
                    }
                    int roundConstant = 1;
                    for (int index = 0; index < 30; index++) {
                        rcon[index] = roundConstant;
                        // Same GF doubling as before, operands swapped.
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyStep = 0;
            while (true) {
                // On the first pass all 16 bytes are set; if setting the first eight throws, the
                // loop comes back with keyStep 1 and only bytes 8 to 15 are set.
                if (keyStep == 0) {
                    keyStep++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        // A non-Exception Throwable still sets the upper eight bytes before it is
                        // rethrown out of the method.
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // 44 words, the same AES-128 schedule length as Ke.
                int[] roundKeys = new int[44];
                int expansionStep = 0;
                // expansionStep becomes 3 on entry, so the labelled loop body runs at most once;
                // continue expansion then fails the loop test and ends the expansion.
                expansion: while (expansionStep == 0) {
                    expansionStep += 3;
                    int word = 0;
                    int offset = 0;
                    // Each pass of loading puts one key word in place and breaks back here, which
                    // resets loadStep; once offset reaches 16 the expansion runs and loading is
                    // left.
                    loading: while (true) {
                        int loadStep = 0;
                        while (true) {
                            if (loadStep == 0) {
                                loadStep += 3;
                                if (offset < 16) {
                                    // Precedence makes this ((word >> 2) * 4 + word) & 3, which
                                    // for word 0 to 3 equals word. Example: word 3 gives (0 + 3) &
                                    // 3 = 3, so the four key words land in slots 0 to 3.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        // Leaves the inner loop only; loading loops again for the
                                        // next word.
                                        break;
                                    } catch (Exception e) {
                                        // A failed load returns to the same inner loop, where
                                        // loadStep is already 3, so the word is skipped and
                                        // expansion starts with the words loaded so far.
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            while (index < 44) {
                                // Both index forms reduce to plain positions. Example: index 8
                                // gives previous (7 >> 2) * 4 + 3 = 7, target 8 and partner 4.
                                int previous = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (index % 4 == 0) {
                                        // Same RotWord, SubWord and round-constant step as
                                        // count23791 for every fourth word; index 4 uses rcon[0]
                                        // and index 40 uses rcon[9].
                                        temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    roundKeys[(index >> 2) * 4 + (index & 3)] = temp ^ roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception e) {
                                    // An exception ends the expansion, and the state is stored
                                    // with the words filled so far.
                                    continue expansion;
                                }
                            }
                            break loading;
                        }
                    }
                    break;
                }
                // The state uses the same slot order as close4514's, with slot 7 left for
                // locateCallerFrameAlt.
                int[] nonce = {};
                Object[] state = new Object[8];
                state[0] = sbox;
                state[1] = te0;
                state[2] = te1;
                state[3] = te2;
                state[4] = te3;
                state[5] = roundKeys;
                state[6] = nonce;
                // Assigned before the frame scan, which writes its depth into cipherState[7].
                cipherState = state;
                // The depth is measured in the stack of the decode call that triggered this build.
                locateCallerFrameAlt();
                return;
            }
        }
    }

    private static final void initCipherState2() {
        // Builds cipherState2 exactly as initCipherState builds cipherState, with its own arrays
        // and through substituteWordAlt and rotateRightAlt.
        int[] exp = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int index = 0; index < 256; index++) {
            exp[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        sbox[0] = 99;
        int tablesStep = 0;
        while (true) {
            if (tablesStep == 0) {
                // Tables are built once; on an exception the outer loop skips them and goes on to
                // the key.
                tablesStep = 2;
                try {
                    for (int index = 0; index < 255; index++) {
                        int inverse = exp[255 - index];
                        int doubled = inverse | inverse << 8;
                        sbox[exp[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        int s = sbox[index] & 0xff;
                        int s2 = s << 1 ^ (s >>> 7) * 283;
                        // Same column word as table_0, 3s, s, s, 2s from the top.
                        int column = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
                        te0[index] = column;
                        te1[index] = column << 8 | column >>> -8;
                        te2[index] = column << 16 | column >>> -16;
                        te3[index] = column >>> -24 | column << 24;
                    }
                    int roundConstant = 1;
                    for (int index = 0; index < 30; index++) {
                        rcon[index] = roundConstant;
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyStep = 0;
            while (true) {
                // First pass sets all 16 key bytes; a retry after an exception sets only bytes 8
                // to 15.
                if (keyStep == 0) {
                    keyStep++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // 44 round-key words for 10 rounds.
                int[] roundKeys = new int[44];
                int expansionStep = 0;
                expansion: while (expansionStep == 0) {
                    expansionStep += 3;
                    int word = 0;
                    int offset = 0;
                    loading: while (true) {
                        int loadStep = 0;
                        while (true) {
                            if (loadStep == 0) {
                                loadStep += 3;
                                if (offset < 16) {
                                    // Equals word for word 0 to 3, so the loaded words occupy
                                    // slots 0 to 3.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            while (index < 44) {
                                int previous = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (index % 4 == 0) {
                                        // Every fourth word gets RotWord, SubWord and rcon[index /
                                        // 4 - 1].
                                        temp = substituteWordAlt(sbox, rotateRightAlt(temp, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    roundKeys[(index >> 2) * 4 + (index & 3)] = temp ^ roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception e) {
                                    // Ends the expansion, since expansionStep is already 3.
                                    continue expansion;
                                }
                            }
                            break loading;
                        }
                    }
                    break;
                }
                int[] nonce = {};
                Object[] state = new Object[8];
                state[0] = sbox;
                state[1] = te0;
                state[2] = te1;
                state[3] = te2;
                state[4] = te3;
                state[5] = roundKeys;
                state[6] = nonce;
                // Assigned before locateCallerFrame runs, because that scan writes
                // cipherState2[7].
                cipherState2 = state;
                // This uses the structured scan, which matches the same constant as
                // findCallerIndex.
                locateCallerFrame();
                return;
            }
        }
    }

    private static final int substituteWord(byte[] sbox, int word) {
        int fallbackStep = 0;
        // Returned only if both tries below throw; the normal path returns from the first loop.
        int retVal2 = sbox[14] << 16;
        int i3 = 0;
        // Runs once, because i3 becomes 3 at once.
        while (i3 == 0) {
            i3 = 3;
            int low = word & 0xff;
            try {
                // The three low bytes go through the S-box and are masked; the top byte's sign
                // extension is discarded by the shift of 24. Example: 0x00000001 gives 0x6363637C.
                int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                retVal2 = sbox[word >> 24 & 0xff] << 24 | lower;
                return retVal2;
            } catch (Exception e) {
            }
        }
        while (fallbackStep == 0) {
            // Runs at most once, and only when the full substitution threw.
            fallbackStep = 2;
            int masked = word & 0x7f;
            try {
                return sbox[masked] >> 8;
            } catch (Exception e2) {
            }
        }
        return retVal2;
    }

    private static final int substituteWordAlt(byte[] sbox, int word) {
        int fallbackStep = 0;
        // Twin of substituteWord; initCipherState2 is its only caller.
        int retVal2 = sbox[14] << 16;
        int i3 = 0;
        while (i3 == 0) {
            i3 = 3;
            int low = word & 0xff;
            try {
                // Same byte-by-byte S-box substitution, with byte 0 lowest.
                int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                retVal2 = sbox[word >> 24 & 0xff] << 24 | lower;
                return retVal2;
            } catch (Exception e) {
            }
        }
        while (fallbackStep == 0) {
            fallbackStep = 2;
            int masked = word & 0x7f;
            try {
                return sbox[masked] >> 8;
            } catch (Exception e2) {
            }
        }
        return retVal2;
    }

    // Finds the stack frame whose class and method name hash matches and stores its depth in slot 7.
    private static final void locateCallerFrame() {
        // Set to 2 when the whole scan throws; the next loop pass then stores depth 3 and returns.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                cipherState2[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Frames are checked from index 1; the first whose class-plus-method hash matches
                // sets cipherState2[7].
                for (int i = 1; i < length; i++) {
                    StringBuilder sb = new StringBuilder();
                    int i3 = 0;
                    fallback: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (i3 != 0) {
                                    // A failed name read stores depth 4 and leaves the labelled
                                    // block, and the partly built text is then tested below.
                                    cipherState2[7] = 4;
                                    break fallback;
                                }
                                try {
                                    appended = sb.append(stackTrace[i].getClassName())
                                            .append(stackTrace[i].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    i3 = 2;
                                }
                            }
                        } catch (Throwable th) {
                            // Only Errors from the name read reach this catch, since Exceptions
                            // are caught inside; if the partial text still matches, its depth is
                            // taken, otherwise the error is rethrown.
                            if (sb.toString().hashCode() != -620153449) {
                                throw th;
                            }
                            cipherState2[7] = i;
                            return;
                        }
                        // Normal path: the full class plus method text is compared, and on no
                        // match the loop moves to the next frame.
                        if (appended.toString().hashCode() == -620153449) {
                            cipherState2[7] = i;
                            return;
                        }
                        continue;
                    }
                    if (sb.toString().hashCode() == -620153449) {
                        cipherState2[7] = i;
                        return;
                    }
                }
            } catch (Exception e2) {
                failed = 2;
                continue;
            }
            // Reached after a full scan with no match; slot 7 is then left as it was.
            return;
        }
    }

    private static final int rotateRight(int x, int i) {
        int retVal = (i + x) >> 24;
        // Rotate right by i: 0x11223344 with i = 8 gives 0x44112233.
        return (x >>> i) | (x << (32 - i));
    }

    /**
     * Same keystream decode as decryptStringAlt, also on cipherState; whichever of the two runs
     * first decides whether close4514 or initCipherState fills it.
     */
    static final String decryptPrimary(String data) {
        if (cipherState == null) {
            initCipherState();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Slot 7 is unboxed from Integer, and the frame at that depth in this call's stack gives
        // the class and method whose hash seeds the state.
        int hashCode = (stackTrace[((Integer) cipherState[7]).intValue()].getClassName()
                + stackTrace[((Integer) cipherState[7]).intValue()].getMethodName()).hashCode();
        // Each state word starts as the hash XOR one of slot 6's words.
        int[] nonce = (int[]) cipherState[6];
        int w0 = hashCode ^ nonce[0];
        int w1 = hashCode ^ nonce[1];
        int w2 = hashCode ^ nonce[2];
        int w3 = hashCode ^ nonce[3];
        int[] roundKeys = (int[]) cipherState[5];
        int[] te0 = (int[]) cipherState[1];
        int[] te1 = (int[]) cipherState[2];
        int[] te2 = (int[]) cipherState[3];
        int[] te3 = (int[]) cipherState[4];
        byte[] sbox = (byte[]) cipherState[0];
        char[] toCharArray = data.toCharArray();
        // The single pass (pass goes from 0 to 1) only gives a label: the end of the text breaks
        // loop1, and an exception while making a block breaks the inner while, so the pass ends
        // and the chars done so far are returned with the rest unchanged.
        loop1: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int i;
            Exception error;
            try {
                length = toCharArray.length;
                i = 0;
            } catch (Exception e) {
                error = e;
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= length) {
                        break loop1;
                    }
                    // A new block every 8 chars, since four 32-bit words cover eight 16-bit chars.
                    if (i % 8 == 0) {
                        int s0 = w0 ^ roundKeys[0];
                        int s1 = w1 ^ roundKeys[1];
                        int s2 = w2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ w3;
                        int round;
                        // round rises by 4 in the header and 4 inside, so the body runs for 4, 12,
                        // 20 and 28, two rounds each, with roundKeys[4..35].
                        for (round = 4; round < 36; round += 4) {
                            int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            // The second state word is computed in two steps; the result matches
                            // the other three.
                            int mixed = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24];
                            s1 = roundKeys[round + 1] ^ mixed;
                            s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // Round 9, with roundKeys[36..39].
                        int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        // 40, the start of the last four round-key words.
                        int lastRound = round + 4;
                        int u0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24;
                        // The S-box-only last round gives the new running state, which is also
                        // this block's keystream.
                        w0 = roundKeys[lastRound + 0] ^ u0;
                        int u1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24;
                        w1 = roundKeys[lastRound + 1] ^ u1;
                        int u2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24;
                        w2 = roundKeys[lastRound + 2] ^ u2;
                        int u3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24;
                        w3 = roundKeys[lastRound + 3] ^ u3;
                    }
                    step = 0;
                } catch (Exception e) {
                    error = e;
                    break;
                }
                // Each char is XORed once: step becomes 3, so if the XOR throws the loop skips it,
                // the char is left as it was and i still advances.
                while (true) {
                    Exception failure;
                    if (step == 0) {
                        step = 3;
                        try {
                            switch (i % 8) {
                                case 0:
                                    // The cast keeps the low 16 bits of w0 >> 16, that is the high
                                    // half of w0; odd positions take the low half.
                                    toCharArray[i] = (char) (w0 >> 16 ^ toCharArray[i]);
                                    break;
                                case 1:
                                    toCharArray[i] ^= w0;
                                    break;
                                case 2:
                                    toCharArray[i] = (char) (w1 >> 16 ^ toCharArray[i]);
                                    break;
                                case 3:
                                    toCharArray[i] ^= w1;
                                    break;
                                case 4:
                                    toCharArray[i] = (char) (w2 >> 16 ^ toCharArray[i]);
                                    break;
                                case 5:
                                    toCharArray[i] ^= w2;
                                    break;
                                case 6:
                                    toCharArray[i] = (char) (w3 >> 16 ^ toCharArray[i]);
                                    break;
                                case 7:
                                    toCharArray[i] ^= w3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            failure = e;
                            continue;
                        }
                    }
                    try {
                        step = i + 1;
                        // Moves to the next char and returns to the outer loop, which makes a new
                        // block when i reaches a multiple of 8.
                        i = step;
                        break;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
            }
        }
        // A second pass from the same call site with the same length restores the input, because
        // XOR with the same keystream undoes itself.
        return new String(toCharArray);
    }

    private static final int rotateRightAlt(int x, int i) {
        int retVal = (i + x) >> 24;
        // Same right rotation as rotateRight; only initCipherState2 calls it.
        return (x >>> i) | (x << (32 - i));
    }

    /**
     * Twin of decryptPrimary on cipherState2, which it shares with decryptString; if neither has
     * run yet, initCipherState2 builds the state.
     */
    static final String decryptSecondary(String data) {
        if (cipherState2 == null) {
            initCipherState2();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The seed is the hash of the frame at cipherState2's depth in this call's own stack.
        int hashCode = (stackTrace[((Integer) cipherState2[7]).intValue()].getClassName()
                + stackTrace[((Integer) cipherState2[7]).intValue()].getMethodName()).hashCode();
        int[] nonce = (int[]) cipherState2[6];
        int w0 = hashCode ^ nonce[0];
        int w1 = hashCode ^ nonce[1];
        int w2 = hashCode ^ nonce[2];
        int w3 = hashCode ^ nonce[3];
        int[] roundKeys = (int[]) cipherState2[5];
        int[] te0 = (int[]) cipherState2[1];
        int[] te1 = (int[]) cipherState2[2];
        int[] te2 = (int[]) cipherState2[3];
        int[] te3 = (int[]) cipherState2[4];
        byte[] sbox = (byte[]) cipherState2[0];
        char[] toCharArray = data.toCharArray();
        // One pass: the end of the text or an exception while making a block ends the work and
        // returns what is done.
        loop1: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int i;
            Exception error;
            try {
                length = toCharArray.length;
                i = 0;
            } catch (Exception e) {
                error = e;
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= length) {
                        break loop1;
                    }
                    if (i % 8 == 0) {
                        int s0 = w0 ^ roundKeys[0];
                        int s1 = w1 ^ roundKeys[1];
                        int s2 = w2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ w3;
                        int round;
                        // Rounds 1 to 8 in pairs, over roundKeys[4..35].
                        for (round = 4; round < 36; round += 4) {
                            int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24];
                            s1 = roundKeys[round + 1] ^ mixed;
                            s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // Round 9, then the S-box-only round 10 with roundKeys[40..43].
                        int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        int lastRound = round + 4;
                        int u0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24;
                        // The new running state, which doubles as this block's keystream.
                        w0 = roundKeys[lastRound + 0] ^ u0;
                        int u1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24;
                        w1 = roundKeys[lastRound + 1] ^ u1;
                        int u2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24;
                        w2 = roundKeys[lastRound + 2] ^ u2;
                        int u3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24;
                        w3 = roundKeys[lastRound + 3] ^ u3;
                    }
                    step = 0;
                } catch (Exception e) {
                    error = e;
                    break;
                }
                // A char whose XOR throws is left unchanged, and i still advances.
                while (true) {
                    Exception failure;
                    if (step == 0) {
                        step = 3;
                        try {
                            switch (i % 8) {
                                case 0:
                                    // Even chars take the high 16 bits of the word and odd chars
                                    // the low 16.
                                    toCharArray[i] = (char) (w0 >> 16 ^ toCharArray[i]);
                                    break;
                                case 1:
                                    toCharArray[i] ^= w0;
                                    break;
                                case 2:
                                    toCharArray[i] = (char) (w1 >> 16 ^ toCharArray[i]);
                                    break;
                                case 3:
                                    toCharArray[i] ^= w1;
                                    break;
                                case 4:
                                    toCharArray[i] = (char) (w2 >> 16 ^ toCharArray[i]);
                                    break;
                                case 5:
                                    toCharArray[i] ^= w2;
                                    break;
                                case 6:
                                    toCharArray[i] = (char) (w3 >> 16 ^ toCharArray[i]);
                                    break;
                                case 7:
                                    toCharArray[i] ^= w3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            failure = e;
                            continue;
                        }
                    }
                    try {
                        step = i + 1;
                        i = step;
                        break;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
            }
        }
        // Built from the working copy; the argument string is unchanged.
        return new String(toCharArray);
    }

}
