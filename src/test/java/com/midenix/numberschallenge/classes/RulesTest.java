/*
 * Plain JUnit checks of the rules the game rests on: the token-by-token evaluator CurrentOperation
 * and its validity check, the Utils helpers, and the puzzle generators Generate and Training. Each
 * generated puzzle is replayed through the evaluator. Its operator sequence must equal the
 * matching TrainingData set. Random Training draws must produce exactly the defined sets, and
 * out-of-range lookups must be empty.
 */
package com.midenix.numberschallenge.classes;

import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.database.TrainingData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the evaluator, the helpers, and the operator sets. */
public class RulesTest {

    /**
     * Each token must be valid after the ones before it; calculateOperation returns the running
     * value, so its last return is the whole expression's value.
     */
    private static int evaluate(String tokens) {
        CurrentOperation operation = new CurrentOperation();
        int result = 0;
        for (String token : tokens.split(" ")) {
            assertTrue(tokens + ": " + token, operation.isValid(token));
            result = operation.calculateOperation(token);
        }
        return result;
    }

    @Test
    public void evaluatesWithPrecedenceOneGroupALeadingMinusAndIntegerDivision() {
        // Multiplication binds first: 2 + 12 = 14, not 5 × 4 = 20.
        assertEquals(14, evaluate("2 + 3 × 4"));
        // Subtraction runs left to right before the product: 5 - 2 = 3, then 3 - 12 = -9.
        assertEquals(-9, evaluate("5 - 2 - 3 × 4"));
        assertEquals(26, evaluate("2 × 3 + 4 × 5"));
        assertEquals(20, evaluate("( 2 + 3 ) × 4"));
        assertEquals(30, evaluate("6 × ( 2 + 3 )"));
        assertEquals(-10, evaluate("10 - 4 × ( 2 + 3 )"));
        assertEquals(-5, evaluate("- ( 2 + 3 )"));
        // Division is integer division: 7 ÷ 2 gives 3.
        assertEquals(3, evaluate("7 ÷ 2"));
        // Equal precedence runs left to right: 3 × 12 = 36, then 36 ÷ 4 = 9.
        assertEquals(9, evaluate("3 × 12 ÷ 4"));
        assertEquals(5, evaluate("2 + 12 ÷ 4"));
        // a group worth 0 before ÷ no longer breaks the screen
        assertEquals(0, evaluate("( 5 - 5 ) ÷ 3"));
        // a group after × or ÷ joins the running product, whatever that product is worth
        assertEquals(26, evaluate("2 + 3 × ( 1 + 1 ) × 4"));
        assertEquals(0, evaluate("( 5 - 5 ) × ( 2 + 3 )"));
    }

    @Test
    public void isValidFollowsTheTokenBefore() {
        // At the start, a binary operator or a closing parenthesis is invalid, but a minus is
        // allowed as a sign.
        CurrentOperation operation = new CurrentOperation();
        assertFalse(operation.isValid("+"));
        assertFalse(operation.isValid(")"));
        assertTrue(operation.isValid("-"));
        // After a number, another number or an opening parenthesis is invalid, and ")" is invalid
        // with no group open.
        operation.calculateOperation("8");
        assertFalse(operation.isValid("3"));
        assertFalse(operation.isValid("("));
        assertFalse(operation.isValid(")"));
        operation.calculateOperation("×");
        assertFalse(operation.isValid("÷"));
        // An opening parenthesis inside an open group is rejected, and a group cannot close before
        // it holds a number.
        operation.calculateOperation("(");
        assertFalse(operation.isValid("("));
        assertFalse(operation.isValid(")"));
        operation.calculateOperation("2");
        assertTrue(operation.isValid(")"));
        // _Init returns the evaluator to its starting state, so an operator is invalid again.
        operation._Init();
        assertFalse(operation.isValid("×"));
    }

