/*
 * Parses a schedule string into a start and end Calendar plus either a list of weekday numbers or
 * a flag marking an absolute date range, then answers whether a given moment falls inside it. The
 * constructor runs parse once. For weekday schedules, isActiveAt and alignToDate then move
 * startTime and endTime onto the date being tested, so these two fields are shared, mutable state
 * that reflects the last date checked. Date-range schedules keep the dates fixed at parse time.
 */
package com.dorbefen.locationmanager.scheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Schedule {
    /**
     * Weekday numbers are compared against Calendar.DAY_OF_WEEK, so config values must follow
     * Calendar's numbering (Sunday is 1, Saturday is 7); the list stays empty for a date range.
     */
    private List<Integer> days = new ArrayList<>();
    /**
     * Public and changed in place by alignToDate, so callers reading them see the date of the last
     * alignment.
     */
    public Calendar startTime, endTime;
    /**
     * Set only when the first config part matches datePattern; it switches off weekday matching
     * and day alignment.
     */
    private boolean dateRange = false;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
    private static Pattern datePattern = Pattern.compile(ScheduleEvent.decode(TSScheduleManager.decrypt("")));

    public Schedule(String config) {
        parse(config);
    }

    /**
     * Only the end boundary is compared. A weekday schedule first has both times moved to the
     * tested date, and a day not in the list returns false before that comparison.
     */
    public boolean isActiveAt(Calendar time) {
        if (!dateRange) {
            // Force schedule to same day as event
            alignToDate(time);

            // Ignore ending time unless day of week also matches.
            if (!containsDay(time.get(Calendar.DAY_OF_WEEK))) { return false; }
        }
        return time.before(endTime);
    }

    public boolean isDateRange() {
        return this.dateRange;
    }

    /**
     * For weekday schedules endTime carries the date of the last alignToDate call, so the result
     * depends on that call having been made.
     */
    public boolean isExpired() {
        Calendar now = Calendar.getInstance(Locale.US);
        return now.after(endTime);
    }

    public void alignToDate(Calendar date) {
        // Can't align a date-range to a day, so just ignore it.
        if (this.dateRange) { return; }

        // Only year and day of year are copied, so the hour and minute set during parsing stay as
        // they were.
        startTime.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR));
        startTime.set(Calendar.YEAR, date.get(Calendar.YEAR));
        endTime.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR));
        endTime.set(Calendar.YEAR, date.get(Calendar.YEAR));

        // An overnight window such as 22:00 to 02:00 aligned to one date gives an end before the
        // start, so the end moves to 02:00 on the next day.
        if (endTime.before(startTime)) {
            endTime.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private void parse(String config) {
        // parts[0] holds the days or dates and parts[1] the time range; a config without a second
        // part throws once parts[1] is read.
        String[] parts = config.split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));

        // Both calendars start at the current instant, and parse overwrites only the fields it
        // sets, so any unset date fields keep today's values.
        startTime = Calendar.getInstance(Locale.US);
        endTime = Calendar.getInstance(Locale.US);

        // Date-range or range of days
        if (parts[0].contains(ScheduleEvent.decode(TSScheduleManager.decrypt("")))) {
            // Formatted date-range:
            if (datePattern.matcher(parts[0]).matches()) {
                this.dateRange = true;
                String[] dates = parts[0].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
                startTime.set(Calendar.YEAR, Integer.parseInt(dates[0]));
                // Calendar months count from zero, so the configured month is lowered by one.
                startTime.set(Calendar.MONTH, Integer.parseInt(dates[1])-1);
                startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));

                if (datePattern.matcher(parts[1]).matches()) {
                    String[] endDates = parts[1].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));

                    endTime.set(Calendar.YEAR, Integer.parseInt(endDates[0]));
                    endTime.set(Calendar.MONTH, Integer.parseInt(endDates[1])-1);
                    endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDates[2]));

                    // The fourth piece of each date is its time of day. Joining the start's and
                    // end's pieces rebuilds parts[1] into the same shape as a plain time range, so
                    // the shared time parsing below can read it.
                    parts[1] = dates[3] + ScheduleEvent.decode(TSScheduleManager.decrypt("")) + endDates[3];
                } else {
                    // No end-date.
                    // Align these times to startTime.
                    endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                    endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
                    endTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
                }

            // Range of days of week:
            } else {
                String[] dates = parts[0].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
                Integer startDOW = Integer.parseInt(dates[0]);
                Integer endDOW = Integer.parseInt(dates[1]);
                // Inclusive range: 2 and 6 add 2, 3, 4, 5 and 6, while a start above the end adds
                // nothing.
                for (int DOW=startDOW; DOW<=endDOW; DOW++) {
                    days.add(DOW);
                }
            }
        // List of days of week
        } else {
            // Each listed piece is parsed on its own, and duplicates are kept.
            String[] dates = parts[0].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
            for (int i = 0; i < dates.length; i++) {
                days.add(Integer.parseInt(dates[i]));
            }
        }

        String timeRange = parts[1];
        String[] times = timeRange.split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
        String[] startTimes = times[0].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
        startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimes[0]));
        startTime.set(Calendar.MINUTE, Integer.parseInt(startTimes[1]));
        // Seconds and milliseconds are cleared so boundaries fall exactly on the minute and are
        // not skewed by the moment of parsing.
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);

        String[] endTimes = times[1].split(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
        endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimes[0]));
        endTime.set(Calendar.MINUTE, Integer.parseInt(endTimes[1]));
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);

        // For a date-range whose end time is earlier than its start time, the range ends on the following day.
        if (dateRange && endTime.before(startTime)) {
            endTime.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * The int is boxed to Integer, and List.contains compares with equals, so the value matters,
     * not the identity.
     */
    public Boolean containsDay(int DOW) {
        return days.contains(DOW);
    }

    @Override
    public String toString() {
      // Formats both boundaries with the shared static dateFormat and appends the day list.
      return ScheduleEvent.decode(TSScheduleManager.decrypt(""))
                + dateFormat.format(startTime.getTime()) + ScheduleEvent.decode(TSScheduleManager.decrypt(""))
                + dateFormat.format(endTime.getTime())
                + ScheduleEvent.decode(TSScheduleManager.decrypt(""))
                + days + ScheduleEvent.decode(TSScheduleManager.decrypt(""));
    }
}
