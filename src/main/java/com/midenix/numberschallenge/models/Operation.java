/*
 * Models one operation_table row. The operation text and its linked numbers key are fixed at
 * construction, and the row key is set later by OperationDAO, staying 0 until then.
 */
package com.midenix.numberschallenge.models;

public class Operation {
    private int Key_Operation;
    private String Operation;
    private long Key_Number_Operation;

    public Operation(String operation, long key_number){
        this.Operation = operation;
        this.Key_Number_Operation = key_number;
    }

    public int getKey_Operation() {
        return Key_Operation;
    }

    public String getOperation() {
        return Operation;
    }

    public long getKey_Number_Operation() {
        return Key_Number_Operation;
    }

    public void setKey_Operation(int key_Operation) {
        Key_Operation = key_Operation;
    }
}
