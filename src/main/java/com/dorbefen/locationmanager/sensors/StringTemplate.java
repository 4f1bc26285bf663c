package com.dorbefen.locationmanager.sensors;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

public class StringTemplate {
    private String template;
    public StringTemplate(String template) { this.template = template; }

    public String render(HashMap<String, String> model) throws IOException {
        StringReader tokenReader = new StringReader(template);
        StringWriter renderedBuilder = new StringWriter();

        for (int currentCharacter = tokenReader.read();
               currentCharacter != -1;
               currentCharacter = tokenReader.read()) {
            // open token
            if (currentCharacter == '<') {
                tokenReader.mark(1);
                int nextChar = tokenReader.read();
                // EOF
                if (nextChar == -1 ){
                    renderedBuilder.write(currentCharacter);
                    return renderedBuilder.toString();
                }
                else{
                    // not a template: nextChar is read again, as it may open a tag itself
                    if (nextChar != '%') {
                        renderedBuilder.write(currentCharacter);
                        tokenReader.reset();
                    }
                    else {
                        tokenReader.mark(1);
                        int afterNext = tokenReader.read();
                        // EOF
                        if (afterNext == -1) {
                            renderedBuilder.write(currentCharacter);
                            renderedBuilder.write(nextChar);
                            return renderedBuilder.toString();
                        }
                        else if (afterNext == '=') {
                            // we have a key, lets resolve it
                            String key = readKey(tokenReader);
                            if (model.containsKey(key)) {
                                renderedBuilder.append(model.get(key));
                            }
                            // Key not found
                            else {
                                throw new IllegalArgumentException(StringTemplate.decrypt(SensorAvailability.run("")) + key);
                            }
                        } else { // still not a template: afterNext is read again, as for nextChar
                            renderedBuilder.write(currentCharacter);
                            renderedBuilder.write(nextChar);
                            tokenReader.reset();
                        }
                    }
                }
            }
            else {
                renderedBuilder.write(currentCharacter);
            }
        }
        return renderedBuilder.toString();
    }

    private static String decodeLiteral(String data) { return StringTemplate.decrypt(SensorAvailability.run("")); }

    private static String readKey(Reader tokenReader) throws IOException {
        int nextChar;
        StringBuilder keyReader = new StringBuilder();

        // read until we hit 'end of file' or '%>'
        while(true){
            nextChar = tokenReader.read();
            if  (nextChar != -1){
                if(nextChar == '%'){
                    nextChar = tokenReader.read();
                    if (nextChar == -1) {
                        // EOF. Throw an exception
                        throw new IllegalStateException(StringTemplate.decrypt(SensorAvailability.run("")));
                    }
                    else if (nextChar == '>') {
                        return keyReader.toString().replace(StringTemplate.decrypt(SensorAvailability.run("")), "");
                    }
                    // not end, append the '%' followed by the read char and continue
                    else{
                        keyReader.append('%');
                        keyReader.append((char) nextChar);
                        continue;
                    }
                }
                else {
                    keyReader.append((char) nextChar);
                    continue;
                }
            }
            else {
                // EOF. Throw IllegalStateException
                throw new IllegalStateException(StringTemplate.decrypt(SensorAvailability.run("")));
            }
        }
    }

    private static int rotateRight(int x, int n) {
        return x >>> n | x << -n;
    }

    private static int subWord(byte[] sbox, int x) {
        return (((int) sbox[x & 0xFF] & 0xFF)) | (((int) sbox[(x >> 8) & 0xFF] & 0xFF) << 8) | (((int) sbox[(x >> 16) & 0xFF] & 0xFF) << 16) | (((int) sbox[(x >> 24) & 0xFF]) << 24);
    }

