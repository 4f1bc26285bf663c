package com.dorbefen.locationmanager.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorbefen.locationmanager.logger.TSLog;

public class SensorAvailability {

    private static Sensor accelerometer;
    private static Sensor magnetometer;
    private static Sensor gyroscope;
    private static Sensor significantMotion;
    // Lookup tables built by initDecryptTables(); index 7 holds the caller's stack depth
    private static Object[] decodeTables;

    // Substitutes each byte of the word through the given table
    private static final int subWord(byte[] sbox, int word) {
        int fallbackTried = 0;
        int result = sbox[14] << 16;
        int attempt = 0;
        while (attempt == 0) {
            attempt = 3;
            int lowByte = word & 0xff;
            try {
                int lowerBytes = sbox[lowByte] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                result = sbox[word >> 24 & 0xff] << 24 | lowerBytes;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackTried == 0) {
            fallbackTried = 2;
            int index = word & 0x7f;
            try {
                return sbox[index] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    public static void logSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(StringTemplate.decrypt(run("")));

        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        significantMotion = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

        StringBuffer buf = new StringBuffer();
        buf.append(TSLog.header(StringTemplate.decrypt(run(""))));
        if (!hasAccelerometer()) {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + accelerometer));
        }

        if (!hasGyroscope()) {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + gyroscope));
        }

