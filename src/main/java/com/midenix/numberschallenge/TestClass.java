/*
 * Builds a random arithmetic challenge as a token list: operators come from TrainingData for a
 * level, and random numbers from 2 to 21 fill the slots between them. Each token is printed and
 * fed in order to a shared CurrentOperation, whose last return becomes the answer appended after
 * "=". Division operands are drawn in pairs so that the divisor always divides the dividend.
 */
package com.midenix.numberschallenge;

import com.midenix.numberschallenge.classes.CurrentOperation;
import com.midenix.numberschallenge.database.TrainingData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

public class TestClass {

    /**
     * main must create this before trainingLevels runs, since trainingLevels calls it without a
     * null check.
     */
    private static CurrentOperation currentOperation;
    private static ArrayList<String> listOperators;

    public static void main(String[] args) {
        currentOperation = new CurrentOperation();

        trainingLevels(7);

    }

    protected static ArrayList<String> trainingLevels(int trainingLevelIndex) {
        SecureRandom random = new SecureRandom();
        ArrayList<String> nums = new ArrayList<>();
        listOperators = TrainingData.getOperatorsChallenge(trainingLevelIndex, 9);
        if (listOperators.isEmpty())
            return null;
        // Assumes each "(" has one matching ")"; a pair adds two tokens but no number. For
        // example, "+ ( × )" gives 4*2+1-2 = 7 tokens, three of them numbers.
        int sizeNums = listOperators.size() * 2 + 1;
        int numParentheses = Collections.frequency(listOperators, "(");
        int firstParenthesis = -1;
        if (numParentheses > 0) {
            sizeNums -= 2 * numParentheses;
            firstParenthesis = listOperators.indexOf("(");
        }
        int operatorIndex = 0;
        // Pending divisor after a dividend was added; -2 marks that the divisor was just added
        int divisor = 0;
        boolean operatorNext = false;
        boolean redraw;
        int num;
        int result = 0;
        for (int i = 0; i < sizeNums; i++) {
            // A list starting with "(" emits it first, then clears the flag so this happens only
            // once.
            if (operatorNext || firstParenthesis == 0) {
                if (firstParenthesis == 0)
                    firstParenthesis = -1;

                // Two operators sit side by side when the next one is "(" or the current one is
                // ")", as in "+ (" or ") ×".
                operatorNext = operatorIndex + 1 < listOperators.size() && (listOperators.get(operatorIndex + 1).equals("(") || listOperators.get(operatorIndex).equals(")"));
                nums.add(listOperators.get(operatorIndex++));
            } else {
                operatorNext = true;
                int candidate = random.nextInt(20) + 2;
                do {
                    redraw = false;
                    for (int j = 0; j < i; j += 2) {
                        if (!isNumber(nums.get(j)))
                            continue;
                        num = Integer.parseInt(nums.get(j));
                        // Earlier numbers are not reused, except while a chosen divisor is waiting
                        // to be placed.
                        if (candidate == num && divisor == 0) {
                            redraw = true;
                            break;
                        }
                    }
                    if (!redraw) {
                        if (divisor != 0 || operatorIndex >= listOperators.size() || !listOperators.get(operatorIndex).equals("÷")) {
                            if (divisor != 0) {
                                nums.add(String.valueOf(divisor));
                                divisor = -2;
                            }
                            break;
                        }

                        // Divisors exclude 1 and the number itself, so at least two are needed: 12
                        // gives [2, 3, 4, 6], while 4, 9 and primes are redrawn.
                        int divisorsSize = getDivisors(candidate).size();
                        if (divisorsSize > 1) {
                            nums.add(String.valueOf(candidate));
                            divisor = getDivisors(candidate).get(random.nextInt(divisorsSize));
                        }
                        else {
                            candidate = random.nextInt(20) + 2;
                            redraw = true;
                        }
                    } else {
                        candidate = random.nextInt(20) + 2;
                    }
                } while (redraw);

                // A dividend was already added above, so the candidate is dropped; -2 resets to 0
                // once the divisor is placed.
                if (divisor == 0)
                    nums.add(String.valueOf(candidate));
                else if (divisor == -2)
                    divisor = 0;
            }
            System.out.print(" " + nums.get(i));
            // The result is whatever the last call returns, which is the final number or ")"
            // token.
            result = currentOperation.calculateOperation(nums.get(i));
        }
        nums.add("=");
        nums.add(String.valueOf(result));
        System.out.print(" = " + nums.get(nums.size() - 1));
        return nums;
    }

    private static boolean isNumber(String s) {
        boolean b = true;
        switch (s) {
            case "+":
            case "*":
            case "-":
            case "/":
            case "×":
            case "÷":
            case "(":
            case ")":
                b = false;
                break;
        }
        return b;

    }

    private static ArrayList<Integer> getDivisors(int num) {
        ArrayList<Integer> list = new ArrayList<>();
        // Only checks up to num/2, since no proper divisor can be larger.
        for (int i = 2; i <= num / 2; i++) {
            if (num % i == 0)
                list.add(i);
        }
        return list;
    }

}
