/*
 * Runs a Task's doInBackground off the main thread, then hands its result to onPostExecute on the
 * main thread.
 */
package base;

import android.app.Activity;

public abstract class AsyncRunner {

    public interface Task {
        Object doInBackground();

        void onPostExecute(Object result);
    }

    public static void execute(final Activity activity, final Task task) {
        new Thread(() -> {
            final Object result = task.doInBackground();
            activity.runOnUiThread(() -> task.onPostExecute(result));
        }).start();
    }
}
