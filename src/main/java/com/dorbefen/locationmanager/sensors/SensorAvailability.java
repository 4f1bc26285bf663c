/*
 * Holds two things in one class. logSensors looks up four default sensors, keeps them in static
 * fields that the has checks read, and logs a boxed report. run is the package's string decoder:
 * on first use it builds AES-128 lookup tables and a 44-word key schedule, then for each call
 * seeds a 128-bit block from the hash of a calling frame's class and method name, encrypts it
 * repeatedly as a keystream and XORs that into the input characters. logSensors itself decodes its
 * labels through run.
 */
package com.dorbefen.locationmanager.sensors;

import android.content.Context;
import android.hardware.SensorManager;

import com.dorbefen.locationmanager.logger.TSLog;
import android.hardware.Sensor;

public class SensorAvailability {

    /**
     * All four stay null until logSensors runs, and stay null for a sensor type the device lacks,
     * since getDefaultSensor returns null then; every has check is therefore false before
     * logSensors.
     */
    private static Sensor accelerometer;
    private static Sensor magnetometer;
    private static Sensor gyroscope;
    private static Sensor significantMotion;
    public static void logSensors(Context context) {
        // The cast needs the decoded name to resolve to the sensor service.
        SensorManager sensorManager = (SensorManager) context.getSystemService(StringTemplate.decrypt(run("")));
        // Each call looks all four up again and overwrites the fields.
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        significantMotion = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        StringBuffer buffer = new StringBuffer();
        // A header, then one row per sensor: a decoded label alone when absent, or a label plus
        // the sensor's toString when present.
        buffer.append(TSLog.header(StringTemplate.decrypt(run(""))));
        if (!hasAccelerometer()) {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + accelerometer));
        }
        if (!hasGyroscope()) {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + gyroscope));
        }
        if (!hasMagnetometer()) {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + magnetometer));
        }
        if (!hasSignificantMotion()) {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buffer.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + significantMotion));
        }
        buffer.append(StringTemplate.decrypt(run("")));
        // The whole report goes out as one info event so its lines stay together.
        TSLog.logger.info(buffer.toString());
    }

    public static boolean hasGyroscope() {
        return (gyroscope != null);
    }
    public static boolean hasAccelerometer() {
        return (accelerometer != null);
    }
    public static boolean hasMagnetometer() {
        return (magnetometer != null);
    }
    public static boolean hasSignificantMotion() { return (significantMotion != null); }
    public static boolean hasAllRequiredSensors() {
        // Significant motion is not required; true only when gyroscope, accelerometer and
        // magnetometer are all present.
        return hasGyroscope() && hasAccelerometer() && hasMagnetometer();
    }

    private static final int rotateRight(final int input, final int steps) {
        int value = input;
        int result = steps;
        int high = result + value >> 24;
        if (0 == 0) {
            // Java masks int shift counts to five bits, so << -steps shifts by 32 - steps;
            // rotateRight(0x11223344, 8) gives 0x44112233.
            result = input >>> steps | input << -steps;
        } else {
            int counter = 0;
            if (counter == 0) {
                counter++;
                result = value + high;
            }
        }
        return result;
    }

    private static final int subWord(byte[] SBOX, final int word) {
        int result = SBOX[14] << 16;
        int attempts = 0;
        while (true) {
            if (attempts != 0) {
                int tries = 0;
                while (tries == 0) {
                    try {
                        tries = 2;
                        return SBOX[word & 0x7f] >> 8;
                    } catch (Exception e) {
                    }
                }
                return result;
            }
            try {
                attempts = 3;
                // Replaces each byte of word by its SBOX entry in place, lowest byte first;
                // masking the lower three stops negative bytes from sign-extending into higher
                // bytes, and the top one needs no mask because << 24 drops those bits. A low byte
                // of 0 becomes SBOX[0], 99.
                result = SBOX[word & 0xff] & 0xff | (SBOX[word >> 8 & 0xff] & 0xff) << 8
                        | (SBOX[word >> 16 & 0xff] & 0xff) << 16 | SBOX[word >> 24 & 0xff] << 24;
                return result;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null until the first run call; afterwards slot 0 is SBOX, 1 to 4 are T0 to T3, 5 the key
     * schedule, 6 the check words and 7 the stored frame depth as an Integer.
     */
    private static Object[] decodeTables;

    private static final void initDecryptTables() {
        int[] POWi = new int[256];
        byte[] SBOX = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] RCON = new int[30];
        // powers of the generator in GF(2^8)
        int p = 1;
        for (int i = 0; i < 256; i++) {
            POWi[i] = p;
            // Each step multiplies p by 3 as p XOR doubled p, with 283 XORed in when doubling
            // passes bit 7 so p stays a byte: 1, 3, 5, 15, 17, and so on.
            p ^= p << 1 ^ (p >>> 7) * 283;
        }
        // Zero has no inverse, so its entry is set directly.
        SBOX[0] = 99;
        int attempts = 0;
        while (true) {
            if (attempts != 0) {
                break;
            }
            try {
                attempts = 2;
                for (int i = 0; i < 255; i++) {
                    int v = POWi[255 - i];
                    int v2 = v | v << 8;
                    SBOX[POWi[i]] = (byte) (v2 ^ (v2 >> 4 ^ v2 >> 5 ^ v2 >> 6 ^ v2 >> 7) ^ 0x63);
                }
                for (int i = 0; i < 256; i++) {
                    // T0 packs 2s, s, s and 3s from low byte to high, joining substitution and
                    // column mixing, so a round becomes sixteen lookups and XORs; T1 to T3 are T0
                    // rotated left by 8, 16 and 24 bits.
                    int s = SBOX[i] & 0xff;
                    int s2 = s << 1 ^ (s >>> 7) * 283;
                    int t = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & ~0;
                    T0[i] = t;
                    T1[i] = t << 8 | t >>> -8;
                    T2[i] = t << 16 | t >>> -16;
                    T3[i] = t << 24 | t >>> -24;
                }
                // RCON holds successive doublings in the field: 1, 2, 4, through 128, then 27 once
                // 256 is reduced; a four-word key reads only indices 0 to 9.
                int rc = 1;
                for (int i = 0; i < 30; i++) {
                    RCON[i] = rc;
                    rc = rc << 1 ^ (rc >>> 7) * 283;
                }
            } catch (Exception e) {
                continue;
            }
            break;
        }
        // Sixteen bytes give keyWords 4 and ROUNDS 10, so the schedule below holds 44 words.
        byte[] USER_KEY = new byte[0x0010];
        int loaded = 0;
        try {
            while (true) {
                if (loaded != 0) {
                    break;
                }
                try {
                    loaded++;
                    USER_KEY[0x0000] = (byte) 0x00;
                    USER_KEY[0x0001] = (byte) 0x00;
                    USER_KEY[0x0002] = (byte) 0x00;
                    USER_KEY[0x0003] = (byte) 0x00;
                    USER_KEY[0x0004] = (byte) 0x00;
                    USER_KEY[0x0005] = (byte) 0x00;
                    USER_KEY[0x0006] = (byte) 0x00;
                    USER_KEY[0x0007] = (byte) 0x00;
                    break;
                } catch (Exception e) {
                }
            }
        } finally {
            USER_KEY[0x0008] = (byte) 0x00;
            USER_KEY[0x0009] = (byte) 0x00;
            USER_KEY[0x000A] = (byte) 0x00;
            USER_KEY[0x000B] = (byte) 0x00;
            USER_KEY[0x000C] = (byte) 0x00;
            USER_KEY[0x000D] = (byte) 0x00;
            USER_KEY[0x000E] = (byte) 0x00;
            USER_KEY[0x000F] = (byte) 0x00;
        }
        int keyWords = 4;
        int ROUNDS = keyWords + 6;

        int[] KEY_SCHD = new int[(ROUNDS + 1) * 4];
        // key expansion
        int started = 0;
        schedule:
        while (true) {
            if (started != 0) {
                break;
            }
            int j;
            int i;
            try {
                started += 3;
                j = 0;
                i = 0;
            } catch (Exception e) {
                continue;
            }
            expand:
            while (true) {
                int step = 0;
                try {
                    while (true) {
                        if (step == 0) {
                            try {
                                step += 3;
                                // Each pass packs four key bytes little-endian into one word,
                                // returning through the expand loop until all four words are
                                // loaded and i reaches 16.
                                if (i < 16) {
                                    KEY_SCHD[(j >> 2) * 4 + j & 3] = USER_KEY[i] & 0xff | (USER_KEY[i + 1] & 0xff) << 8
                                            | (USER_KEY[i + 2] & 0xff) << 16 | USER_KEY[i + 3] << 24;
                                    i += 4;
                                    j++;
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        int total = ROUNDS + 1 << 2;
                        // Each new word is the word four back XOR a temp; at every fourth position
                        // the temp is the previous word rotated, substituted and XORed with RCON.
                        // For k = 4: tmp = subWord(rotateRight(w3, 8)) ^ 1, and w4 = w0 ^ tmp.
                        for (int k = keyWords; k < total; k++) {
                            int tmp = KEY_SCHD[(k - 1 >> 2) * 4 + (k - 1 & 3)];
                            if (k % keyWords == 0) {
                                tmp = subWord(SBOX, rotateRight(tmp, 8)) ^ RCON[k / keyWords - 1];
                            } else if (keyWords > 6 && k % keyWords == 4) {
                                tmp = subWord(SBOX, tmp);
                            }
                            KEY_SCHD[(k >> 2) * 4 + (k & 3)] = KEY_SCHD[(k - keyWords >> 2) * 4 + (k - keyWords & 3)] ^ tmp;
                        }
                        break expand;
                    }
                } catch (Exception e) {
                    continue schedule;
                }
            }
            break;
        }
        // XORed with the caller hash in run to seed the first block.
        final int[] check = new int[]{1093975940, -709961575, -736840523, -1149191605};

        // Slot 7 is filled by findCallerIndex just below.
        decodeTables = new Object[]{SBOX, T0, T1, T2, T3, KEY_SCHD, check, null};
        findCallerIndex();
    }

    // stores the stack depth of the frame whose class and method name hash matches
    private static final void findCallerIndex() {
        // Scans the current stack from index 1 and records the depth of the first frame whose
        // class name followed by method name hashes to the fixed value; the comparison sits in
        // finally so it runs for every frame scanned.
        int attempts = 0;
        while (true) {
            if (attempts != 0) {
                decodeTables[7] = 3;
                return;
            }
            try {
                attempts = 2;
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int stackLength = stackTrace.length;
                int targetHash = 1837466611;
                for (int i = 1; i < stackLength; i++) {
                    StringBuilder sb = new StringBuilder();
                    int tries = 0;
                    try {
                        while (true) {
                            if (tries != 0) {
                                decodeTables[7] = 4;
                                break;
                            }
                            try {
                                tries = 2;
                                sb = sb.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                                break;
                            } catch (Exception e) {
                            }
                        }
                    } finally {
                        // String.hashCode of the joined names: class "A" with method "b" gives
                        // "Ab", 65 * 31 + 98 = 2113.
                        if (sb.toString().hashCode() == targetHash) {
                            decodeTables[7] = i;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                continue;
            }
            return;
        }
    }

    /**
     * The same call both encodes and decodes, since it only XORs; output has the input's length.
     * The key schedule is fixed, so the text depends on the input and on the class and method
     * found at the stored depth, and one input read from different call sites yields different
     * text.
     */
    static final String run(String v) {
        if (decodeTables == null) {
            initDecryptTables();
        }

        // A fresh trace per call; the frame at the stored depth supplies the hash that seeds the
        // block.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) decodeTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) decodeTables[7]).intValue()].getMethodName()).hashCode();

        final int[] check = (int[]) decodeTables[6];
        int word0 = callerHash ^ check[0];
        int word1 = callerHash ^ check[1];
        int word2 = callerHash ^ check[2];
        int word3 = callerHash ^ check[3];
        int[] key = (int[]) decodeTables[5];
        final int[] T0 = (int[]) decodeTables[1];
        final int[] T1 = (int[]) decodeTables[2];
        final int[] T2 = (int[]) decodeTables[3];
        final int[] T3 = (int[]) decodeTables[4];
        final byte[] SBOX = (byte[]) decodeTables[0];

        // toCharArray returns a new array, so v itself is untouched.
        char[] plainBytes = v.toCharArray();
        int attempts = 0;
        while (true) {
            if (attempts == 0) {
                try {
                    attempts = 1;
                    int length = plainBytes.length;
                    int j = 0;
                    while (j < length) {
                        // A new 128-bit block is made at j = 0, 8, 16 and so on, since eight
                        // 16-bit chars use all four words.
                        if (j % 8 == 0) {
                            // encrypt the running block to produce the next eight keystream chars
                            int tf = word0 ^ key[0];
                            int tg = word1 ^ key[1];
                            int th = word2 ^ key[2];
                            int ti = word3 ^ key[3];
                            int k;
                            int next;
                            // Each pass runs two rounds, at k = 4, 12, 20 and 28, giving eight
                            // rounds over words 4 to 35 and leaving k at 36.
                            for (k = 4; k < 36; k = next + 4) {
                                int ta = T0[tf & 255] ^ T1[(tg >> 8) & 255] ^ T2[(th >> 16) & 255] ^ T3[ti >>> 24] ^ key[k];
                                int tb = T0[tg & 255] ^ T1[(th >> 8) & 255] ^ T2[(ti >> 16) & 255] ^ T3[tf >>> 24] ^ key[k + 1];
                                int tc = T0[th & 255] ^ T1[(ti >> 8) & 255] ^ T2[(tf >> 16) & 255] ^ T3[tg >>> 24] ^ key[k + 2];
                                int td = T0[ti & 255] ^ T1[(tf >> 8) & 255] ^ T2[(tg >> 16) & 255] ^ T3[th >>> 24] ^ key[k + 3];
                                next = k + 4;
                                tf = T0[ta & 255] ^ T1[(tb >> 8) & 255] ^ T2[(tc >> 16) & 255] ^ T3[td >>> 24] ^ key[next];
                                tg = T0[tb & 255] ^ T1[(tc >> 8) & 255] ^ T2[(td >> 16) & 255] ^ T3[ta >>> 24] ^ key[next + 1];
                                th = T0[tc & 255] ^ T1[(td >> 8) & 255] ^ T2[(ta >> 16) & 255] ^ T3[tb >>> 24] ^ key[next + 2];
                                ti = T0[td & 255] ^ T1[(ta >> 8) & 255] ^ T2[(tb >> 16) & 255] ^ T3[tc >>> 24] ^ key[next + 3];
                            }
                            // A ninth full round with words 36 to 39, then the final round
                            // substitutes bytes without mixing and adds words 40 to 43, the last
                            // of the 44; its output replaces the block, feeding each block into
                            // the next.
                            int ta = T0[tf & 255] ^ T1[(tg >> 8) & 255] ^ T2[(th >> 16) & 255] ^ T3[ti >>> 24] ^ key[k];
                            int tb = T0[tg & 255] ^ T1[(th >> 8) & 255] ^ T2[(ti >> 16) & 255] ^ T3[tf >>> 24] ^ key[k + 1];
                            int tc = T0[th & 255] ^ T1[(ti >> 8) & 255] ^ T2[(tf >> 16) & 255] ^ T3[tg >>> 24] ^ key[k + 2];
                            int td = T0[ti & 255] ^ T1[(tf >> 8) & 255] ^ T2[(tg >> 16) & 255] ^ T3[th >>> 24] ^ key[k + 3];
                            int last = k + 4;
                            // The top byte needs no mask because << 24 drops the sign bits.
                            word0 = (SBOX[ta & 255] & 255) ^ ((SBOX[(tb >> 8) & 255] & 255) << 8) ^ ((SBOX[(tc >> 16) & 255] & 255) << 16) ^ (SBOX[td >>> 24] << 24) ^ key[last + 0];
                            word1 = (SBOX[tb & 255] & 255) ^ ((SBOX[(tc >> 8) & 255] & 255) << 8) ^ ((SBOX[(td >> 16) & 255] & 255) << 16) ^ (SBOX[ta >>> 24] << 24) ^ key[last + 1];
                            word2 = (SBOX[tc & 255] & 255) ^ ((SBOX[(td >> 8) & 255] & 255) << 8) ^ ((SBOX[(ta >> 16) & 255] & 255) << 16) ^ (SBOX[tb >>> 24] << 24) ^ key[last + 2];
                            word3 = (SBOX[td & 255] & 255) ^ ((SBOX[(ta >> 8) & 255] & 255) << 8) ^ ((SBOX[(tb >> 16) & 255] & 255) << 16) ^ (SBOX[tc >>> 24] << 24) ^ key[last + 3];
                        }
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                try {
                                    step = 3;
                                    // Chars 0 and 1 of each group take word0's high then low 16
                                    // bits, 2 and 3 word1's, and so on; j = 9 gives 9 % 8 = 1, so
                                    // the low half of word0 from the second block, and the char
                                    // cast keeps 16 bits.
                                    switch (j % 8) {
                                        case 0:
                                            plainBytes[j] = (char) (word0 >> 16 ^ plainBytes[j]);
                                            break;
                                        case 1:
                                            plainBytes[j] = (char) (word0 ^ plainBytes[j]);
                                            break;
                                        case 2:
                                            plainBytes[j] = (char) (word1 >> 16 ^ plainBytes[j]);
                                            break;
                                        case 3:
                                            plainBytes[j] = (char) (word1 ^ plainBytes[j]);
                                            break;
                                        case 4:
                                            plainBytes[j] = (char) (word2 >> 16 ^ plainBytes[j]);
                                            break;
                                        case 5:
                                            plainBytes[j] = (char) (word2 ^ plainBytes[j]);
                                            break;
                                        case 6:
                                            plainBytes[j] = (char) (word3 >> 16 ^ plainBytes[j]);
                                            break;
                                        case 7:
                                            plainBytes[j] = (char) (word3 ^ plainBytes[j]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }
                            j++;
                            break;
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // Built from the transformed array, one character per input character.
            return new String(plainBytes);
        }
    }
}
