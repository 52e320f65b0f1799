/*
 * Holds shared game constants and stateless helpers. The string keys name entries in the
 * SharedPreferences file and Intent extras. The operator symbols are the tokens that operation()
 * evaluates and IdOperator() maps to operator buttons, and the R_ fields tie those tokens and the
 * number positions to view ids. storeNumber links preference state, the generator and the
 * database: it rebases the stored key number to the current level, builds an operation list, then
 * saves the number row first and each operation with that row's id. The remaining methods format
 * text, check connectivity, adjust layouts and animate list items.
 */
package com.midenix.numberschallenge.classes;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;

import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Operation;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    /** Constantes del juego **/

    public static final String PREFERENCES = "NumberPreferences";
    /**
     * Keys of values kept inside the PREFERENCES file.
     */
    public static final String IS_FINISHED = "IsFinished";
    public static final String IS_DATA_LOADED = "IsDataLoaded";
    public static final String LEVEL = "Level";
    public static final String KEY_NUMBER = "KeyNumber";
    public static final String POINTS = "Points";
    /**
     * Key numbers per level; storeNumber subtracts this amount once for every level below the
     * current one.
     */
    public static final int MaxNumbersOfLevel = 30;
    public static final int MaxLevels = 10;
    public static final int POINTS_CHALLENGE = 3;
    public static final int ATTEMPTS_CHALLENGE = 10;
    public static final String LEVELS_POINTS = "LevelsPoints";
    public static final String CURRENT_POINTS = "CurrentPoints";
    public static final String MAX_LEVEL = "maxLevel";
    public static final String CURRENT_LEVEL_POINTS = "currentLevelPoint";
    public static final String CURRENT_TENTATIVES = "CurrentTentatives";

    /**
     * Names of Intent extras, separate from the preference keys above.
     */
    public static final String EXTRA_KEY_NUMBER = "keyNumber";
    public static final String EXTRA_LEVEL = "level";
    public static final String EXTRA_MAX_NUMBERS_LEVEL = "maxNumbersOfLevel";
    public static final String EXTRA_PLAY_CURRENT = "playCurrent";

    /** Simbolos operacionales **/

    public static final String PLUS = "+";
    public static final String LESS = "-";
    public static final String MULTIPLE = "\u00D7";
    public static final String DIVISION = "\u00F7";
    public static final String PARENTHESES1 = "(";
    public static final String PARENTHESES2 = ")";

    /** R de los simbolos operacionales **/

    private static final int R_PLUS = R.id.btn_operator_1;
    private static final int R_LESS = R.id.btn_operator_2;
    private static final int R_MULTIPLE = R.id.btn_operator_3;
    private static final int R_DIVISION = R.id.btn_operator_4;
    private static final int R_PARENTHESES1 = R.id.btn_parenthesis_1;
    private static final int R_PARENTHESES2 = R.id.btn_parenthesis_2;

    /** Numeros de las cifras en R **/

    public static final int R_NUMBER1 = R.id.btn_number_1;
    public static final int R_NUMBER2 = R.id.btn_number_2;
    public static final int R_NUMBER3 = R.id.btn_number_3;
    public static final int R_NUMBER4 = R.id.btn_number_4;
    public static final int R_NUMBER5 = R.id.btn_number_5;
    public static final int R_NUMBER6 = R.id.btn_number_6;
    public static final int R_NUMBER7 = R.id.btn_number_7;
    public static final int R_NUMBER8 = R.id.btn_number_8;
    public static final int R_NUMBER9 = R.id.btn_number_9;
    public static final int R_NUMBER10 = R.id.btn_number_10;
    public static final int R_NUMBER11 = R.id.btn_number_11;
    public static final int R_NUMBER12 = R.id.btn_number_12;

    /** Codigo publicidad **/

    public static final String CODE_ADS = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /** Metodos **/

    public static String lessThanTen(int value) {
        // Con 0 a la izquierda (Ej. 5 --> 05)
        if (value <10 && value >= 0) return "0" + value;
        // Sin 0 a la izquierda (Ej. 10 --> 10)
        else return "" + value;
    }

    /**
     * Evaluates one binary step in int arithmetic. Division truncates toward zero (7 ÷ 2 gives 3,
     * -7 ÷ 2 gives -3), overflow wraps, and a zero divisor or an unknown operator yields 0 instead
     * of an exception. The switch needs an exact string match with the symbol constants.
     */
    public static int operation(int x, String operator, int y) {
        switch (operator) {
            case PLUS:
                return x + y;
            case LESS:
                return x - y;
            case MULTIPLE:
                return x * y;
            case DIVISION:
                if (y == 0) return 0;
                return x / y;
            default:
                return 0;
        }
    }

    public static void storeNumber(Context context, int number) {
        SharedPreferences preferences = context.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE);
        // Both values fall back to 1 when nothing is stored, so with no saved state keyNumber
        // comes out as 1.
        int currentLevel = preferences.getInt(Utils.LEVEL, 1);
        int keyNumberAux = preferences.getInt(Utils.KEY_NUMBER, 1);
        // Turns the absolute key number into a position within the level. Example: level 3 with
        // KEY_NUMBER 65 gives 65 - 30 × 2 = 5.
        int keyNumber = keyNumberAux - (Utils.MaxNumbersOfLevel * (currentLevel - 1)); // Asigna numeros clave sin el exceso por el nivel actual.

        Generate generate = new Generate(number, keyNumber);
        ArrayList<String> tabStringOperation = generate.trainingLevels();

        // The generator's total is stored beside the given number. The insert must come before the
        // operations, because its returned id is what links each operation row to this number.
        com.midenix.numberschallenge.models.Number number1 = new com.midenix.numberschallenge.models.Number(generate.getTotalResult(), number);

        NumberDAO numberDAO = new NumberDAO();
        long idNumber = numberDAO.storeNumber(context, number1);

        // One Operation row per token, in list order, each with the same parent id.
        for (String operation : tabStringOperation) {
            Operation operation1 = new Operation(operation, idNumber);
            OperationDAO operationDAO = new OperationDAO();
            operationDAO.storeOperations(context, operation1);
        }
    }

    /**
     * Maps an operator or parenthesis token to its button id; any other string gives 0, which is
     * never a valid resource id.
     */
    public static int IdOperator(String operator) {
        switch (operator) {
            case Utils.PLUS:
                return Utils.R_PLUS;
            case Utils.LESS:
                return Utils.R_LESS;
            case Utils.MULTIPLE:
                return Utils.R_MULTIPLE;
            case Utils.DIVISION:
                return Utils.R_DIVISION;
            case Utils.PARENTHESES1:
                return Utils.R_PARENTHESES1;
            case Utils.PARENTHESES2:
                return Utils.R_PARENTHESES2;
            default:
                return 0;
        }
    }

    /**
     * Returns true whenever the system reports an active network, without checking that network's
     * connection state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * guidePercent is a fraction of the parent, from 0 to 1; writing the params back through
     * setLayoutParams requests a new layout so the move takes effect.
     */
    public static void changeGuidelinePercent(Guideline guideline, float guidelinePercent) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        layoutParams.guidePercent = guidelinePercent;
        guideline.setLayoutParams(layoutParams);
    }

    /**
     * Sorts characters by UTF-16 value, so "cab" becomes "abc" and uppercase letters come before
     * lowercase ones.
     */
    public static String sortString(String string) {
        char[] stringSort = string.toCharArray();
        Arrays.sort(stringSort);
        return new String(stringSort);
    }

    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Only this vertical move is played: the item starts 200 px below its place when goesDown
        // is true, or 200 px above otherwise, and slides to 0 in 300 ms.
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(holder.itemView,"translationY",goesDown == true ? 200 : -200, 0);
        animatorTranslateY.setDuration(300);

        final ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(holder.itemView,"translationX", -50, 50, -30, 30, -20, 20, -5, 5, 0);
        animatorTranslateX.setDuration(300);

        animatorSet.playTogether(animatorTranslateY);
        animatorSet.start();
    }

    /**
     * Returns a new builder holding only letters and digits and leaves the input unchanged; "a-b
     * 1!" gives "ab1". Non-ASCII letters and digits also pass Character.isLetterOrDigit.
     */
    public static StringBuilder stringToLettersOrDigits(StringBuilder text) {
        char[] stringArray = text.toString().toCharArray();
        StringBuilder newWord = new StringBuilder();
        for (char character : stringArray) {
            if (Character.isLetterOrDigit(character))
                newWord.append(character);
        }
        return newWord;
    }

    public static int backgroundLevels(int level) {
        /** Asigna el fondo de acuerdo al nivel **/
        int resLevelBackground;
        // Levels 1 to 10 each get their own gradient; any other value, including 0 or a negative
        // level, falls back to the gray gradient.
        switch (level) {
            case 1:
                resLevelBackground = R.drawable.gradient_red_blue;
                break;
            case 2:
                resLevelBackground = R.drawable.gradient_purple;
                break;
            case 3:
                resLevelBackground = R.drawable.gradient_blue_yellow;
                break;
            case 4:
                resLevelBackground = R.drawable.gradient_orange;
                break;
            case 5:
                resLevelBackground = R.drawable.gradient_orange_blue_red;
                break;
            case 6:
                resLevelBackground = R.drawable.gradient_pink;
                break;
            case 7:
                resLevelBackground = R.drawable.gradient_orange_red;
                break;
            case 8:
                resLevelBackground = R.drawable.gradient_blue;
                break;
            case 9:
                resLevelBackground = R.drawable.gradient_oil_green;
                break;
            case 10:
                resLevelBackground = R.drawable.gradient_yellow;
                break;
            default:
                resLevelBackground = R.drawable.gradient_gray;
        }
        return resLevelBackground;
    }
}
