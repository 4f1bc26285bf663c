/*
 * Turns the tracking schedules stored in Settings into a single pending AlarmManager alarm that
 * turns tracking on or off at the next boundary. start loads and sorts the schedules, then
 * scheduleNext walks forward day by day from the current time until it finds the next switch and
 * passes it to setAlarm. A ConfigChangeEvent for the schedule setting goes through reload, which
 * empties the list and restarts. The schedules list and the scheduler-enabled flag in Settings are
 * shared state across these calls, and the methods that change them are synchronized. Each string
 * constant is passed through decrypt before ScheduleEvent.decode; decrypt runs an AES-128
 * keystream whose seed mixes in a calling method's class and method name.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton manager for the tracking Scheduler.
 * Responds to changes in the schedule setting to start/stop the plugin on a schedule.
 * Uses {@link ScheduleAlarmService} alarms to set a scheduled start or stop event.
 */
public class TSScheduleManager {
    /**
     * Created on the first getInstance call and set back to null by destroy, so the next
     * getInstance builds a fresh manager that registers itself again.
     */
    private static TSScheduleManager instance;
    /**
     * Parsed schedules, sorted by start time. An empty list means nothing is loaded yet, and start
     * and scheduleNext then call loadSchedules.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private SimpleDateFormat dateFormat;
    /**
     * Set only while loadSchedules is parsing; start returns at once while it is set.
     */
    private boolean loading = false;

    public static TSScheduleManager getInstance() {
        if (instance == null) {
            instance = new TSScheduleManager();
        }
        return instance;
    }

