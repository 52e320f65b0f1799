/*
 * Models one numbers_table row. The number and level are fixed at construction, while the key and
 * points are set afterwards, as NumberDAO does after reading a row; both stay 0 until set.
 */
package com.midenix.numberschallenge.models;

public class Number {
    private int Key_number;
    private int number;
    private int level;
    private int points;

    public Number(int number, int level){
        this.number = number;
        this.level = level;
    }

    public int getPoints() {
        return points;
    }

    public int getKey_number() {
        return Key_number;
    }

    public int getNumber() {
        return number;
    }

    public int getLevel() {
        return level;
    }

    public void setKey_number(int key_number) {
        Key_number = key_number;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
