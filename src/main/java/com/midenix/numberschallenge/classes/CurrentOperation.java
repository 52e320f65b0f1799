/*
 * Evaluates an integer arithmetic expression one token at a time, applying × and ÷ before + and -,
 * with one group in parentheses that cannot be nested. isValid decides from the previous token
 * whether a new token may follow, and calculateOperation stores the token in tabOperation, updates
 * the running state and returns the value so far. Inside a group the same steps write
 * resultParenths instead of result, and ")" folds the group back into the outer sum or product.
 * _Init resets everything so one object can evaluate a new expression.
 */
package com.midenix.numberschallenge.classes;

public class CurrentOperation {
    /**
     * The + or - written before the group, recorded only outside parentheses and used at ")" to
     * join the group to the outer sum.
     */
    private String beforeLastOperatorParenths;
    private int indexOperation ;
    private boolean isParenths ;
    private String lastOperator ;
    /**
     * Sum built before the current product term; 0 is read as no pending sum, so the term alone
     * becomes the result.
     */
    private int lastResult ;
    private String lastOperatorParenths ;
    private int lastResultParenths ;
    private int result ;
    private int resultParenths ;
    /**
     * The + or - that joins lastResult to the product term in tempResult.
     */
    private String lastOperatorResult ;
    /**
     * Product term being built by × and ÷; a "-" as the very first token sets it to -1 to mark a
     * leading minus.
     */
    private int tempResult ;
    private int tempResultParenths ;
    /**
     * Tokens in order, at most 200, read back to find the operator written before each number.
     */
    private String[] tabOperation;


    public CurrentOperation(){
        _Init();
    }

