/*
 * Robolectric tests that store numbers and operation tokens through the NumberDAO and OperationDAO
 * singletons and read them back. One test checks that DBOpenHelper.onUpgrade leaves both tables
 * empty. Another checks that Utils.storeNumber records a number for the level saved in the
 * preferences, together with that level's operator tokens. Each test expects an empty database at
 * its start, since the first number stored is asserted to get key 1.
 */
package com.midenix.numberschallenge.database;

import android.content.Context;

import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.models.Number;
import com.midenix.numberschallenge.models.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Robolectric's application context, which every DAO call and the preferences use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersRoundTripByLevelLastAndPoints() {
        NumberDAO numbers = NumberDAO.getInstance();
        // On an empty database the last number is null, while the list queries give empty lists
        // rather than null.
        assertNull(numbers.getLastNumber(context));
        assertTrue(numbers.getLevels(context).isEmpty());
        assertTrue(numbers.getNumberByLevel(context, 1).isEmpty());

        // storeNumber returns the new key, so three stores give 1, 2 and 3 in insertion order.
        assertEquals(1, numbers.storeNumber(context, new Number(14, 1)));
        assertEquals(2, numbers.storeNumber(context, new Number(27, 1)));
        assertEquals(3, numbers.storeNumber(context, new Number(-5, 2)));

        Number last = numbers.getLastNumber(context);
        assertEquals(3, last.getKey_number());
        assertEquals(-5, last.getNumber());
        assertEquals(2, last.getLevel());
        // A number built with only a value and a level reads back with points -1.
        assertEquals(-1, last.getPoints());
        // The levels are distinct and ascending: the stored levels 1, 1 and 2 give [1, 2].
        assertEquals(Arrays.asList(1, 2), numbers.getLevels(context));

        // The result is the count of rows changed: key 2 exists and gives 1, while key 9 matches
        // nothing and gives 0.
        assertEquals(1, numbers.updatePointsNumber(context, 2, 3));
        assertEquals(0, numbers.updatePointsNumber(context, 9, 3));
        // Level 1 holds key 1 (14, points still -1) and key 2 (27, now 3 points), in key order.
        List<Number> level1 = numbers.getNumberByLevel(context, 1);
        assertEquals(2, level1.size());
        assertEquals(14, level1.get(0).getNumber());
        assertEquals(-1, level1.get(0).getPoints());
        assertEquals(2, level1.get(1).getKey_number());
        assertEquals(3, level1.get(1).getPoints());
    }

    @Test
    public void operationsComeBackInOrderForTheirNumberOnly() {
        OperationDAO operations = OperationDAO.getInstance();
        // The split gives seven tokens, all stored under number key 1 in this order.
        for (String token : "( 2 + 3 ) × 4".split(" "))
            operations.storeOperations(context, new Operation(token, 1));
        // One token under key 2 shows that getNextOperation filters by number key.
        operations.storeOperations(context, new Operation("9", 2));

        List<String> tokens = new ArrayList<>();
        for (Operation operation : operations.getNextOperation(context, 1)) {
            assertEquals(1, operation.getKey_Number_Operation());
            tokens.add(operation.getOperation());
        }
        assertEquals(Arrays.asList("(", "2", "+", "3", ")", "×", "4"), tokens);
        assertEquals(1, operations.getNextOperation(context, 2).size());
        assertTrue(operations.getNextOperation(context, 3).isEmpty());
        // getOperations returns every stored token: 7 under key 1 plus 1 under key 2 gives 8.
        assertEquals(8, operations.getOperations(context).size());
    }

    @Test
    public void anUpgradeRebuildsBothTablesEmpty() {
        NumberDAO.getInstance().storeNumber(context, new Number(14, 1));
        OperationDAO.getInstance().storeOperations(context, new Operation("14", 1));
        DBOpenHelper helper = new DBOpenHelper(context);
        // Calls onUpgrade directly from version 1 to 2; the later checks show that it empties both
        // tables and that keys restart at 1.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertNull(NumberDAO.getInstance().getLastNumber(context));
        assertTrue(OperationDAO.getInstance().getOperations(context).isEmpty());
        assertEquals(1, NumberDAO.getInstance().storeNumber(context, new Number(27, 1)));
    }

    @Test
    public void storeNumberSeedsTheCurrentOperationOfTheSavedLevel() {
        // Saves level 3 and key number 61 in the preferences before Utils.storeNumber reads them.
        context.getSharedPreferences(Utils.PREFERENCES, 0).edit().putInt(Utils.LEVEL, 3).putInt(Utils.KEY_NUMBER, 61).apply();
        Utils.storeNumber(context, 3);
        Number stored = NumberDAO.getInstance().getLastNumber(context);
        assertEquals(3, stored.getLevel());
        List<String> operators = new ArrayList<>();
        // Keeps only the tokens that are not optionally signed integers, such as operators and
        // parentheses, in stored order.
        for (Operation operation : OperationDAO.getInstance().getNextOperation(context, stored.getKey_number()))
            if (!operation.getOperation().matches("-?\\d+"))
                operators.add(operation.getOperation());
        // The operator tokens must equal TrainingData.getOperatorsChallenge(3, 1), in the same
        // order.
        assertEquals(TrainingData.getOperatorsChallenge(3, 1), operators);
    }
}