        if (!hasMagnetometer()) {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + magnetometer));
        }

        if (!hasSignificantMotion()) {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run(""))));
        } else {
            buf.append(TSLog.boxRow(StringTemplate.decrypt(run("")) + significantMotion));
        }
        buf.append(StringTemplate.decrypt(run("")));

        TSLog.logger.info(buf.toString());
    }

    public static boolean hasGyroscope() {
        return gyroscope != null;
    }

    public static boolean hasAccelerometer() {
        return accelerometer != null;
    }

    // Rotates the word right by the given number of bits
    private static final int rotateRight(int word, int count) {
        int shifted = count + word >> 24;
        return word >>> count | word << -count;
    }

    public static boolean hasMagnetometer() {
        return magnetometer != null;
    }

    public static boolean hasSignificantMotion() { return significantMotion != null; }

    public static boolean hasAllRequiredSensors() {
        return (hasGyroscope() && hasAccelerometer() && hasMagnetometer());
    }

    // Finds the stack depth of the frame whose class and method hash matches, and stores it in decodeTables[7]
    private static final void findCallerIndex() {
        int failed = 0;
        while (true) {
            if (failed != 0) {
                decodeTables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    appendBlock: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    decodeTables[7] = 4;
                                    break appendBlock;
                                }
                                try {
                                    appended = builder.append(stackTrace[index].getClassName())
                                            .append(stackTrace[index].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable t) {
                            if (builder.toString().hashCode() != 1837466611) {
                                throw t;
                            }
                            decodeTables[7] = index;
                            return;
                        }
                        if (appended.toString().hashCode() == 1837466611) {
                            decodeTables[7] = index;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 1837466611) {
                        decodeTables[7] = index;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    // Builds the AES-style substitution table, round tables and expanded round keys used by run()
    private static final void initDecryptTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int power = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        sbox[0] = 99;
        int tablesBuilt = 0;
        while (true) {
            if (tablesBuilt == 0) {
                tablesBuilt = 2;
                try {
                    for (int index = 0; index < 255; index++) {
                        int inverse = powers[255 - index];
                        int doubled = inverse | inverse << 8;
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        int value = sbox[index] & 0xff;
                        int times2 = value << 1 ^ (value >>> 7) * 283;
                        int column = (value << 8 ^ ((value ^ times2) << 24 ^ value << 16) ^ times2) & ~0;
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
                    } catch (Throwable t) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw t;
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
                int[] roundKeys = new int[44];
                int expanded = 0;
                expansion: while (expanded == 0) {
                    expanded += 3;
                    int word = 0;
                    int offset = 0;
                    loading: while (true) {
                        int loaded = 0;
                        while (true) {
                            if (loaded == 0) {
                                loaded += 3;
                                if (offset < 16) {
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
                            int position = 4;
                            while (position < 44) {
                                int previous = (position - 1 >> 2) * 4 + (position - 1 & 3);
                                try {
                                    int value = roundKeys[previous];
                                    if (position % 4 == 0) {
                                        value = subWord(sbox, rotateRight(value, 8)) ^ rcon[position / 4 - 1];
                                    }
                                    roundKeys[(position >> 2) * 4 + (position & 3)] = value ^ roundKeys[(position - 4 >> 2) * 4 + (position - 4 & 3)];
                                    position++;
                                } catch (Exception e) {
                                    continue expansion;
                                }
                            }
                            break loading;
                        }
                    }
                    break;
                }
                int[] seed = {};
                Object[] tables = new Object[8];
                tables[0] = sbox;
                tables[1] = te0;
                tables[2] = te1;
                tables[3] = te2;
                tables[4] = te3;
                tables[5] = roundKeys;
                tables[6] = seed;
                decodeTables = tables;
                findCallerIndex();
                return;
            }
        }
    }

    // Decodes a string with a keystream derived from the calling class and method
    static final String run(String s) {
        if (decodeTables == null) {
            initDecryptTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) decodeTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) decodeTables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) decodeTables[6];
        int state0 = callerHash ^ seed[0];
        int state1 = callerHash ^ seed[1];
        int state2 = callerHash ^ seed[2];
        int state3 = callerHash ^ seed[3];
        int[] roundKeys = (int[]) decodeTables[5];
        int[] te0 = (int[]) decodeTables[1];
        int[] te1 = (int[]) decodeTables[2];
        int[] te2 = (int[]) decodeTables[3];
        int[] te3 = (int[]) decodeTables[4];
        byte[] sbox = (byte[]) decodeTables[0];
        char[] chars = s.toCharArray();
        decoding: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            Exception failure;
            try {
                length = chars.length;
                position = 0;
            } catch (Exception e) {
                failure = e;
                continue;
            }
            while (true) {
                int step;
                try {
                    if (position >= length) {
                        break decoding;
                    }
                    // Every eight characters the state is run through the block cipher again
                    if (position % 8 == 0) {
                        int t0 = state0 ^ roundKeys[0];
                        int t1 = state1 ^ roundKeys[1];
                        int t2 = state2 ^ roundKeys[2];
                        int t3 = roundKeys[3] ^ state3;
                        int round;
                        for (round = 4; round < 36; round += 4) {
                            int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24];
                            t1 = roundKeys[round + 1] ^ mixed;
                            t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                    ^ roundKeys[round + 2];
                            t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        int last = round + 4;
                        int w0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
                        state0 = roundKeys[last + 0] ^ w0;
                        int w1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
                        state1 = roundKeys[last + 1] ^ w1;
                        int w2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
                        state2 = roundKeys[last + 2] ^ w2;
                        int w3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
                        state3 = roundKeys[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e) {
                    failure = e;
                    break;
                }
                while (true) {
                    Exception stepFailure;
                    if (step == 0) {
                        step = 3;
                        try {
                            switch (position % 8) {
                                case 0:
                                    chars[position] = (char) (state0 >> 16 ^ chars[position]);
                                    break;
                                case 1:
                                    chars[position] ^= state0;
                                    break;
                                case 2:
                                    chars[position] = (char) (state1 >> 16 ^ chars[position]);
                                    break;
                                case 3:
                                    chars[position] ^= state1;
                                    break;
                                case 4:
                                    chars[position] = (char) (state2 >> 16 ^ chars[position]);
                                    break;
                                case 5:
                                    chars[position] ^= state2;
                                    break;
                                case 6:
                                    chars[position] = (char) (state3 >> 16 ^ chars[position]);
                                    break;
                                case 7:
                                    chars[position] ^= state3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            stepFailure = e;
                            continue;
                        }
                    }
                    try {
                        step = position + 1;
                        position = step;
                        break;
                    } catch (Exception e) {
                        stepFailure = e;
                    }
                }
            }
        }
        return new String(chars);
    }
}