    /**
     * For 2 + 3 × 4: "2" sets result 2; "+" moves it into lastResult; "3" sets result to
     * Utils.operation(2, "+", 3); "×" puts result back to 2 and seeds tempResult with 3; "4" makes
     * tempResult Utils.operation(3, "×", 4) and result Utils.operation(2, "+", tempResult).
     */
    public int calculateOperation(String token) {
        tabOperation[indexOperation] = token;
        switch (token) {
            case "+"://0
                // Freezes the sum so far, of the group or of the outer expression, as the left
                // side of the next + or -.
                if(!isParenths)
                    lastResult = result;
                else
                    lastResult = resultParenths;
                lastOperatorResult = "+";
                lastOperator = "+";
                tempResult = 0 ;
                if(!isParenths)
                    beforeLastOperatorParenths = "+";

                break;
            case "-"://1
                if(!isParenths)
                    lastResult = result;
                else
                    lastResult = resultParenths;
                lastOperatorResult = "-";
                lastOperator = "-";
                // "-" elsewhere starts a fresh term at 0, since the -1 marker only means a leading
                // minus.
                if(indexOperation==0)
                    tempResult = -1 ;
                else
                    tempResult = 0 ;

                if(!isParenths)
                    beforeLastOperatorParenths = "-";
                break;
            case "×"://2
                if(isParenths )
                    resultParenths = lastResult ;
                else {
                    // A number after + or - had already been added into result, but it belongs to
                    // this product, so result rolls back to lastResult; with no pending sum the
                    // whole result becomes the term, so 2 × 3 × 4 gives tempResult 6 at the second
                    // ×.
                    if (lastResult != 0)
                        result = lastResult;
                    else
                        tempResult = result;
                }
                // Needs a previous token, which isValid ensures by rejecting × as the first token;
                // after ")" the previous token is not a number, so the group value left in
                // tempResult is kept.
                if(tempResult == 0 && (isNumber(tabOperation[indexOperation-1])))
                    tempResult = Integer.parseInt(tabOperation[indexOperation-1]);


                lastOperator = "×";


                break;
            case "÷"://3
                if(isParenths )
                    resultParenths = lastResult ;
                else {
                    if (lastResult != 0)
                        result = lastResult;
                    else
                        tempResult = result;
                }
                lastOperator = "÷";
                // Seeds the quotient with the previous number when no partial product exists yet.
                if(tempResult==0 && (isNumber(tabOperation[indexOperation-1])))
                    tempResult = Integer.parseInt(tabOperation[indexOperation-1]);

                break;
            case "(": //4
                // Saves the outer state for ")" and clears lastResult and tempResult so the group
                // starts its own sum and product.
                lastResultParenths = lastResult ;
                tempResultParenths = tempResult ;
                lastOperatorParenths = lastOperator ;
                lastOperator = "(";
                lastResult = 0 ;
                tempResult = 0 ;
                isParenths = true;
                break;

            case ")"://5
                int res1 = 0 ;
                // After × or ÷ the group always joins the running product, even one worth 0 or -1.
                boolean afterProduct = lastOperatorParenths.equals("×") || lastOperatorParenths.equals("÷");
                // For - ( 2 + 3 ) the leading "-" left -1, so the group's 5 becomes res1 -5; for 1
                // + ( 2 + 3 ) res1 is 5 and result becomes Utils.operation(1, "+", 5).
                if(tempResultParenths==0 && !afterProduct)
                    res1 = resultParenths;
                else
                    if(tempResultParenths ==-1 && !afterProduct)
                        res1 = resultParenths * (-1) ;
                    else
                        res1 = Utils.operation(tempResultParenths,lastOperatorParenths,resultParenths);
                if (lastResultParenths != 0)
                    result = Utils.operation(lastResultParenths,beforeLastOperatorParenths,res1);
                else
                    result = res1 ;
                isParenths = false;
                // Restores the outer sum; otherwise tempResult takes the group value, so in 1 + (
                // 2 + 3 ) × 2 the × multiplies 5 rather than the 3 before ")".
                lastResult = lastResultParenths ;
                // After a group following × or ÷, the group's product becomes the running product.
                if(afterProduct)
                    tempResult = res1 ;
                else
                    tempResult = resultParenths;
                lastOperatorResult = beforeLastOperatorParenths;

                // Clears the saved group state so a later group starts from zero.
                lastResultParenths = 0 ;
                tempResultParenths = 0 ;

                lastOperatorParenths = "";
                beforeLastOperatorParenths = "";
                break;

            default:

                // Any other token is parsed as a number; the first token becomes result directly.
                if(indexOperation==0)
                    result = Integer.parseInt(token);
                else
                    if(!isParenths) {
                        // After + or -, the number completes the sum with lastResult and the
                        // operator stored just before it.
                        if (lastOperator.equals("+") || lastOperator.equals("-")) {
                            result = Utils.operation(lastResult, tabOperation[indexOperation - 1], Integer.parseInt(token));
                        }
                        else {
                            // After × or ÷, the number extends the product term and the sum is
                            // rebuilt from lastResult and that term.
                            tempResult = Utils.operation(tempResult, tabOperation[indexOperation - 1], Integer.parseInt(token));
                            if (lastResult != 0)
                                result = Utils.operation(lastResult, lastOperatorResult, tempResult);
                            else
                                result = tempResult;
                        }
                    }
                    else {
                        // The first number inside a group becomes its value.
                        if (lastOperator.equals("("))
                            resultParenths = Integer.parseInt(token);
                        else {
                            if (lastOperator.equals("+") || lastOperator.equals("-")) {
                                resultParenths = Utils.operation(lastResult, tabOperation[indexOperation - 1], Integer.parseInt(token));
                            } else {
                                tempResult = Utils.operation(tempResult, tabOperation[indexOperation - 1], Integer.parseInt(token));
                                if (lastResult != 0)
                                    resultParenths = Utils.operation(lastResult, lastOperatorResult, tempResult);
                                else
                                    resultParenths = tempResult;
                            }
                        }

                    }
        }
        // The index moves on for every token, so callers check isValid before calling.
        indexOperation++ ;

        // Inside an open group result is untouched, so this returns the outer value until ")"
        // arrives.
        return result ;
    }


