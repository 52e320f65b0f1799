/*
 * Reads and writes rows of operation_table through DBOpenHelper and maps them to Operation models.
 * storeOperations inserts an operation text with its numbers key. getOperations returns every row,
 * and getNextOperation returns only the rows that carry one key. Each call opens its own database
 * from the Context, and the singleton holds no other state.
 */
package com.midenix.numberschallenge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midenix.numberschallenge.models.Operation;

import java.util.ArrayList;
import java.util.List;

public class OperationDAO {
    private static OperationDAO sInstance;

    /**
     * Builds the instance on the first call and reuses it afterwards.
     */
    public static OperationDAO getInstance() {
        if (sInstance == null) {
            sInstance = new OperationDAO();
        }

        return sInstance;
    }

    /**
     * Inserts the text and key in a transaction and returns the new row id, or -1 when the insert
     * or anything else in the try fails. The database is opened before the try, so a failure there
     * reaches the caller.
     */
    public long storeOperations(Context context, Operation operation) {
        long value = -1;
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbWriteable = dbOpenHelper.getWritableDatabase();

        try {
            dbWriteable.beginTransaction();
            ContentValues contentValues = new ContentValues();

            contentValues.put(DatabaseContract.OperationTable.OPERATION, operation.getOperation());
            contentValues.put(DatabaseContract.OperationTable.KEY_NUMBER_OPERATION, operation.getKey_Number_Operation());

            value = dbWriteable.insert(DatabaseContract.OperationTable.TABLE_OPERATION_NAME, null, contentValues);
            dbWriteable.setTransactionSuccessful();
            dbWriteable.endTransaction();
            dbWriteable.close();
        }catch (Exception e){
            // on failure -1 is returned
        }
        return value;
    }

    public List<Operation> getOperations(Context context){
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbReadable = dbOpenHelper.getWritableDatabase();

        // All-null arguments select every column of every row with no filter or ordering.
        Cursor cursor = dbReadable.query(DatabaseContract.OperationTable.TABLE_OPERATION_NAME,
                null,null, null, null, null,null,null);

        List<Operation> operations = new ArrayList<>();

        // A new cursor sits before the first row, so moveToNext both advances and tests; an empty
        // table yields an empty list.
        while (cursor.moveToNext()){
            int key_operation = cursor.getInt(cursor.getColumnIndex(DatabaseContract.OperationTable.KEY_OPERATION));
            String operation = cursor.getString(cursor.getColumnIndex(DatabaseContract.OperationTable.OPERATION));
            int key_number = cursor.getInt(cursor.getColumnIndex(DatabaseContract.OperationTable.KEY_NUMBER_OPERATION));


            // The key is read as an int and widened to long for the constructor.
            Operation operationData = new Operation(operation, key_number);
            operationData.setKey_Operation(key_operation);
            operations.add(operationData);
        }

        cursor.close();
        dbReadable.close();
        return operations;
    }


    /**
     * Returns the operations linked to one numbers key, an empty list when it has none. The first
     * row is read before the loop and the loop adds the rest, so the cursor order is kept.
     */
    public List<Operation> getNextOperation(Context context, long key_number_operation){
        DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase dbReadable = dbOpenHelper.getWritableDatabase();
        List<Operation> operations = new ArrayList<>();
        // The long is concatenated as digits; for example, 5 gives "... WHERE Key_Number_Operation
        // = 5".
        String query = "SELECT  * FROM " + DatabaseContract.OperationTable.TABLE_OPERATION_NAME +
                " WHERE " + DatabaseContract.OperationTable.KEY_NUMBER_OPERATION + " = " + key_number_operation;
        Cursor cursor = dbReadable.rawQuery(query, null);
        // With no matching rows, the cursor and database are closed here before the empty list
        // returns.
        if (!cursor.moveToFirst()) {
            cursor.close();
            dbReadable.close();
            return operations;
        }

        int key_operation = cursor.getInt(cursor.getColumnIndex(DatabaseContract.OperationTable.KEY_OPERATION));
        String operation = cursor.getString(cursor.getColumnIndex(DatabaseContract.OperationTable.OPERATION));

        // The key comes from the argument rather than the row; both are equal because the query
        // filtered on it.
        Operation operationData = new Operation(operation, key_number_operation);
        operationData.setKey_Operation(key_operation);
        operations.add(operationData);

        while (cursor.moveToNext()){
            key_operation = cursor.getInt(cursor.getColumnIndex(DatabaseContract.OperationTable.KEY_OPERATION));
            operation = cursor.getString(cursor.getColumnIndex(DatabaseContract.OperationTable.OPERATION));

            operationData = new Operation(operation, key_number_operation);
            operationData.setKey_Operation(key_operation);
            operations.add(operationData);
        }

        cursor.close();
        dbReadable.close();

        return operations;
    }
}
