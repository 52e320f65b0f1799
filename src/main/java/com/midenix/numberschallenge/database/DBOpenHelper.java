/*
 * Creates and versions the SQLite database whose file name, tables and columns come from
 * DatabaseContract. The numbers table gets an autoincrement key plus integer number, level and
 * points columns. The operation table gets an autoincrement key, a text operation and an integer
 * column holding a numbers key. The framework calls onCreate when the file has no schema yet and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.midenix.numberschallenge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
    private Context ctx;

    /**
     * Type fragments start with a space so they can be appended straight after a column name.
     */
    private final static String TEXT = " TEXT";
    private final static String INTEGER_PRIMARY = " INTEGER PRIMARY KEY AUTOINCREMENT";

    private final static String INTEGER = " INTEGER";

    private final static String COMA = ", ";

    /**
     * With the contract names this builds "CREATE TABLE numbers_table (Key_Number INTEGER PRIMARY
     * KEY AUTOINCREMENT, Number INTEGER, Level INTEGER, Points INTEGER)".
     */
    private final static String CREATE_NUMBERS_TABLE = "CREATE TABLE " + DatabaseContract.NumbersTable.TABLE_NUMBER_NAME +
            " (" + DatabaseContract.NumbersTable.KEY_NUMBER + INTEGER_PRIMARY + COMA + DatabaseContract.NumbersTable.NUMBER + INTEGER
            + COMA + DatabaseContract.NumbersTable.LEVEL + INTEGER + COMA + DatabaseContract.NumbersTable.POINTS + INTEGER +")";

    private final static String DROP_NUMBER_TABLE = "DROP TABLE IF EXISTS " + DatabaseContract.NumbersTable.TABLE_NUMBER_NAME;
    private final static String CREATE_OPERATION_TABLE = "CREATE TABLE " + DatabaseContract.OperationTable.TABLE_OPERATION_NAME + " (" +
            DatabaseContract.OperationTable.KEY_OPERATION + INTEGER_PRIMARY + COMA + DatabaseContract.OperationTable.OPERATION + TEXT +
            COMA + DatabaseContract.OperationTable.KEY_NUMBER_OPERATION + INTEGER +")";

    /**
     * Raising this value makes the framework run onUpgrade on devices that hold an older file, and
     * that wipes every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private final static String DROP_OPERATION_TABLE = "DROP TABLE IF EXISTS " + DatabaseContract.OperationTable.TABLE_OPERATION_NAME;

    public DBOpenHelper(Context ctx) {
        super(ctx, DatabaseContract.DB_NAME, null, DATABASE_VERSION);
        this.ctx = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_NUMBERS_TABLE);
        sqLiteDatabase.execSQL(CREATE_OPERATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt through onCreate, so stored numbers and operations
        // are discarded rather than migrated.
        Log.w("Log", "Version " + oldVersion+ " to "+newVersion);

        sqLiteDatabase.execSQL(DROP_NUMBER_TABLE);
        sqLiteDatabase.execSQL(DROP_OPERATION_TABLE);
        onCreate(sqLiteDatabase);
    }
}