    // initTables Method will initialize the S-Box, T-Boxes and Round key Tables
    private static final void initTables() {
        int modulus = 0x11b;
        int poly = 0x11b;
        int[] powers = new int[256];
        byte[] Sbox = new byte[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] T4 = new int[256];
        int rcon[] = new int[30];
        // calculate powers of GF(2^8) generator
        int t = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = t;
            t = t ^ (t << 1) ^ (((t >>> 7) & 0x01) * modulus);
        }
        // S-Box Generation
        // 0x63 is Affine Constant
        Sbox[0] = 0x63;
        // Execute Affine Transformation to get S-Box
        for (int i = 0; i < 255; i++) {
            int s = powers[255 - i];
            s = s | (s << 8);
            s = (s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7)) ^ 0x63;
            Sbox[powers[i]] = (byte)s;
        }
        // Calculate T-Boxes
        for (int i = 0; i < 256; i++) {
            int sx = Sbox[i] & 0xFF;
            int isx = (sx << 1) ^ (((sx >>> 7) & 0x01) * poly);
            t = ((sx ^ isx) << 24) | (sx << 16) | (sx << 8) | isx;
            t = t & 0xFFFFFFFF;
            T1[i] = t;
            T2[i] = (t << 8) | ((t >>> (32 - 8)) & (1 << 8) - 1);
            T3[i] = (t << 16) | ((t >>> (32 - 16)) & (1 << 16) - 1);
            T4[i] = (t << 24) | ((t >>> (32 - 24)) & (1 << 24) - 1);
        }
        // Make Round Constants
        int r = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = r;
            r = (r << 1) ^ (((r >>> 7) & 0x01) * modulus);
        }
        // 16-Byte key for Key Schedule
        byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // working Elements for KeySchedule
        int rk;
        int KC_4 = 4;
        int KC_6 = KC_4 + 6;
        int ROUND_KEY_COUNT = KC_6 + 1;
        int W[] = new int[ROUND_KEY_COUNT << 2];
        // Initialize Key Schedule by using key as starting value;
        for (int i = 0, ri = 0; i < KC_4 << 2; ) {
            rk = (key[i++] & 0xFF);
            rk |= (key[i++] & 0xFF) << 8;
            rk |= (key[i++] & 0xFF) << 16;
            rk |= (key[i++] & 0xFF) << 24;
            W[(ri >> 2) * 4 + ri & 3] = rk;
            ri++;
        }
        // Calculate Key Schedule
        for (int i = KC_4; i < ROUND_KEY_COUNT << 2; i++) {
            int rkT = W[(i - 1 >> 2) * 4 + (i - 1 & 3)];
            // Rotate, substitute and add round constant
            if (i % KC_4 == 0) {
                rkT = subWord(Sbox, rotateRight(rkT, 8)) ^ rcon[i / KC_4 - 1];
            }
            else if (KC_4 > 6 && i % KC_4 == 4) {
                rkT = subWord(Sbox, rkT);
            }
            // Overwrite Key Schedule.
            W[(i >> 2) * 4 + (i & 3)] = W[(i - KC_4 >> 2) * 4 + (i - KC_4 & 3)] ^ rkT;
        }
        // Initial block, mixed with the caller hash in decrypt()
        int[] oobQuery = {0xcef8e0d5, 0xcd9f3ed1, 0x5599d715, 0x920d3e0b};
        // store the tables in decodeTables.
        decodeTables = new Object[8];
        decodeTables[0] = Sbox;
        decodeTables[1] = T1;
        decodeTables[2] = T2;
        decodeTables[3] = T3;
        decodeTables[4] = T4;
        decodeTables[5] = W;
        decodeTables[6] = oobQuery;
        // find the stack index whose className + methodName is hashed in decrypt()
        run();
    }
    // Lookup tables, key schedule and stack index used by decrypt()
    private static Object[] decodeTables;
    // Stores in decodeTables[7] the stack index of the frame whose class and method name hash matches
    private static final void run() {
        try {
            // array to hold stackTrace
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int size = stackTrace.length;
            // from 1 of next caller
            for (int i = 1; i < size; i++) {
                StringBuilder classAndMethod = new StringBuilder();
                try {
                    classAndMethod.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                } catch (Exception e) {
                    decodeTables[7] = 4;
                } finally {
                    // we compare the hashed values, not the strings.
                    if (classAndMethod.toString().hashCode() == 2008991995) {
                        decodeTables[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            decodeTables[7] = 3;
        }
    }

    static final String decrypt(String data) {
        // check if the decodeTables are initialized
        if(decodeTables == null) {
            initTables();
        }
        // The starting block depends on the class and method at the stored stack index.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int key0, key1, key2, key3;
        int hashCodeKey = (stackTrace[((Integer) decodeTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) decodeTables[7]).intValue()].getMethodName()).hashCode();
        key0 = hashCodeKey ^ ((int[]) decodeTables[6])[0];
        key1 = hashCodeKey ^ ((int[]) decodeTables[6])[1];
        key2 = hashCodeKey ^ ((int[]) decodeTables[6])[2];
        key3 = hashCodeKey ^ ((int[]) decodeTables[6])[3];
        int[] W = (int[]) decodeTables[5];
        int[] T1 = (int[]) decodeTables[1];
        int[] T2 = (int[]) decodeTables[2];
        int[] T3 = (int[]) decodeTables[3];
        int[] T4 = (int[]) decodeTables[4];
        byte[] Sbox = (byte[]) decodeTables[0];
        // decode raw data.
        char[] rawData = data.toCharArray();
        // Every 8 chars the block is encrypted again with AES-128 and its output XORed into the chars.
        for (int mx = 0; mx < rawData.length; mx++) {
            if (mx % 8 == 0) {
                int ssi0, ssi1, ssi2, ssi3;
                // initialize inner used Elements dataBlock0-3
                ssi0 = ssi1 = ssi2 = ssi3 = 0;
                // initial round key addition
                int roundKey_0 = key0 ^ W[0];
                int roundKey_1 = key1 ^ W[1];
                int roundKey_2 = key2 ^ W[2];
                int roundKey_3 = key3 ^ W[3];
                int ROUND_KEY_COUNT = 4;
                // CipherRound 1 - 8 | ROUND_KEY_COUNT from 4 to 36
                for (; ROUND_KEY_COUNT < 36; ROUND_KEY_COUNT += 4) {
                    // Pulling all key indexes from the T-boxes matrix at roundKey_0 - roundKey_n
                    ssi0 = T1[roundKey_0 & 0xFF] ^ T2[(roundKey_1 >> 8) & 0xFF] ^ T3[(roundKey_2 >> 16) & 0xFF] ^ T4[roundKey_3 >>> 24] ^ W[ROUND_KEY_COUNT];
                    ssi1 = T1[roundKey_1 & 0xFF] ^ T2[(roundKey_2 >> 8) & 0xFF] ^ T3[(roundKey_3 >> 16) & 0xFF] ^ T4[roundKey_0 >>> 24] ^ W[ROUND_KEY_COUNT + 1];
                    ssi2 = T1[roundKey_2 & 0xFF] ^ T2[(roundKey_3 >> 8) & 0xFF] ^ T3[(roundKey_0 >> 16) & 0xFF] ^ T4[roundKey_1 >>> 24] ^ W[ROUND_KEY_COUNT + 2];
                    ssi3 = T1[roundKey_3 & 0xFF] ^ T2[(roundKey_0 >> 8) & 0xFF] ^ T3[(roundKey_1 >> 16) & 0xFF] ^ T4[roundKey_2 >>> 24] ^ W[ROUND_KEY_COUNT + 3];
                    roundKey_0 = ssi0;
                    roundKey_1 = ssi1;
                    roundKey_2 = ssi2;
                    roundKey_3 = ssi3;
                    ssi0 = ssi1 = ssi2 = ssi3 = 0;
                }
                // last T-box round
                ssi0 = T1[(roundKey_0) & 0xFF] ^ T2[(roundKey_1 >> 8) & 0xFF] ^ T3[(roundKey_2 >> 16) & 0xFF] ^ T4[roundKey_3 >>> 24] ^ W[ROUND_KEY_COUNT];
                ssi1 = T1[(roundKey_1) & 0xFF] ^ T2[(roundKey_2 >> 8) & 0xFF] ^ T3[(roundKey_3 >> 16) & 0xFF] ^ T4[roundKey_0 >>> 24] ^ W[ROUND_KEY_COUNT + 1];
                ssi2 = T1[(roundKey_2) & 0xFF] ^ T2[(roundKey_3 >> 8) & 0xFF] ^ T3[(roundKey_0 >> 16) & 0xFF] ^ T4[roundKey_1 >>> 24] ^ W[ROUND_KEY_COUNT + 2];
                ssi3 = T1[(roundKey_3) & 0xFF] ^ T2[(roundKey_0 >> 8) & 0xFF] ^ T3[(roundKey_1 >> 16) & 0xFF] ^ T4[roundKey_2 >>> 24] ^ W[ROUND_KEY_COUNT + 3];
                ROUND_KEY_COUNT += 4;
                // FinalRound, its output becomes the next block
                key0 = (Sbox[(ssi0) & 0xFF] & 0xFF) ^ ((Sbox[(ssi1 >> 8) & 0xFF] & 0xFF) << 8) ^ ((Sbox[(ssi2 >> 16) & 0xFF] & 0xFF) << 16) ^ (Sbox[ssi3 >>> 24] << 24) ^ W[ROUND_KEY_COUNT + 0];
                key1 = (Sbox[(ssi1) & 0xFF] & 0xFF) ^ ((Sbox[(ssi2 >> 8) & 0xFF] & 0xFF) << 8) ^ ((Sbox[(ssi3 >> 16) & 0xFF] & 0xFF) << 16) ^ (Sbox[ssi0 >>> 24] << 24) ^ W[ROUND_KEY_COUNT + 1];
                key2 = (Sbox[(ssi2) & 0xFF] & 0xFF) ^ ((Sbox[(ssi3 >> 8) & 0xFF] & 0xFF) << 8) ^ ((Sbox[(ssi0 >> 16) & 0xFF] & 0xFF) << 16) ^ (Sbox[ssi1 >>> 24] << 24) ^ W[ROUND_KEY_COUNT + 2];
                key3 = (Sbox[(ssi3) & 0xFF] & 0xFF) ^ ((Sbox[(ssi0 >> 8) & 0xFF] & 0xFF) << 8) ^ ((Sbox[(ssi1 >> 16) & 0xFF] & 0xFF) << 16) ^ (Sbox[ssi2 >>> 24] << 24) ^ W[ROUND_KEY_COUNT + 3];
            }
            // each char is XORed with one 16-bit half of the current block
            switch (mx % 8) {
                case 0: { rawData[mx] = (char)(key0 >> 16  ^ rawData[mx]); break; }
                case 1: { rawData[mx] = (char)(key0 ^ rawData[mx]); break; }
                case 2: { rawData[mx] = (char)(key1 >> 16 ^ rawData[mx]); break; }
                case 3: { rawData[mx] = (char)(key1 ^ rawData[mx]); break; }
                case 4: {rawData[mx] = (char)(key2 >> 16 ^ rawData[mx]); break; }
                case 5: { rawData[mx] = (char)(key2 ^ rawData[mx]); break; }
                case 6: { rawData[mx] = (char)(key3 >> 16 ^ rawData[mx]);  break; }
                case 7: {rawData[mx] = (char)(key3 ^ rawData[mx]); break; }
            }
        }
        // return data as decoded string
        return new String(rawData);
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
