package com.midenix.numberschallenge.classes;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Number;
import com.midenix.numberschallenge.models.Operation;

import java.util.List;

/**
 * the background class of {@link com.midenix.numberschallenge.database.NumberDAO}
 * and {@link com.midenix.numberschallenge.database.OperationDAO}
 */
public class ChallengeTasks {

    /**
     * Loads the last number on a background thread; the public field is filled only after
     * onPostExecute runs.
     */
    public static class NumberTask extends AsyncTask<Context, Void, Number> {
        /**
         * The Number is the last number of current user.
         */
        public Number number;

        @Override
        protected Number doInBackground(Context... contexts) {
            Context context = contexts[0];

            return NumberDAO.getInstance().getLastNumber(context);
        }

        @Override
        protected void onPostExecute(Number result) {
            // A null result leaves the previous value in number, which may stay null.
            if (result != null) {
                number = result;
            }
        }
    }

    /**
     * Adds points to the number with the given key off the main thread and logs the outcome.
     */
    public static class PointsTask extends AsyncTask<Context, Void, Integer> {
        int mKeyNumber;
        int mCurrentPoints;

        /**
         * @param keyNumber the key of number to get points
         *                  to update points in the database
         * @param currentPoints is the points to add to the id of number
         */
        public PointsTask(int keyNumber, int currentPoints) {

            this.mKeyNumber = keyNumber;
            this.mCurrentPoints = currentPoints;
        }

        @Override
        protected Integer doInBackground(Context... contexts) {
            Context context = contexts[0];

            return NumberDAO.getInstance().updatePointsNumber(context, mKeyNumber, mCurrentPoints);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A result of -1 from updatePointsNumber is treated as a failed update; any other
            // value as success.
            if (result != -1) {
                Log.i("upDatePoints", "The points are updated !");

            } else {
                Log.i("upDatePoints", "The points not updated !");
            }
        }
    }

    /**
     * Fetches the operations of one number in the background; operationList stays unset until
     * onPostExecute.
     */
    public static class OperationTask extends AsyncTask<Context, Void, List<Operation>> {
        public List<Operation> operationList;
        private int keyNumber;

        /**
         * @param keyNumber the id of the number to get operations in the database
         */
        public OperationTask(int keyNumber) {
            this.keyNumber = keyNumber;
        }

        @Override
        protected List<Operation> doInBackground(Context... contexts) {
            Context context = contexts[0];

            return OperationDAO.getInstance().getNextOperation(context, keyNumber);
        }

        @Override
        protected void onPostExecute(List<Operation> result) {
            if (result != null) {
                operationList = result;
            }
        }
    }

    /**
     * Runs the same query as OperationTask, getNextOperation with the given key, kept as its own
     * task type.
     */
    public static class LevelsTask extends AsyncTask<Context, Void, List<Operation>> {
        private int keyNumber;
        public List<Operation> operationList;

        /**
         * @param keyNumber the id of the number to get operations in levels in the database
         */
        public LevelsTask(int keyNumber) {
            this.keyNumber = keyNumber;
        }

        @Override
        protected List<Operation> doInBackground(Context... contexts) {
            Context context = contexts[0];

            return OperationDAO.getInstance().getNextOperation(context, keyNumber);
        }

        @Override
        protected void onPostExecute(List<Operation> result) {
            if (result != null) {
                operationList = result;
            }
        }
    }
}
