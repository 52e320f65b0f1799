/*
 * Builds a random training expression from the operator list TrainingData gives for a level and
 * number group, and evaluates it with the inherited CurrentOperation as each token is added.
 * trainingLevels alternates drawn numbers with list entries, avoids repeating an earlier number,
 * and pairs each ÷ with a dividend and one of its divisors so the division comes out whole. The
 * final value stays in totalResult, which getTotalResult reads once trainingLevels has run.
 */
package com.midenix.numberschallenge.classes;

import com.midenix.numberschallenge.database.TrainingData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

public class Generate extends CurrentOperation
{
    private int totalResult ;
    private int level ;
    private int numberChosen ;

    public Generate(int level, int keyNumber)
    {
        this.level = level;
        // For example, keyNumber 13 gives numberChosen 3.
        numberChosen = (keyNumber/6)+1;
    }

    public int getTotalResult() {
      return totalResult;
    }

    protected ArrayList<String> trainingLevels()
    {


    SecureRandom random = new SecureRandom();
    ArrayList<String> resultOperation = new ArrayList<>();

    ArrayList<String> operations = TrainingData.getOperatorsChallenge(level, numberChosen);

        if(operations.isEmpty())
            return null;

        // Each list entry adds an operator and a number to the first number, and each "(" entry
        // takes two away; three entries with no "(" give 7 tokens.
        int tokenCount = 1 ;
        tokenCount += (operations.size() *2) ;

        int numParentheses = Collections.frequency(operations,"(");
        int firstParenthesis;
        if(numParentheses>0) {
            tokenCount -= (numParentheses * 2);
            // A "(" at position 0 makes the expression open with that entry instead of a number.
            firstParenthesis = operations.indexOf("(");
        } else {
            firstParenthesis = -1;
        }

        int operatorNext = 0 ; // 1 when the next item is an operator
        int operatorIndex = 0 ; // index in operations
        // 0: no pending division, -2: divisor just added, otherwise the divisor to add next
        int divisor = 0 ;
        for(int i = 0; i < tokenCount; i++) {
            // new number
            if((operatorNext == 0 && firstParenthesis != 0)) {
                // Numbers are drawn from 2 to 21.
                int num = random.nextInt(20)+2;

                    // selection number is equal to the last number
                    boolean redraw = true;
                    while (redraw){
                        redraw = false;
                        // Earlier numbers sit at even positions; the isNumber check skips any
                        // operator or parenthesis found there.
                        for (int t =0 ;t< i;t +=2) {
                            if (isNumber(resultOperation.get(t)) && num==Integer.parseInt(resultOperation.get(t)) && divisor == 0) {
                                redraw = true;
                                break;
                            }
                        }
                        if (redraw) num = random.nextInt(20)+2;
                        else if(divisor == 0 && operatorIndex < operations.size() && operations.get(operatorIndex).equals("÷")) {
                           int divisorsSize = getDivisors(num).size();
                            if (divisorsSize>1){
                                resultOperation.add(String.valueOf(num));
                                divisor = getDivisors(num).get(random.nextInt(divisorsSize));
                            }else  {
                                redraw = true;
                                num = random.nextInt(20)+2;
                            }
                        }
                        else if(divisor != 0) {
                            resultOperation.add(String.valueOf(divisor));
                            divisor = -2;
                        }

                    }

                    if (divisor == 0) resultOperation.add(String.valueOf(num));
                    else if (divisor == -2) divisor = 0;
                    operatorNext = 1 ;
                }
            else {
                if (firstParenthesis == 0)
                    firstParenthesis = -1;
                operatorNext = 0 ;
                // After an entry, another follows directly when the next one is "(" or this one is
                // ")", as in "+ (" or ") ×".
                if(operatorIndex + 1 < operations.size() && (operations.get(operatorIndex+1).equals("(") || operations.get(operatorIndex).equals(")")))
                    operatorNext = 1 ;
                resultOperation.add(operations.get(operatorIndex));
                operatorIndex++ ;
            }

            System.out.print(" " + resultOperation.get(i));
            // Tokens go straight into calculateOperation without isValid, so totalResult holds the
            // value of the tokens so far.
            totalResult = calculateOperation(resultOperation.get(i));

        }


        System.out.print(" = " + totalResult);

        return resultOperation;
    }

    /**
     * Tests 2 up to num/2, so 1 and num itself are left out and a prime gives an empty list; 12
     * gives 2, 3, 4 and 6.
     */
    private ArrayList<Integer> getDivisors(int num) {
        ArrayList<Integer> divisors = new ArrayList<>();
        for (int i = 2; i <= num / 2; i++) {
            if (num % i == 0)
                divisors.add(i);
        }
        return divisors;

    }


}