    @Test
    public void utilsOperationsLabelsAndIds() {
        assertEquals(7, Utils.operation(3, Utils.PLUS, 4));
        assertEquals(-1, Utils.operation(3, Utils.LESS, 4));
        assertEquals(12, Utils.operation(3, Utils.MULTIPLE, 4));
        // -7 ÷ 2 truncates toward zero to -3; division by 0 and an unknown operator both give 0.
        assertEquals(-3, Utils.operation(-7, Utils.DIVISION, 2));
        assertEquals(0, Utils.operation(7, Utils.DIVISION, 0));
        assertEquals(0, Utils.operation(7, "%", 2));

        // Pads 0 to 9 to two digits; 10 and negative values are returned as they are.
        assertEquals("05", Utils.lessThanTen(5));
        assertEquals("00", Utils.lessThanTen(0));
        assertEquals("10", Utils.lessThanTen(10));
        assertEquals("-3", Utils.lessThanTen(-3));

        assertEquals(R.id.btn_operator_4, Utils.IdOperator(Utils.DIVISION));
        assertEquals(R.id.btn_parenthesis_2, Utils.IdOperator(")"));
        // A token with no key maps to id 0.
        assertEquals(0, Utils.IdOperator("="));

        assertEquals(R.drawable.gradient_red_blue, Utils.backgroundLevels(1));
        assertEquals(R.drawable.gradient_yellow, Utils.backgroundLevels(10));
        assertEquals(R.drawable.gradient_gray, Utils.backgroundLevels(11));
        // Levels 1 and 10 each have their own drawable; values outside that range fall back to
        // gray.
        assertEquals(R.drawable.gradient_gray, Utils.backgroundLevels(0));
    }

    /**
     * A puzzle a player can solve on the keypad: at most 10 numbers, each token valid where it
     * stands, the tokens worth the target, and no operand repeating an earlier one but the
     * divisor drawn for a division (checked where no group shifts the operands' places).
     */
    private static List<String> checkPuzzle(List<String> tokens, int target) {
        // Replays the tokens and returns the non-number tokens in order, for comparison with the
        // TrainingData set.
        CurrentOperation operation = new CurrentOperation();
        List<String> operators = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        int result = 0;
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            assertTrue(tokens + " at " + i, operation.isValid(token));
            result = operation.calculateOperation(token);
            if (!operation.isNumber(token)) {
                operators.add(token);
                continue;
            }
            // The repeat check is skipped for any puzzle containing "(" and for the operand just
            // after ÷.
            if (!tokens.contains("(") && (i == 0 || !tokens.get(i - 1).equals(Utils.DIVISION)))
                assertFalse(tokens + " repeats " + token, numbers.contains(token));
            numbers.add(token);
        }
        assertTrue(tokens.toString(), numbers.size() <= 10);
        assertEquals(tokens.toString(), target, result);
        return operators;
    }

    @Test
    public void everySetBuildsAPuzzleAPlayerCanEnterAndOutOfRangeIsEmpty() {
        for (int level = 1; level <= Utils.MaxLevels; level++) {
            for (int set = 1; set <= 9; set++) {
                // The second argument is (set - 1) × 6; for example, set 3 gives 12.
                Generate generate = new Generate(level, (set - 1) * 6);
                List<String> tokens = generate.trainingLevels();
                assertEquals(TrainingData.getOperatorsChallenge(level, set), checkPuzzle(tokens, generate.getTotalResult()));
            }
        }
        for (int level = 1; level <= 3; level++) {
            Set<List<String>> sets = new HashSet<>();
            for (int set = 1; set <= 8; set++)
                sets.add(TrainingData.getOperators(level, set));
            Set<List<String>> seen = new HashSet<>();
            // 150 random draws per level must together produce exactly the eight defined sets: a
            // set never drawn or an extra one fails.
            for (int draw = 0; draw < 150; draw++) {
                Training training = new Training(level);
                List<String> tokens = training.trainingLevels();
                seen.add(checkPuzzle(tokens, training.getTotalResult()));
            }
            assertEquals(sets, seen);
        }
        // Challenge sets exist only for levels 1 to 10 and sets 1 to 9, and training sets only for
        // levels 1 to 3 and sets 1 to 8.
        assertTrue(TrainingData.getOperatorsChallenge(0, 1).isEmpty());
        assertTrue(TrainingData.getOperatorsChallenge(11, 1).isEmpty());
        assertTrue(TrainingData.getOperatorsChallenge(1, 10).isEmpty());
        assertTrue(TrainingData.getOperators(4, 1).isEmpty());
        assertTrue(TrainingData.getOperators(1, 0).isEmpty());
        assertTrue(TrainingData.getOperators(1, 9).isEmpty());
        // A non-empty in-range set keeps the emptiness checks above from passing vacuously.
        assertNotEquals(TrainingData.getOperatorsChallenge(1, 1), Arrays.asList());
    }
}