    /**
     * Each construction registers the new object with the default EventBus unless it is already
     * registered, so onConfigChange receives events right away.
     */
    public TSScheduleManager() {
        dateFormat = new SimpleDateFormat(ScheduleEvent.decode(decrypt("")), Locale.US);

        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * ASYNC delivery runs this handler on an EventBus background thread, so reload's
     * synchronization keeps it from overlapping a start or scheduleNext call.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConfigChange(ConfigChangeEvent event) {
        // Only a change to the schedule setting rebuilds; other configuration changes are ignored.
        if (Settings.changed(ScheduleEvent.decode(decrypt("")))) {
            reload(event.getContext());
        }
    }

    public synchronized void start(Context context) {
        if (loading) return;

        // With nothing loaded, this loads now and stops the scheduler if no usable schedule
        // exists. With schedules already loaded and the scheduler flagged on, a second start only
        // warns and returns, so a running schedule is not set up twice.
        if (schedules.isEmpty()) {
            if (!this.loadSchedules()) {
                this.stop(context);
                return;
            }
        } else {
            if (Settings.getSchedulerEnabled()) {
                TSLog.logger.warn(ScheduleEvent.decode(decrypt("")));
                return;
            }
        }

        Settings.setSchedulerEnabled(true);

        // Builds one log block: a header, one boxed row per schedule in sorted order, then a
        // closing string.
        StringBuffer table = new StringBuffer();
        table.append(TSLog.header(ScheduleEvent.decode(decrypt(""))));
        for (Schedule schedule : schedules) {
            table.append(TSLog.boxRow(schedule.toString()));
        }
        table.append(ScheduleEvent.decode(decrypt("")));
        TSLog.logger.info(table.toString());

        // Starts the search from the present moment and passes the current tracking state, so
        // scheduleNext knows whether the next alarm must switch tracking on or off.
        this.scheduleNext(context, Calendar.getInstance(Locale.US), Settings.getEnabled());
    }

    /**
     * Logs only on a real on-to-off transition, but always clears the flag and any pending alarm;
     * a second call just repeats the clearing.
     */
    public void stop(Context context) {
        if (Settings.getSchedulerEnabled()) {
            TSLog.logger.info(TSLog.off(ScheduleEvent.decode(decrypt(""))));
        }
        Settings.setSchedulerEnabled(false);
        this.cancelAlarm(context);
    }

    // Destroy current schedules and rebuild.
    public synchronized void reload(Context context) {
        // Clearing first makes the next start reread Settings. If the scheduler was off, the list
        // stays empty until a later start loads it.
        schedules.clear();
        if (Settings.getSchedulerEnabled()) {
            TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
            // Cancels the pending alarm, then restarts from the freshly loaded schedules.
            this.cancelAlarm(context);
            Settings.setSchedulerEnabled(false);
            this.start(context);
        }
    }

    /**
     * @param calendar The time to recurse from
     * @param enable Whether tracking is currently enabled
     */
    public synchronized void scheduleNext(Context context, Calendar calendar, Boolean enable) {
        if (schedules.isEmpty()) {
            if (!this.loadSchedules()) {
                this.stop(context);
                return;
            }
        }

        // Distance from now to the probe time. TimeUnit truncates, so 6 days 23 hours counts as 6.
        long timespan = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        long days = TimeUnit.MILLISECONDS.toDays(timespan);

        // Don't schedule events further out in the future than 1 week.
        if (days >= 7) {
            // Ends the recursion. Starting Monday 10:00 with tracking off and no matching
            // schedule, the probes run from Tuesday 00:00 (0 days) to next Monday 00:00 (6 days).
            // Next Tuesday 00:00 is 7 days 14 hours out and stops here without setting any alarm.
            TSLog.logger.warn(TSLog.warn(ScheduleEvent.decode(decrypt(""))));
            return;
        }

        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt("")) + dow + ScheduleEvent.decode(decrypt(""))));

        // Takes the first schedule active at the probe time. Because the list is sorted by start
        // time, the earliest-starting match wins.
        Schedule schedule = null;
        for (Schedule s : schedules) {
            if (s.isActiveAt(calendar)) {
                schedule = s;
                break;
            }
        }

        // With a match, one of the branches below sets an alarm, recurses or warns, and then the
        // method returns.
        if (schedule != null) {
            // Both comparisons are strict. A probe time exactly equal to startTime or endTime
            // fails all three tests and lands in the final warning branch, with no alarm set.
            if (calendar.after(schedule.startTime) && calendar.before(schedule.endTime)) {
                if (!enable) {
                    TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
                    // Tracking should be on but is not: the alarm fires at the probe time itself,
                    // so tracking switches on immediately.
                    this.setAlarm(context, true, calendar);
                } else {
                    // Already enabled: create an alarm to stop tracking at the end of this schedule.
                    this.setAlarm(context, false, schedule.endTime);
                }
            } else if (calendar.before(schedule.startTime)) {
                // Before today's window: tracking that is on is switched off now; otherwise an
                // alarm is set for the window's start.
                if (enable) {
                    TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
                    this.setAlarm(context, false, calendar);
                } else {
                    // Create an alarm to enable tracking.
                    this.setAlarm(context, true, schedule.startTime);
                }
            } else if (calendar.after(schedule.endTime)) {
                // The window is already over: tracking that is on is switched off now.
                if (enable) {
                    TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
                    this.setAlarm(context, false, calendar);
                } else {
                    // The current scheduled event has expired.  Move forward to the start of the next day and continue
                    // recursing until we find the next event.
                    TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
                    // Mutates the caller's Calendar in place. Hour and minute are reset, but
                    // seconds and milliseconds keep their earlier values.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    this.scheduleNext(context, calendar, enable);
                }
            } else {
                TSLog.logger.warn(TSLog.warn(ScheduleEvent.decode(decrypt(""))));
            }
            return;
        }

        // No schedule covers this day: running tracking is stopped at the probe time; otherwise
        // the search moves to the next midnight.
        if (enable) {
            TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt(""))));
            this.setAlarm(context, false, calendar);
        } else {
            TSLog.logger.debug(TSLog.calendar(ScheduleEvent.decode(decrypt("")) + dow + ScheduleEvent.decode(decrypt(""))));

            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            this.scheduleNext(context, calendar, enable);
        }
    }

    /**
     * Clears any existing scheduled ON/OFF event
     */
    private void cancelAlarm(Context context) {
        // Uses the same service and request code 0. PendingIntent matching ignores extras, so this
        // matches the intent created in setAlarm, and cancel removes it.
        Intent intent = new Intent(context, ScheduleAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(ScheduleEvent.decode(decrypt("")));
        manager.cancel(pendingIntent);
    }

    private void setAlarm(Context ctx, Boolean enable, Calendar calendar) {
        // The alarm and intent are tied to the application context rather than the caller's
        // context.
        Context context = ctx.getApplicationContext();
        Locale locale = Locale.getDefault();
        TSLog.logger.info(TSLog.calendar(ScheduleEvent.decode(decrypt("")) + (enable ? ScheduleEvent.decode(decrypt("")) : ScheduleEvent.decode(decrypt(""))) + ScheduleEvent.decode(decrypt("")) + dateFormat.format(calendar.getTime()) + ScheduleEvent.decode(decrypt("")) + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale)));

        Intent intent = new Intent(context, ScheduleAlarmService.class);
        // The extra tells ScheduleAlarmService whether this alarm turns tracking on (true) or off
        // (false).
        intent.putExtra(ScheduleEvent.decode(decrypt("")), enable);
        // FLAG_CANCEL_CURRENT with the fixed request code 0 replaces any earlier pending intent,
        // so only the newest on/off alarm stays pending.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(ScheduleEvent.decode(decrypt("")));

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19,
        // plain set became inexact, so setExact is used there. Below that, set is already exact.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Load all valid {@link Schedule} entries from Settings.  Sorts chronologically by start-time.
     * @return {@code true} if there are any valid {@link Schedule} entries.
     */
    private boolean loadSchedules() {
        JSONArray scheduleArr = Settings.getSchedule();

        // A null or empty setting returns false before the loading flag is touched.
        if ((scheduleArr == null) || (scheduleArr.length() == 0)) {
            TSLog.logger.warn(TSLog.warn(ScheduleEvent.decode(decrypt(""))));
            return false;
        }

        loading = true;

        // Results are appended to schedules, so this is only called when the list is empty.
        for (int i = 0; i < scheduleArr.length(); i++) {
            try {
                Schedule schedule = new Schedule(scheduleArr.getString(i));
                // A date-range entry is dropped once it has expired; entries that are not date
                // ranges are always kept.
                if (!schedule.isDateRange() || !schedule.isExpired()) {
                    schedules.add(schedule);
                }
            } catch (JSONException e) {
                // A malformed entry is logged and skipped; the remaining entries still load.
                TSLog.logger.error(TSLog.error(ScheduleEvent.decode(decrypt(""))), e);
            }
        }

        // Sort chronologically.
        Collections.sort(schedules, new Comparator<Schedule>() {
            // Orders by startTime alone. Ties return 0, and Collections.sort is stable, so tied
            // schedules keep their order from Settings.
            public int compareStart(final Schedule a, final Schedule b) {
                if (a.startTime.before(b.startTime)) {
                    return -1;
                } else if (a.startTime.after(b.startTime)) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Schedule a, Schedule b) {
                return compareStart(a, b);
            }

        });

        loading = false;

        // True when at least one entry survived parsing and the expiry filter.
        return !schedules.isEmpty();
    }

    /**
     * Stops the scheduler only when the stop-on-terminate setting is on. It always unregisters
     * from EventBus and clears the singleton.
     */
    public void destroy(Context context) {
        if (Settings.getStopOnTerminate()) {
            this.stop(context);
        }
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        instance = null;
    }

    // [0] S-box, [1..4] round tables, [5] round keys, [6] block seed, [7] stack frame index.
    private static Object[] cipherTables;

    /**
     * Right rotation. A negative shift count uses only its low five bits, so value << -8 equals
     * value << 24.
     */
    private static final int rotateRight(final int value, final int shift) {
        return value >>> shift | value << -shift;
    }

    /**
     * Applies the S-box to each of the four bytes of a word and keeps each result in its original
     * byte position.
     */
    private static final int subWord(final byte[] sBox, final int value) {
        int fallback = sBox[14] << 16;
        try {
            return sBox[value & 0xff] & 0xff | (sBox[value >> 8 & 0xff] & 0xff) << 8
                    | (sBox[value >> 16 & 0xff] & 0xff) << 16 | sBox[value >> 24 & 0xff] << 24;
        } catch (Exception e0) {
            try {
                return sBox[value & 0x7f] >> 8;
            } catch (Exception e1) {
                return fallback;
            }
        }
    }

    // Finds the stack frame whose class and method name hash matches, and stores its index.
    private static final void deriveKeyFromStack() {
        // Walks the current thread's stack from index 1 and stores in slot 7 the index of the
        // first frame whose class name plus method name has the fixed hash. If the walk throws,
        // index 3 is stored instead.
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (int i = 1, ii = stackTraceElements.length; i < ii; i++) {
                StringBuilder caller = new StringBuilder();
                caller.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                if (caller.toString().hashCode() == 164390694) {
                    cipherTables[7] = i;
                    return;
                }
            }
        } catch (Exception e0) {
            cipherTables[7] = 3;
        }
    }

    private static final void initCipherTables() {
        // Builds the AES forward tables: the S-box, four T-tables that combine SubBytes with
        // MixColumns, and round constants. It then expands a 128-bit key into 44 round-key words.
        int[] pow = new int[256];
        byte[] sBox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rCon = new int[30];

        // Powers of 3 in GF(2^8).
        int x = 1;
        for (int i = 0; i < 256; i++) {
            pow[i] = x;
            // Multiplies x by 3 in GF(2^8). x << 1 doubles it, and when the top bit was set, 283
            // (0x11B, the AES polynomial) is XORed in to reduce it. The sequence runs 1, 3, 5, 15,
            // 17, and so on.
            x ^= x << 1 ^ (x >>> 7) * 283;
        }

        // Zero has no multiplicative inverse, so its S-box entry is the affine constant 99 (0x63)
        // directly.
        sBox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // pow[i] * pow[255 - i] = 3^255 = 1, so pow[255 - i] is the inverse of pow[i].
                int inverse = pow[255 - i];
                // Copying the byte into the upper 8 bits turns the right shifts by 4 to 7 into
                // byte rotations. That gives the AES affine transform, which is then XORed with
                // 0x63 and truncated to a byte.
                int value = inverse | inverse << 8;
                sBox[pow[i]] = (byte) (value ^ (value >> 4 ^ value >> 5 ^ value >> 6 ^ value >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int sBoxI = sBox[i] & 0xff;
                // Doubles the S-box output in GF(2^8), using the same 283 reduction.
                int sBoxI2 = sBoxI << 1 ^ (sBoxI >>> 7) * 283;
                // Packs the MixColumns column (3s, s, s, 2s) from the high byte down to the low
                // byte.
                int entry = (sBoxI ^ sBoxI2) << 24 ^ sBoxI << 16 ^ sBoxI << 8 ^ sBoxI2;
                te0[i] = entry;
                // te1 to te3 are te0 rotated left by 8, 16 and 24 bits; entry >>> -8 shifts right
                // by 24.
                te1[i] = entry << 8 | entry >>> -8;
                te2[i] = entry << 16 | entry >>> -16;
                te3[i] = entry << 24 | entry >>> -24;
            }
            int r = 1;
            // Powers of 2 in GF(2^8). Key expansion for 10 rounds reads only rCon[0] to rCon[9].
            for (int i = 0; i < 30; i++) {
                rCon[i] = r;
                r = r << 1 ^ (r >>> 7) * 283;
            }
        } catch (Exception ignored) {
        }

        // Placeholder for the 128-bit cipher key.
        byte[] key = new byte[16];

        int keyWords = 4;
        // AES-128: 4 key words give 10 rounds and 44 round-key words.
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        try {
            int word = 0;
            for (int offset = 0; offset < 16; offset += 4) {
                // Packs the key bytes little-endian. For words 0 to 3 the index formula reduces to
                // the word itself; for example, word 2 gives (0*4 + 2) & 3 = 2.
                roundKeys[((word >> 2) * 4 + word) & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                word++;
            }
            int total = rounds + 1 << 2;
            for (int i = keyWords; i < total; i++) {
                // (i >> 2) * 4 + (i & 3) equals i; for example, i = 9 gives 2*4 + 1 = 9. So this
                // reads word i - 1.
                int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % keyWords == 0) {
                    // With little-endian packing, rotating right by 8 moves the low byte to the
                    // top, which is the AES RotWord step. subWord and the round constant then
                    // finish the first word of each new round key.
                    temp = subWord(sBox, rotateRight(temp, 8)) ^ rCon[i / keyWords - 1];
                } else if (keyWords > 6 && i % keyWords == 4) {
                    temp = subWord(sBox, temp);
                }
                roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - keyWords >> 2) * 4 + (i - keyWords & 3)] ^ temp;
            }
        } catch (Exception ignored) {
        }

        // Four fixed words, each XORed with the caller hash to form the starting block of the
        // keystream.
        int[] blockSeed = new int[]{237392890, -1248840080, 1592158180, -1151295584};

        cipherTables = new Object[]{
                sBox,
                te0,
                te1,
                te2,
                te3,
                roundKeys,
                blockSeed,
                null
        };
        // Resolves which stack frame decrypt will hash. It runs once, when the tables are first
        // built.
        deriveKeyFromStack();
    }

    // call from methods to decrypt strings
    static final String decrypt(String encoded) {
        // The tables are built on the first call and reused afterwards.
        if (cipherTables == null) {
            initCipherTables();
        }

        // The keystream seed is the hash of the frame at the stored index, so the same input
        // decodes differently depending on which class and method sits there.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement frame = stackTraceElements[((Integer) cipherTables[7])];
        int callerHash = (frame.getClassName() + frame.getMethodName()).hashCode();

        int[] blockSeed = (int[]) cipherTables[6];
        int block0 = callerHash ^ blockSeed[0];
        int block1 = callerHash ^ blockSeed[1];
        int block2 = callerHash ^ blockSeed[2];
        int block3 = callerHash ^ blockSeed[3];

        int[] rkW = (int[]) cipherTables[5];
        int[] te0 = (int[]) cipherTables[1];
        int[] te1 = (int[]) cipherTables[2];
        int[] te2 = (int[]) cipherTables[3];
        int[] te3 = (int[]) cipherTables[4];
        byte[] sBox = (byte[]) cipherTables[0];

        // Works on a copy of the input. Encryption and decryption are the same XOR, so the routine
        // is its own inverse.
        char[] chars = encoded.toCharArray();
        try {
            for (int i = 0; i < chars.length; i++) {
                if (i % 8 == 0) {
                    // Every 8 chars, encrypt the previous block to get the next keystream block.
                    int x0 = block0 ^ rkW[0];
                    int x1 = block1 ^ rkW[1];
                    int x2 = block2 ^ rkW[2];
                    int x3 = block3 ^ rkW[3];
                    int round;
                    // Each pass does two table rounds, with round keys at round and round + 4. The
                    // passes at 4, 12, 20 and 28 cover rounds 1 to 8 and leave round at 36.
                    for (round = 4; round < 36; round += 8) {
                        int t0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff] ^ te3[x3 >>> 24] ^ rkW[round];
                        int t1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff] ^ te3[x0 >>> 24] ^ rkW[round + 1];
                        int t2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff] ^ te3[x1 >>> 24] ^ rkW[round + 2];
                        int t3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff] ^ te3[x2 >>> 24] ^ rkW[round + 3];

                        x0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24] ^ rkW[round + 4];
                        x1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24] ^ rkW[round + 5];
                        x2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24] ^ rkW[round + 6];
                        x3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24] ^ rkW[round + 7];
                    }
                    // Round 9 uses words 36 to 39; last = 40 points at the final round key.
                    int t0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff] ^ te3[x3 >>> 24] ^ rkW[round];
                    int t1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff] ^ te3[x0 >>> 24] ^ rkW[round + 1];
                    int t2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff] ^ te3[x1 >>> 24] ^ rkW[round + 2];
                    int t3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff] ^ te3[x2 >>> 24] ^ rkW[round + 3];
                    int last = round + 4;

                    // Final round.
                    block0 = sBox[t0 & 0xff] & 0xff ^ (sBox[t1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t3 >>> 24] << 24 ^ rkW[last];
                    // The final round skips MixColumns, so it uses the plain S-box instead of the
                    // T-tables. Its output is the keystream and also the input block for the next
                    // 8 characters.
                    block1 = sBox[t1 & 0xff] & 0xff ^ (sBox[t2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t0 >>> 24] << 24 ^ rkW[last + 1];
                    block2 = sBox[t2 & 0xff] & 0xff ^ (sBox[t3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t1 >>> 24] << 24 ^ rkW[last + 2];
                    block3 = sBox[t3 & 0xff] & 0xff ^ (sBox[t0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t2 >>> 24] << 24 ^ rkW[last + 3];
                }
                // Each 128-bit block gives eight 16-bit masks, the high half of each word before
                // its low half. For example, char 2 uses the top 16 bits of block1 and char 3 its
                // bottom 16 bits.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (block0 >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (block0 ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (block1 >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (block1 ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) (block2 >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (block2 ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (block3 >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (block3 ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
        // If an exception is swallowed above, the characters decoded so far are returned together
        // with the rest unchanged.
        return new String(chars);
    }
}
