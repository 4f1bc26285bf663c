/*
 * Opens one SQLite database for the app's geofence data through a single lazily built
 * SQLiteOpenHelper. Its file name, schema statements and log texts are each produced by passing
 * stored text through StringDecryptor.decrypt and then SQLiteLocationDAO.deg2rad. Android calls
 * onCreate when no database file exists, onUpgrade when the stored version is below
 * DATABASE_VERSION, and onDowngrade when it is above. Each of these runs its statements in order
 * on the database it is given.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class GeofenceDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes Android call onUpgrade with the stored number on the next open. Cases
     * exist only for 1 to 3, so a stored 4 would run no step until a case for it is added.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Computed once at class load. decrypt mixes in the class and method name found at a fixed
     * stack depth, so moving a call like this into another method changes the text it returns.
     */
    private static final String textAlpha = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));

    public static final String TEXT_BETA = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    public static final String TEXT_GAMMA = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));

    private final static String textDelta = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textEpsilon = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textZeta = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));

    private final static String textEta = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textTheta = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textIota = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textKappa = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));
    private final static String textLambda = SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt(""));

    /**
     * Created by the first getInstance call and reused after that, with no locking around the null
     * check.
     */
    private static GeofenceDatabaseHelper instance = null;

    public static GeofenceDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance does not hold on to the
            // activity or other short-lived context that was passed in.
            instance = new GeofenceDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }
    private GeofenceDatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors.
        super(context, SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onDowngrade also ends here, so both statements must work on a database that has just had
        // tables dropped.
        db.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
        db.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
        TSLog.logger.debug(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
        TSLog.logger.debug(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")), SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")) + oldVersion + SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")) + newVersion);

        // The cases have no break, so each later step runs in turn. For example, oldVersion 2 runs
        // the case 2 statement and then both case 3 statements. An oldVersion with no case runs
        // nothing.
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
            case 2:
                // A failure here is only logged, so the case 3 steps still run; an uncaught
                // SQLiteException would end onUpgrade first.
                try {
                    sqLiteDatabase.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
                } catch (SQLiteException e) {
                    Log.i(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")), SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")) + e.getMessage());
                }
            case 3:
                // Unlike the statement after it, an error here is not caught and ends onUpgrade.
                sqLiteDatabase.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
                try {
                    sqLiteDatabase.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
                } catch (SQLiteException e) {
                    Log.i(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")), SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")) + e.getMessage());
                }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Falls through like onUpgrade: target 1 runs both statements, target 2 runs only the
        // second, and any other target runs none before onCreate rebuilds the schema.
        switch (newVersion) {
            case 1:
                db.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
            case 2:
                db.execSQL(SQLiteLocationDAO.deg2rad(StringDecryptor.decrypt("")));
        }
        onCreate(db);
    }

    /** The inner hidden-string decoder SQLiteLocationDAO calls, joined to the one this package holds. */
    static class GeofenceDAO {
        /**
         * Adds one stack frame between the caller and decrypt, which changes the frame that
         * decrypt reads.
         */
        static String decryptValue(String text) {
            return StringDecryptor.decrypt(text);
        }
    }
}
