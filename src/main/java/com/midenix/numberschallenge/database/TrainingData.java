package com.midenix.numberschallenge.database;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The operator sets the puzzles are built from, one row of sets per level, written in the order
 * the operators stand in the expression. At most one "(" ... ")" group, never nested.
 */
public class TrainingData {

    /** Challenge levels 1 to 10, sets 1 to 9 each, harder with the level and the set **/
    private static final String[][] CHALLENGE = {
            {"+", "-", "+ +", "+ -", "- +", "+ + -", "- + +", "+ - +", "+ + + -"},
            {"+ ×", "× +", "× -", "- ×", "+ × -", "× + -", "- × +", "× - +", "+ - × +"},
            {"× ×", "× + ×", "+ × -", "× - ×", "- × ×", "× × +", "+ × - ×", "× + × -", "× - + ×"},
            {"+ ÷", "÷ +", "÷ -", "× ÷", "÷ + ×", "- ÷ +", "× ÷ -", "+ × ÷", "÷ × - +"},
            {"( + ) ×", "× ( + )", "( - ) ×", "× ( - )", "( + ) × -", "- × ( + )", "+ ( - ) ×", "( + - ) ×", "× ( + ) -"},
            {"+ × - ÷", "÷ + × -", "( + ) × ÷", "× ( - ) +", "- ÷ + ×", "( × + ) -", "÷ × ( + )", "+ ( × - ) +", "× + ÷ - +"},
            {"+ × - + ×", "( + ) × - ÷", "× ÷ + ( - )", "- ( + ) × +", "+ ÷ - × +", "( - + ) × ×", "× - ( + × )", "÷ + ( × - )", "+ ( - ) × ÷ + -"},
            {"× + ÷ - × +", "( + × ) - ÷ +", "- × ( + ) ÷ +", "+ ÷ × - + ×", "( - ) × + ÷ -", "× + ( - × ) +", "÷ - × + ( + )", "+ × ( - + ) ×", "× ( + ) - ÷ + ×"},
            {"+ × - ÷ + × -", "( + - ) × + ÷ -", "× - + ( × + )", "÷ + × - + × -", "- ( × + ) ÷ + ×", "+ × ÷ - ( + ) ×", "× + - × ( - + )", "( × - + ) × + ÷", "+ - × ( + ÷ ) - ×"},
            {"+ × - ÷ + × - +", "( + × ) - ÷ + × -", "× - + ÷ × + - ×", "- ( + × ) + ÷ - ×", "+ × ( - + ) × - ÷", "÷ + × - × + ( - )", "× ( + - × ) + ÷ -", "+ - × ÷ + × - + ×", "× - ÷ + × - + × -"}
    };

    /** Training levels 1 to 3, sets 1 to 8 each **/
    private static final String[][] TRAINING = {
            {"+", "-", "+ +", "+ -", "- +", "+ + -", "- + -", "+ - + +"},
            {"×", "+ ×", "× -", "+ ÷", "× ÷", "- ÷ +", "× + ÷", "+ × -"},
            {"( + ) ×", "× ( - )", "( - ) × +", "+ ( × ) -", "( + ) × ÷", "- × ( + )", "( + - ) ×", "× + ( - ) ×"}
    };

    /**
     * Level 1 to 10 and set 1 to 9; anything else gives an empty list.
     */
    public static ArrayList<String> getOperatorsChallenge(int level, int numberChosen) {
        return getSet(CHALLENGE, level, numberChosen);
    }

    /**
     * Level 1 to 3 and set 1 to 8, from the training table.
     */
    public static ArrayList<String> getOperators(int level, int numberChosen) {
        return getSet(TRAINING, level, numberChosen);
    }

    /**
     * A new list of the chosen set's tokens; empty when the level or the set is out of range.
     */
    private static ArrayList<String> getSet(String[][] table, int level, int numberChosen) {
        // Levels and sets count from 1, and rows may differ in length; the checks run before any
        // indexing, so bad input gives an empty list, never an exception.
        if (level < 1 || level > table.length || numberChosen < 1 || numberChosen > table[level - 1].length)
            return new ArrayList<>();
        // Tokens are split on single spaces, so level 2, set 3 of CHALLENGE, "× -", gives ["×",
        // "-"]. The copy into a new ArrayList lets callers add or remove tokens.
        return new ArrayList<>(Arrays.asList(table[level - 1][numberChosen - 1].split(" ")));
    }
}
