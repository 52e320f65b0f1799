/*
 * Builds a random arithmetic exercise as a list of tokens: numbers from 2 to 21 interleaved with
 * the operators and parentheses that TrainingData supplies for the level and for a pick from 1 to
 * 8 made at construction. trainingLevels walks the operator list with index k while j counts
 * emitted tokens, alternating number and operator slots and skipping a number slot where a
 * parenthesis must come next. Each token is also passed to the inherited calculateOperation. The
 * last value it returns is kept in totalResult, so getTotalResult means something only after
 * trainingLevels has run.
 */
package com.midenix.numberschallenge.classes;

import com.midenix.numberschallenge.database.TrainingData;

import static com.midenix.numberschallenge.classes.Utils.DIVISION;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

public class Training extends CurrentOperation {
    private int totalResult;
    private int level;
    private int numberChosen;

    public Training(int level) {
        SecureRandom random = new SecureRandom();
        this.level = level;

        // nextInt(8) yields 0 to 7, so numberChosen runs from 1 to 8.
        numberChosen = random.nextInt(8)+1;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public ArrayList<String> trainingLevels(){
        SecureRandom random = new SecureRandom();
        ArrayList<String> trainingOperations = new ArrayList<>();
        ArrayList<String> operations = TrainingData.getOperators(level, numberChosen);

        // With no operators there is nothing to build, and null is returned rather than an empty
        // list.
        if (operations.isEmpty()) {
            return null;
        } else {
            // n operators need n+1 numbers, so 2n+1 slots. Each parenthesis pair is in operations
            // but takes no number, so two slots per '(' are removed. Example: [(, +, ), ×] gives 9
            // - 2 = 7 tokens: ( a + b ) × c.
            int maxIterations = (2 * operations.size()) + 1;
            int firstParenthesis = (Collections.frequency(operations, "(") > 0)? operations.indexOf("(") : -1;

            if (firstParenthesis >= 0) {
                maxIterations -= (2 * Collections.frequency(operations, "(")); // No se imprimiran parentesis.
            }

            boolean operatorNext = false;
            for (int j = 0, k = 0, divisor = 0; j < maxIterations; j++) {
                // A list that opens with '(' has firstParenthesis 0, so the first slot goes to the
                // else branch and emits the parenthesis instead of a number.
                if (!operatorNext && firstParenthesis != 0) {
                    int number = random.nextInt(20) + 2;

                    boolean redraw;
                    // The first number too, when the set starts with a division.
                    if (j > 0 || operations.get(k).equals(DIVISION)) {
                        // Redraws until a number passes. It must not equal a number already at an
                        // even position, unless a divisor is pending. If the next operator is a
                        // division, it needs at least two divisors, and then it and one random
                        // divisor are fixed. Example: 12 has divisors 2, 3, 4 and 6, so 12 ÷ 4 can
                        // result; 9 has only 3 and a prime has none, so both are redrawn. The
                        // continue jumps to the while test, where redraw is true.
                        do {
                            redraw = false;
                            // Scans positions 0, 2, 4 and so on; isNumber skips operators or
                            // parentheses that land there once a parenthesis shifts the layout.
                            for (int i = 0; i < j; i += 2) {
                                if (isNumber(trainingOperations.get(i)) && number == Integer.parseInt(trainingOperations.get(i)) && divisor == 0) { // Evitar numeros iguales.
                                    redraw = true;
                                    break;
                                }
                            }
                            if (redraw) {
                                number = random.nextInt(20) + 2;
                            } else {
                                if (k < operations.size() && operations.get(k).equals(DIVISION)) { // Si se va a utilizar el divisor.
                                    int divisorsSize = getDivisors(number).size();
                                    if (divisorsSize > 1) { // Evitar numeros con menos de dos divisores.
                                        trainingOperations.add(String.valueOf(number)); // Numero a dividir.
                                        divisor = getDivisors(number).get(random.nextInt(divisorsSize)); // Numero que sera el divisor.
                                    } else { // Pocos divisores: se elige otro numero.
                                        number = random.nextInt(20) + 2;
                                        redraw = true;
                                        continue;
                                    }
                                } else if (divisor != 0) { // Si ya se utilizo en divisor.
                                    number = divisor; // Agregar el divisor.
                                    divisor = 0;
                                }
                            }
                        } while (redraw);
                    }

                    // A dividend was already added inside the loop, so it is not added twice. A
                    // plain number, or an emitted divisor, arrives here with divisor reset to 0.
                    if (divisor == 0) {
                        trainingOperations.add(String.valueOf(number)); // Agregar al numero.
                    }

                    operatorNext = true;
                } else {
                    // The leading parenthesis is used once; -1 lets every later number slot draw
                    // numbers normally.
                    if (firstParenthesis == 0) firstParenthesis = -1;

                    // Si sigue un parentesis, el siguiente elemento no es un numero.
                    operatorNext = (k+1) < operations.size() && (operations.get(k+1).equals("(") || operations.get(k).equals(")"));

                    trainingOperations.add(operations.get(k)); // Agregar al operando.
                    k++;
                }
                // Each token is printed and fed to calculateOperation as soon as it is built, and
                // totalResult keeps the value from the last call.
                System.out.print(" " + trainingOperations.get(j)); // Imprimir lista
                totalResult = calculateOperation(trainingOperations.get(j));
            }
            System.out.print(" = " + totalResult); // Imprimir resultados.
        }
        return trainingOperations;
    }

    /**
     * Collects divisors from 2 to number/2, leaving out 1 and the number itself; 12 gives [2, 3,
     * 4, 6] and a prime gives an empty list.
     */
    private ArrayList<Integer> getDivisors(int number){
        ArrayList<Integer> divisors = new ArrayList<>();

        for (int i = 2; i <= number/2; i++) {
            if (number%i == 0) {
                divisors.add(i);
            }
        }

        return divisors;
    }
}
