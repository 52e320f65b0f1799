/*
 * Holds the database file name and the table and column names that DBOpenHelper uses to build the
 * schema and the DAOs use in their queries, so a rename here reaches both.
 */
package com.midenix.numberschallenge.database;

public class DatabaseContract {
    public static final String DB_NAME = "number_challenge.db";

    public abstract class NumbersTable {
        public static final String TABLE_NUMBER_NAME = "numbers_table";
        public static final String KEY_NUMBER = "Key_Number";
        public static final String NUMBER = "Number";
        public static final String LEVEL = "Level";
        public static final String POINTS = "Points";
    }

    public abstract class OperationTable {
        public static final String TABLE_OPERATION_NAME = "operation_table";
        public static final String KEY_OPERATION = "Key_Operation";
        public static final String OPERATION = "Operation";
        /**
         * Integer column that getNextOperation filters on; CREATE_OPERATION_TABLE declares no
         * constraint tying it to numbers_table.
         */
        public static final String KEY_NUMBER_OPERATION = "Key_Number_Operation";
    }
}