    public boolean isValid(String token) {
        // An expression may only open with a number, a leading minus or a group.
        if(indexOperation == 0){
            if(isNumber(token) || token.equals("-") || token.equals("("))
                return true ;
            else
                return false;
        }
        else{
            if(indexOperation!=0 )
            {
                String lastOperationChar = tabOperation[indexOperation-1];

                switch(token) {
                    case "+"://0
                        // Each operator must follow a number or ")", so two operators never touch
                        // and none directly follows "(".
                        if(!(isOperator(lastOperationChar))&& isParenths(lastOperationChar)!=0)
                            return true ;
                        else
                            return false;
                    case "-"://1
                        if(!(isOperator(lastOperationChar))&& isParenths(lastOperationChar)!=0)
                            return true ;
                        else
                            return false;
                    case "×"://2
                        if(!(isOperator(lastOperationChar))&& isParenths(lastOperationChar)!=0)
                            return true ;
                        else
                            return false;
                    case "÷"://3
                        if(!(isOperator(lastOperationChar))&& isParenths(lastOperationChar)!=0)
                            return true ;
                        else
                            return false;
                    case "(": //4
                        // "(" is allowed only after an operator and only while no group is open,
                        // which keeps groups unnested.
                        if(!(isNumber(lastOperationChar))&& isParenths(lastOperationChar)!=1 && !(isParenths) )
                            return true ;
                        else
                            return false;

                    case ")"://5
                        // ")" closes an open group and must follow a number, so an empty group is
                        // refused.
                        if(!(isOperator(lastOperationChar))&& isParenths(lastOperationChar)!=0 && (isParenths) )
                            return true ;
                        else
                            return false;




                    default:

                        // A number must follow an operator or "(", so two numbers never sit side
                        // by side.
                        if(!(isNumber(lastOperationChar))&& isParenths(lastOperationChar)!=1 )
                            return true ;
                        else
                            return false;
                }
            }

        }
        return true;
    }

    /**
     * Returns false for the operator and parenthesis symbols, both ASCII * and / and the × and ÷
     * signs, and true for every other string; calculateOperation later parses such a token with
     * Integer.parseInt.
     */
    public boolean isNumber(String token) {
        switch (token) {
            case "*":
            case "/":
            case "+":
            case "-":
                return false;


            case "(":
                return false;


            case ")":
                return false;

            case "×":
                return false;


            case "÷":
                return false;
        }
        return true;
    }

    /**
     * Only the four signs used in expressions; ASCII * and / are not counted.
     */
    private boolean isOperator(String lastOperationChar) {
        switch(lastOperationChar) {
            case "+"://0
                return true;

            case "-"://1
                return true;


            case "×"://2
                return true;


            case "÷"://3
                return true;

        }
        return false;
    }

    /**
     * @return 0 for "(", 1 for ")", -1 otherwise
     */
    public int isParenths(String lastOperationChar) {
        switch(lastOperationChar) {
            case "+"://0
                return -1;

            case "-"://1
                return -1;


            case "×"://2
                return -1;


            case "÷"://3
                return -1;

            case "(": //4
                return 0;

            case ")": //5
                return 1;
        }
        return -1;
    }

    /**
     * Resets every field and allocates a fresh 200-slot token array; the constructor calls it, and
     * calling it again starts a new expression.
     */
    public void _Init()
    {
        beforeLastOperatorParenths = "";
        indexOperation = 0;
        isParenths  = false;
        lastOperator = "";
        lastResult = 0;
        lastOperatorParenths = "";
        lastResultParenths = 0;
        result = 0;
        resultParenths = 0;
        lastOperatorResult  = "";
        tempResult = 0;
        tempResultParenths = 0;
        tabOperation = new String[200];

    }
}
