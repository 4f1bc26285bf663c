/*
 * Stores location records in an SQLite table and reads them back as LocationModel objects, behind
 * the LocationDAO interface. Every public operation first gets its database through dbh(), which
 * opens a writable database lazily and again after close(). Each operation then synchronizes on
 * that database object, and writes also wrap their statement in a transaction. allWithLocking()
 * and first() set a column to 1 on the rows they return, and the unlock methods set a column to 0.
 * Every table name, column name, clause and log text is produced at run time by decryptString,
 * which runs on tables built once into cipherTables by the static methods at the end of the class.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorbefen.locationmanager.data.LocationDAO;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteLocationDAO implements LocationDAO {
    /**
     * TAG is computed during class initialisation, so the first load of this class runs
     * decryptString and builds cipherTables before any instance exists.
     */
    private static final String TAG = decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""));

    /**
     * Cached handle that dbh() replaces when it is null or closed, so other methods should call
     * dbh() rather than read this field.
     */
    private SQLiteDatabase _dbh;
    private Context context;
    /**
     * The database is opened here through dbh(), so a failure to open is logged while the object
     * is being constructed.
     */
    public SQLiteLocationDAO(Context context) {
        this.context = context;
        dbh();
    }

    /**
     * Returns the cached database when it is open; otherwise it asks the GeofenceDatabaseHelper
     * instance for a writable database. If opening throws SQLiteCantOpenDatabaseException, the
     * error is logged and the old value of _dbh is returned unchanged, which may be null or a
     * closed handle.
     */
    private SQLiteDatabase dbh() {
        if (_dbh == null || !_dbh.isOpen()) {
            try {
                GeofenceDatabaseHelper dbHelper = GeofenceDatabaseHelper.getInstance(this.context);
                _dbh = dbHelper.getWritableDatabase();
                TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            } catch (SQLiteCantOpenDatabaseException e) {
                TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))), e);
                e.printStackTrace();
            }
        }
        return _dbh;
    }


    /**
     * Returns every row as a LocationModel, ordered by a column name followed by the direction
     * from Settings, and changes no rows. The finally block closes the cursor even when hydrate
     * throws.
     */
    @Override
    public List<LocationModel> all() {
        SQLiteDatabase db = dbh();
        List<LocationModel> result = new ArrayList<>();
        Cursor cursor = null;
        synchronized(db) {
            try {
                cursor = db.query(
                        false,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")),   // The table to query
                        null,                 // The columns to return
                        null,               // The WHERE clause
                        null,           // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + Settings.getLocationsOrderDirection(),
                        null
                );

                while(cursor.moveToNext()) {
                    result.add(hydrate(cursor));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads the rows that match a WHERE clause, in the same order as all(), and sets a column to 1
     * on each row read. The read and the update both happen while holding the database monitor, so
     * no other method of this class using the same database object runs between them.
     */
    @Override
    public List<LocationModel> allWithLocking(Integer limit) {
        SQLiteDatabase db = dbh();
        List<LocationModel> result = new ArrayList<>();
        String _limit = null;
        // A limit of zero or below leaves _limit null, which SQLiteDatabase.query treats as no
        // LIMIT, while a limit of 50 becomes the string "50".
        if (limit > 0) {
            _limit = limit.toString();
        }
        synchronized(db) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                        false,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")),
                        null,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")),
                        null,
                        null,
                        null,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + Settings.getLocationsOrderDirection(),
                        _limit
                );
                List<Integer> ids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Column 0 of this full-row query supplies the id for the update below, while
                    // hydrate looks up its id column by name.
                    int id = cursor.getInt(0);
                    ids.add(id);
                    result.add(hydrate(cursor));
                }

                ContentValues values = new ContentValues();
                values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 1);

                // The WHERE clause is a prefix, then the ids joined with a separator, then a
                // suffix; for ids 3 and 7 the joined part is 3, the separator, then 7.
                // affected_rows is only logged.
                int affected_rows = db.update(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), values, decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+TextUtils.join(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), ids)+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), null);
                TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+affected_rows+ decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));

            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * Fetches a single row using the same WHERE clause and ordering as allWithLocking(), with a
     * limit string from decryptString, and returns null when no row matches.
     */
    @Override
    @Nullable
    public LocationModel first() {
        SQLiteDatabase db = dbh();
        LocationModel result = null;
        synchronized(db) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                        false,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")),
                        null,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")),
                        null,
                        null,
                        null,
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + Settings.getLocationsOrderDirection(),
                        decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))
                );
                if (cursor.moveToFirst()) {
                    result = hydrate(cursor);

                    ContentValues values = new ContentValues();
                    values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 1);

                    // Only the returned row is updated, and the clause locates it by appending
                    // result.id to the clause text.
                    int affected_rows = db.update(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), values, decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + result.id, null);
                    TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+ affected_rows + decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets a column to 0 for one row, passing the id as a bound argument. It returns true only
     * when exactly one row changed, so an id no longer in the table gives false.
     */
    @Override
    public boolean unlock(LocationModel location) {
        SQLiteDatabase db = dbh();
        synchronized(db) {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 0);

            int affected_rows = db.update(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), values, decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), new String[] {location.id.toString()});
            db.setTransactionSuccessful();
            db.endTransaction();
            TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + location.getUUID()));

            return affected_rows == 1;
        }
    }

    /**
     * Sets a column to 0 for all given records in one UPDATE, and reports success only when the
     * changed-row count equals records.size(). If the list holds the same id twice, that row
     * counts once, so the counts differ and false is returned.
     */
    @Override
    public boolean unlock(List<LocationModel> records) {
        SQLiteDatabase db = dbh();
        List<Integer> ids = new ArrayList<>();
        for (LocationModel location: records) {
            ids.add(location.id);
        }
        ContentValues values = new ContentValues();
        values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 0);

        synchronized(db) {
            db.beginTransaction();
            Integer affected_rows = db.update(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), values, decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+TextUtils.join(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), ids)+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), null);
            boolean success = (affected_rows == records.size());
            if (success) {
                TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+affected_rows+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            } else {
                TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+affected_rows+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            }
            // The transaction commits whether or not the counts matched; success changes only the
            // log level and the return value.
            db.setTransactionSuccessful();
            db.endTransaction();
            return success;
        }
    }

    /**
     * Passes no WHERE clause, so every row of the table is updated. update returns a row count,
     * which is not negative, so true comes back whenever update returns.
     */
    @Override
    public boolean unlock() {
        SQLiteDatabase db = dbh();
        synchronized(db) {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 0);

            int affected_rows = db.update(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), values, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();

            return affected_rows >= 0;
        }
    }

    /**
     * Inserts one location built by getContentValues(TSLocation). On success it trims the table
     * with shrink() when Settings gives a maximum of zero or more. Any exception, including one
     * thrown while building the values, is logged and turns into false.
     */
    @Override
    public boolean persist(TSLocation location) {
        SQLiteDatabase db = dbh();
        try
        {

            ContentValues values = getContentValues(location);
            long insertId;
            synchronized(db) {
                db.beginTransaction();
                insertId = db.insert(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), null, values);
                TSLog.logger.info(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + location.getUUID()));
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so any value above -1
            // means the row was written.
            if (insertId > -1) {
                int maxRows = Settings.getMaxRecordsToPersist();
                // shrink runs after the insert transaction has ended and the monitor is released,
                // in its own transaction, so another thread's operation can run between the two.
                if (maxRows >= 0) {
                    shrink(maxRows);
                }
                return true;
            }
            TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + insertId));
            return false;
        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+e.getMessage()));
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Inserts a record from raw JSON, then trims the table the same way as the TSLocation
     * overload. The only exception caught here is the JSONException from reading a key for the log
     * line, so other exceptions reach the caller.
     */
    @Override
    public boolean persist(JSONObject locationData) {
        SQLiteDatabase db = dbh();
        ContentValues values = getContentValues(locationData);
        long insertId;

        synchronized(db) {
            db.beginTransaction();
            insertId = db.insert(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), null, values);
            try {
                // A missing key here only skips the log line; the row inserted above is still
                // committed.
                String uuid = locationData.getString(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")));
                TSLog.logger.info(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + uuid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (insertId > -1) {
            int maxRows = Settings.getMaxRecordsToPersist();
            if (maxRows >= 0) {
                shrink(maxRows);
            }
            return true;
        }
        TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + insertId));
        return false;
    }

    /**
     * Deletes the rows chosen by a clause built around maxRows, inside one transaction. persist
     * calls it after each successful insert, and it is also public.
     */
    public void shrink(int maxRows) {
        SQLiteDatabase db = dbh();
        synchronized(db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + maxRows));
            String sql = decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+maxRows+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""));
            db.delete(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), sql, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows chosen by a clause built around millis, inside one transaction. The number
     * of deleted rows is neither logged nor returned.
     */
    @Override
    public void prune(int millis) {
        SQLiteDatabase db = dbh();
        synchronized(db) {
            db.beginTransaction();
            TSLog.logger.debug(TSLog.info(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + millis+ decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            String sql = decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+millis+ decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""));
            db.delete(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), sql, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Deletes one row, with its id as a bound argument, and returns true only when exactly one row
     * was removed. Success or failure is logged with the record's UUID.
     */
    @Override
    public boolean destroy(LocationModel location) {
        SQLiteDatabase db = dbh();
        synchronized(db) {
            db.beginTransaction();

            int affected_rows = db.delete(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), new String[] {location.id.toString()});
            if (affected_rows == 1) {
                TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + location.getUUID()));
            } else {
                TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + location.getUUID()));
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            return affected_rows == 1;
        }
    }
    /**
     * Deletes all given records in one DELETE whose clause wraps the joined ids, the same shape as
     * in allWithLocking. Each LocationModel gets destroyed set to true only when the deleted count
     * equals the list size; otherwise none are marked, and the transaction still commits.
     */
    @Override
    public void destroyAll(List<LocationModel> locations) {
        SQLiteDatabase db = dbh();
        List<Integer> ids = new ArrayList<>();
        for (LocationModel location: locations) {
            ids.add(location.id);
        }
        synchronized(db) {
            db.beginTransaction();
            String sql = decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))+TextUtils.join(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), ids)+decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""));

            Integer affected_rows = db.delete(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), sql, null);
            if (affected_rows == locations.size()) {
                TSLog.logger.debug(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + affected_rows + decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
                for (LocationModel location: locations) {
                    location.destroyed = true;
                }
            } else {
                TSLog.logger.error(TSLog.error(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")) + affected_rows + decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Passes a null WHERE clause so every row is deleted, and always returns true.
     */
    @Override
    public boolean clear() {
        SQLiteDatabase db = dbh();
        synchronized (db) {
            db.beginTransaction();
            db.delete(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }



    /**
     * Runs a raw query from decryptString and returns the integer in the first column of its first
     * row.
     */
    @Override
    public int count() {
        SQLiteDatabase db = dbh();
        Cursor cursor = null;

        String sql = decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""));
        synchronized (db) {
            try {
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                return cursor.getInt(0);
            } finally {
                if (cursor != null) { cursor.close(); }
            }
        }
    }


    /**
     * Closes the cached database only if it is open. A later dbh() call sees it closed and opens a
     * new one, so the DAO can still be used after close().
     */
    @Override
    public void close() {
        if (_dbh != null && _dbh.isOpen()) {
            TSLog.logger.info(TSLog.ok(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            _dbh.close();
        }
    }

    /**
     * Builds a LocationModel from the cursor's current row by looking up four columns by name, and
     * passes this DAO as the model's first constructor argument.
     */
    private LocationModel hydrate(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
        String json = cursor.getString(cursor.getColumnIndex(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
        String uuid = cursor.getString(cursor.getColumnIndex(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
        String timestamp = cursor.getString(cursor.getColumnIndex(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
        LocationModel result = new LocationModel(this, id, uuid, timestamp, json);
        return result;
    }

    /**
     * Maps raw JSON to insert values: the whole object as a string, one string field copied from
     * it, and a column set to 0. If that field is missing, getString throws before the last put,
     * so the values hold only the JSON text and the error is just logged.
     */
    private ContentValues getContentValues(JSONObject data) {
        ContentValues values = new ContentValues();
        try {
            values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), data.toString());
            values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), data.getString(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue(""))));
            values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 0);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);

        }
        return values;
    }

    /**
     * Maps a TSLocation to insert values: its rendered JSON, its UUID and timestamp, and a column
     * set to 0.
     */
    private ContentValues getContentValues(TSLocation location) {
        ContentValues values = new ContentValues();
        values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), location.renderJson().toString());
        values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), location.getUUID());
        values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), location.getTimestamp());
        values.put(decryptString(GeofenceDatabaseHelper.GeofenceDAO.decryptValue("")), 0);
        return values;
    }
    // The outer hidden-string decoder GeofenceDatabaseHelper calls, joined to this class's own.
    static String deg2rad(String text) {
        // decryptString keys its output on the frame found at a fixed stack depth. Routing a call
        // through this method puts one extra frame on the stack and so changes which frame that
        // depth reaches.
        return decryptString(text);
    }

    /**
     * Holds the tables built by initCipherTables: index 0 is the S-box, 1 to 4 the four round
     * tables, 5 the key schedule, 6 the four starting words of the running block, and 7 the stack
     * depth found by resolveCallerIndex. It stays null until decryptString first runs.
     */
    static private Object[] cipherTables;

    /**
     * Java masks int shift distances to five bits, so shifting left by -rotation is a left shift
     * by 32 minus rotation; rotateRight(0x11223344, 8) gives 0x44112233.
     */
    static private final int rotateRight(int value, int rotation) {
        return (value << -rotation) | (value >>> rotation);
    }

    // Applies the S-box to each byte of the word.
    static private final int subWord(byte[] sBox, int word) {
        // The top byte needs no mask because shifting it left by 24 pushes its sign-extension bits
        // out of the int.
        return sBox[word & 0xff] & 0xff |
                (sBox[(word >> 8) & 0xff] & 0xff) << 8 |
                (sBox[(word >> 16) & 0xff] & 0xff) << 16 |
                sBox[(word >> 24) & 0xff] << 24;
    }

    /**
     * Builds in order a power table over GF(2^8), the S-box, four combined round tables, the round
     * constants and the expanded key. It then stores them in cipherTables and records the caller
     * depth.
     */
    static private final void initCipherTables() {
        int i, x;

        int[] exp = new int[256];
        byte[] sBox = new byte[256];

        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];

        int[] rCon = new int[30];

        for (i=0, x=1; i<256; i++) {
            exp[i] = x;
            // Multiplies x by 3 in GF(2^8) modulo 0x11b: x ^ (x<<1) forms the product, and the
            // last term clears bit 8 when x had its top bit set. Starting at 1 this gives 1, 3, 5,
            // 15, and the 255 steps reach every nonzero byte once.
            x = x ^ (x<<1) ^ ((x >>> 7) * 0x011b);
        }

        // Zero never appears in the power table, so its S-box entry is set directly.
        sBox[0] = 0x63;

        try {
            for (i=0; i < 255; i++) {
                // exp[255 - i] is the multiplicative inverse of exp[i], since their exponents add
                // to 255. Shifting the doubled byte right by 4, 5, 6 and 7 rotates it within the
                // low byte before 0x63 is mixed in, and the byte cast keeps the low 8 bits.
                int element = exp[255-i];
                sBox[exp[i]] = (byte) (255&(element | (element << 8)) ^
                        ((element | (element << 8)) >> 4) ^
                        ((element | (element << 8)) >> 5) ^
                        ((element | (element << 8)) >> 6) ^
                        ((element | (element << 8)) >> 7) ^ 0x63);
            }

            for (i=0; i < 256; i++) {
                int element = sBox[i] & 0xff;

                // xor is the S-box value doubled in GF(2^8), so each table word packs 2·s, s, s
                // and 3·s into its four bytes, from low to high.
                int xor = element << 1 ^ ((element >>> 7) * 0x011b);
                int sBoxMKey = (element ^ xor)<<24 ^ element<<16 ^ element<<8 ^ xor;

                t0[i] = (sBoxMKey & 0xffffffff);
                // Shifting by -8, -16 or -24 means shifting right by 24, 16 or 8, so t1 to t3 are
                // t0 rotated left by 8, 16 and 24 bits.
                t1[i] = sBoxMKey<<8 | sBoxMKey>>> -8;
                t2[i] = sBoxMKey<<16 | sBoxMKey>>> -16;
                t3[i] = sBoxMKey<<24 | sBoxMKey>>> -24;
            }

            for (i=0, x=1; i < 30; i++) {
                // Round constants are successive doublings in GF(2^8): 1, 2, 4 and so on up to
                // 0x80, which then reduces to 0x1b.
                rCon[i] = x;
                x = x<<1 ^ ((x >> 7) * 0x011b);
            }
        } catch (Exception ignore) {}

        byte[] secretKey = new byte[] {
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00
        };

        // Sixteen key bytes give four key words and ten rounds, so the schedule holds 44 words.
        int secretKeyLength = secretKey.length;
        int keyLength = 4;
        int rounds = keyLength + 6;
        int[] KSchedule = new int[(rounds + 1) * 4];

        try {
            int k = 0;
            for(int k1 = 0; k1 < secretKeyLength;) {
                // Key bytes are packed little-endian, with the first byte in the low 8 bits.
                KSchedule[k++] = secretKey[k1++] & 0xff |
                        (secretKey[k1++] & 0xff) << 8 |
                        (secretKey[k1++] & 0xff) << 16 |
                        ((int)secretKey[k1++]) << 24;
            }

            int totalKeyLength = (rounds + 1)<<2,
                    s0, ksRow;

            for (i = keyLength; i < totalKeyLength; i ++) {

                // The index expression reduces to i - 1, so s0 is the previous schedule word.
                s0 = KSchedule[(i - 1 >> 2)*4 + (i - 1 & 3)];

                if (i % keyLength == 0) {
                    // Every fourth word rotates the previous word by one byte, passes it through
                    // the S-box and mixes in the next round constant; at i = 4 that is rCon[0].
                    s0 = subWord(sBox, rotateRight(s0, 8)) ^ rCon[ i/keyLength - 1 ];

                } else if (keyLength > 6 && i % keyLength == 4) {
                    s0 = subWord(sBox, s0);

                }
                ksRow = i - keyLength;

                // Each new word is the word four places back XORed with s0; ksRow is i - 4, and
                // the index expression again reduces to ksRow itself.
                KSchedule[(i >> 2)*4 + (i & 3)] = KSchedule[(ksRow >> 2)*4 + (ksRow & 3)] ^ s0;
            }
        } catch (Exception ignore) {}

        cipherTables = new Object[] {
                sBox,
                t0,
                t1,
                t2,
                t3,
                KSchedule,
                new int[] {0, 0, 0, 0},
                // stack index of the calling frame, set by resolveCallerIndex()
                null
        };

        // The depth is searched for once here and reused by every later decryptString call.
        resolveCallerIndex();
    }

    // Finds the stack depth of the frame whose class and method name hash to the expected value.
    static private final void resolveCallerIndex() {
        try{
            StackTraceElement[] st
                    = Thread.currentThread().getStackTrace();
            // Frames are scanned from index 1 upward, and the first one whose class name plus
            // method name has the given String.hashCode sets cipherTables[7]. If reading a name
            // throws, the slot is set to 4 and the scan goes on; if getting the stack throws, it
            // is set to 3.
            for (int j = 1, stLength = st.length; j < stLength; j++) {
                StringBuilder c = new StringBuilder();
                try {
                    c.append(st[j].getClassName()).append(st[j].getMethodName());
                } catch (Exception ignore) {
                    cipherTables[7] = 4;
                }

                if (c.toString().hashCode() == 305926624) {
                    cipherTables[7] = j;
                    return;
                }
            }
        } catch (Exception ignore) {
            cipherTables[7] = 3;
        }
    }


    // Decrypts a string with an AES key stream seeded by the calling class and method name.
    static final String decryptString(final String input) {
        // The tables are built on the first call.
        if (cipherTables == null) {
            initCipherTables();
        }
        StackTraceElement[] st
                = Thread.currentThread().getStackTrace();
        // The caller value is the String.hashCode of the class name plus method name at the stored
        // depth, so the same input yields different output from different call sites.
        int caller = (st[(int) cipherTables[7]].getClassName()
                + st[(int) cipherTables[7]].getMethodName()).hashCode();

        // Each of the four running-block words starts as a word from cipherTables[6] XORed with
        // that caller hash.
        int hash1 = ((int[]) cipherTables[6])[0] ^ caller;
        int hash2 = ((int[]) cipherTables[6])[1] ^ caller;
        int hash3 = ((int[]) cipherTables[6])[2] ^ caller;
        int hash4 = ((int[]) cipherTables[6])[3] ^ caller;

        int[] KSchedule = (int[]) cipherTables[5];
        int[] t0 = (int[]) cipherTables[1];
        int[] t1 = (int[]) cipherTables[2];
        int[] t2 = (int[]) cipherTables[3];
        int[] t3 = (int[]) cipherTables[4];
        byte[] sBox = (byte[]) cipherTables[0];

        char[] inputChars = input.toCharArray();
        try{
            int l = inputChars.length;

            for (int j = 0; j < l; j++) {

                // A new 128-bit block is produced every eight characters, because each block
                // supplies eight 16-bit values.
                if (j % 8 == 0) {
                    // Encrypt the running block to get the key stream for the next 8 characters
                    int m = hash1 ^ KSchedule[0],
                            m1 = hash2 ^ KSchedule[1],
                            m2 = hash3 ^ KSchedule[2],
                            m3 = hash4 ^ KSchedule[3],
                            k1;

                    // After the first XOR with schedule words 0 to 3, each pass does two table
                    // rounds, with k1 taking 4, 12, 20 and 28, which makes eight rounds.
                    for (k1 = 4; k1 < 36; k1 += 8) {
                        int sxe = t0[m & 0xff] ^ t1[(m1 >> 8) & 0xff] ^ t2[(m2 >> 16) & 0xff] ^ t3[m3 >>> 24] ^ KSchedule[k1],
                                sxe1 = t0[m1 & 0xff] ^ t1[(m2 >> 8) & 0xff] ^ t2[(m3 >> 16) & 0xff] ^ t3[m >>> 24] ^ KSchedule[k1 + 1],
                                sxe2 = t0[m2 & 0xff] ^ t1[(m3 >> 8) & 0xff] ^ t2[(m >> 16) & 0xff] ^ t3[m1 >>> 24] ^ KSchedule[k1 + 2],
                                sxe3 = t0[m3 & 0xff] ^ t1[(m >> 8) & 0xff] ^ t2[(m1 >> 16) & 0xff] ^ t3[m2 >>> 24] ^ KSchedule[k1 + 3];

                        m = t0[sxe & 0xff] ^ t1[(sxe1 >> 8) & 0xff] ^ t2[(sxe2 >> 16) & 0xff] ^ t3[sxe3 >>> 24] ^ KSchedule[k1 + 4];
                        m1 = t0[sxe1 & 0xff] ^ t1[(sxe2 >> 8) & 0xff] ^ t2[(sxe3 >> 16) & 0xff] ^ t3[sxe >>> 24] ^ KSchedule[k1 + 5];
                        m2 = t0[sxe2 & 0xff] ^ t1[(sxe3 >> 8) & 0xff] ^ t2[(sxe >> 16) & 0xff] ^ t3[sxe1 >>> 24] ^ KSchedule[k1 + 6];
                        m3 = t0[sxe3 & 0xff] ^ t1[(sxe >> 8) & 0xff] ^ t2[(sxe1 >> 16) & 0xff] ^ t3[sxe2 >>> 24] ^ KSchedule[k1 + 7];

                    }

                    // This ninth round runs with k1 at 36 and uses schedule words 36 to 39.
                    int sxe = t0[m & 0xff] ^ t1[(m1 >> 8) & 0xff] ^ t2[(m2 >> 16) & 0xff] ^ t3[m3 >>> 24] ^ KSchedule[k1],
                            sxe1 = t0[m1 & 0xff] ^ t1[(m2 >> 8) & 0xff] ^ t2[(m3 >> 16) & 0xff] ^ t3[m >>> 24] ^ KSchedule[k1 + 1],
                            sxe2 = t0[m2 & 0xff] ^ t1[(m3 >> 8) & 0xff] ^ t2[(m >> 16) & 0xff] ^ t3[m1 >>> 24] ^ KSchedule[k1 + 2],
                            sxe3 = t0[m3 & 0xff] ^ t1[(m >> 8) & 0xff] ^ t2[(m1 >> 16) & 0xff] ^ t3[m2 >>> 24] ^ KSchedule[k1 + 3];

                    // The last round uses only the S-box, without the mixing tables, together with
                    // schedule words 40 to 43. Its output replaces the running block, so each new
                    // block is the encryption of the one before.
                    hash1 = (sBox[sxe & 0xff] & 0xff) ^
                            (sBox[(sxe1 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(sxe2 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[sxe3 >>> 24] << 24 ^
                            KSchedule[k1 + 4];
                    hash2 = (sBox[sxe1 & 0xff] & 0xff) ^
                            (sBox[(sxe2 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(sxe3 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[sxe >>> 24] << 24 ^
                            KSchedule[k1 + 5];
                    hash3 = (sBox[sxe2 & 0xff] & 0xff) ^
                            (sBox[(sxe3 >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(sxe >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[sxe1 >>> 24] << 24 ^
                            KSchedule[k1 + 6];
                    hash4 = (sBox[sxe3 & 0xff] & 0xff) ^
                            (sBox[(sxe >> 8) & 0xff] & 0xff) << 8 ^
                            (sBox[(sxe1 >> 16) & 0xff] & 0xff) << 16 ^
                            sBox[sxe2 >>> 24] << 24 ^
                            KSchedule[k1 + 7];

                }

                // The compound ^= narrows to char and keeps the low 16 bits. Even positions
                // therefore take a word's high half through >> 16, and odd positions its low half;
                // at j = 9 the character is XORed with the low half of hash1 from the second
                // block. Only XOR is applied, so running the output through again from the same
                // caller restores the input.
                switch (j % 8) {
                    case 0:
                        inputChars[j] ^= hash1 >> 16;
                        break;
                    case 1:
                        inputChars[j] ^= hash1;
                        break;
                    case 2:
                        inputChars[j] ^= hash2 >> 16;
                        break;
                    case 3:
                        inputChars[j] ^= hash2;
                        break;
                    case 4:
                        inputChars[j] ^= hash3 >> 16;
                        break;
                    case 5:
                        inputChars[j] ^= hash3;
                        break;
                    case 6:
                        inputChars[j] ^= hash4 >> 16;
                        break;
                    case 7:
                        inputChars[j] ^= hash4;
                        break;
                }


            }
        } catch (Exception ignore){}

        // An exception inside the loop is swallowed, and the characters processed so far are
        // returned with the rest unchanged.
        return new String(inputChars);
    }
}
