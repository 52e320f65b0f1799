/*
 * Reads and writes rows of numbers_table through DBOpenHelper and maps them to models Number
 * objects. Methods build their own helper and database from the given Context and close it when
 * done, so calls share no open connection, and the only shared state is the lazily created
 * singleton. storeNumber returns the new row id, which can later be passed to updatePointsNumber
 * as key_number; until then the row holds -1 points.
 */
package com.midenix.numberschallenge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midenix.numberschallenge.models.Number;

import java.util.ArrayList;
import java.util.List;

public class NumberDAO {
    private static NumberDAO sInstance;

    /**
     * Builds the instance on the first call and returns that same one afterwards; the DAO keeps no
     * other fields.
     */
    public static NumberDAO getInstance(){
        if (sInstance == null){
            sInstance = new NumberDAO();
        }
        return sInstance;
    }

    /**
     * Inserts number and level inside a transaction and returns the row id from insert, or -1 when
     * insert fails or any exception is thrown in the try. For example, the first row in a fresh
     * table gets id 1.
     */
    public long storeNumber(Context context, Number number){
        long value = -1;

        try {
            DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
            SQLiteDatabase dbWriteable = dbOpenHelper.getWritableDatabase();

            dbWriteable.beginTransaction();
            ContentValues content = new ContentValues();

            content.put(DatabaseContract.NumbersTable.NUMBER, number.getNumber());
            content.put(DatabaseContract.NumbersTable.LEVEL, number.getLevel());
            // Placeholder points value until updatePointsNumber replaces it.
            content.put(DatabaseContract.NumbersTable.POINTS, -1);

            value = dbWriteable.insert(DatabaseContract.NumbersTable.TABLE_NUMBER_NAME, null, content);
            dbWriteable.setTransactionSuccessful();
            dbWriteable.endTransaction();
            dbWriteable.close();
        }catch (Exception e){
            // on failure -1 is returned
        }

       return value;
    }

    /**
     * Returns the row with the highest Key_Number, which is the latest insert because the key
     * autoincrements, or null when the table is empty or that row's Number is NULL. With Limit 1
     * the do-while body runs once.
     */
    public Number getLastNumber(Context context){
        Number number = null;

        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbReadable = dbOpenHelper.getWritableDatabase();

        Cursor cursor = dbReadable.rawQuery("Select * from "+DatabaseContract.NumbersTable.TABLE_NUMBER_NAME+
                " Order by "+ DatabaseContract.NumbersTable.KEY_NUMBER + " Desc Limit 1",null);
        cursor.moveToFirst();

        // On an empty cursor getCount is 0, so the check short-circuits before isNull tries to
        // read a row.
        if (cursor.getCount() == 0 || cursor.isNull(cursor.getColumnIndex(DatabaseContract.NumbersTable.NUMBER))){
            number = null;
        }else {
            do {
                int key_number = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.KEY_NUMBER));
                int Int_number = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.NUMBER));
                int level = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.LEVEL));
                int points = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.POINTS));

                number = new Number(Int_number, level);
                number.setPoints(points);
                number.setKey_number(key_number);
            }while (cursor.moveToNext());
        }
        cursor.close();
        dbReadable.close();
        return number;
    }

    /**
     * Returns every row whose Level equals level, in cursor order, or an empty list when none
     * match. The level argument is put into each Number directly instead of being read from the
     * row.
     */
    public List<Number> getNumberByLevel(Context context, int level){
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbReadable = dbOpenHelper.getWritableDatabase();
        List<Number> numbers = new ArrayList<>();

        Cursor cursor = dbReadable.rawQuery("Select * from "+DatabaseContract.NumbersTable.TABLE_NUMBER_NAME+
                " Where Level = "+level, null);

        if(cursor != null && cursor.moveToFirst()){
            do {
                int key_number = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.KEY_NUMBER));
                int Int_number = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.NUMBER));
                int points = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.POINTS));

                Number number = new Number(Int_number, level);
                number.setPoints(points);
                number.setKey_number(key_number);
                numbers.add(number);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        dbReadable.close();
        return numbers;

    }

    /**
     * Returns each stored level once, since GROUP BY collapses duplicates; for example, rows with
     * levels 1, 1 and 2 give [1, 2]. An empty table gives an empty list.
     */
    public List<Integer> getLevels(Context context){
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbReadable = dbOpenHelper.getWritableDatabase();
        Cursor cursor = dbReadable.rawQuery("Select "+DatabaseContract.NumbersTable.LEVEL+ " from " +DatabaseContract.NumbersTable.TABLE_NUMBER_NAME+
                " Group by "+DatabaseContract.NumbersTable.LEVEL+ ";",null);
        cursor.moveToFirst();

        List<Integer> integers = new ArrayList<>();
        if (cursor.getCount() == 0 || cursor.isNull(cursor.getColumnIndex(DatabaseContract.NumbersTable.LEVEL))){
            // no levels stored yet
        }else {
            if (cursor.moveToFirst()){
                do{
                    int level = cursor.getInt(cursor.getColumnIndex(DatabaseContract.NumbersTable.LEVEL));
                    integers.add(level);
                }while (cursor.moveToNext());
            }
        }
        cursor.close();
        dbReadable.close();

        return integers;
    }

    /**
     * Sets Points on the row whose Key_Number equals key_number. It returns the count from update:
     * 1 when the key exists, 0 when it does not, and -1 if update throws.
     */
    public int updatePointsNumber(Context context, int key_number, int points){
        int value = -1;
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbWriteable = dbOpenHelper.getWritableDatabase();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DatabaseContract.NumbersTable.POINTS, points);

            value = dbWriteable.update(DatabaseContract.NumbersTable.TABLE_NUMBER_NAME, contentValues,
                    DatabaseContract.NumbersTable.KEY_NUMBER + "="+key_number,null);

        }catch (Exception e){
            return value;
        }
        dbWriteable.close();

        return value;
    }
}
