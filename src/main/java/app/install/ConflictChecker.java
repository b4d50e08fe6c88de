/*
 * Finds which names in checker.packages are missing from PipManager's installed list and, if any
 * are, asks the user to install them. The matching runs in the AsyncRunner background step and the
 * dialog is built in onPostExecute; only its positive button acts, passing the whole list to
 * PipManager.installPackages.
 */
package app.install;

import android.app.AlertDialog;
import android.content.DialogInterface;

import base.AsyncRunner;
import base.Strings;

import deps.Requirements;

import env.PipManager;

import java.util.ArrayList;
import java.util.Locale;

import ru.obvenix.pydroid.MainActivity;

public abstract class ConflictChecker extends AsyncRunner {

    public static void showConflicts(final MainActivity activity, final Requirements checker)
    {
        // An empty list starts no background work.
        if (checker.packages.isEmpty()) return;
        AsyncRunner.execute(activity, new AsyncRunner.Task() {
            @Override
            public Object doInBackground() {
                final ArrayList<String> conflicts = new ArrayList<>(checker.packages);
                ArrayList<String> removed = new ArrayList<>();
                final ArrayList<String> packs = PipManager.getInstalledPackages(activity);
                for (String c : conflicts) {
                    // Names are normalized by replacing - with _ and lowercasing, so Foo-Bar
                    // becomes foo_bar; it counts as installed on an exact match or when an entry
                    // starts with foo_bar- or foo_bar., such as foo_bar-1.0.
                    String t = c.replace("-", "_").toLowerCase(Locale.ENGLISH);
                    if (packs.contains(t)) {
                        removed.add(c);
                        continue;
                    }
                    for (String p : packs) {
                        if (p.startsWith(t + "-") || p.startsWith(t + "."))
                        {
                            removed.add(c);
                            // This continue only advances the inner loop, so a name can be
                            // recorded several times; removeAll drops every equal element, so the
                            // result is the same.
                            continue;
                        }
                    }
                }
                conflicts.removeAll(removed);
                return conflicts;
            }

            @Override
            public void onPostExecute(Object result) {
                final ArrayList<String> conflicts = (ArrayList<String>) result;
                if (conflicts.isEmpty()) return;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(Strings.packagesTitle);
                String message = activity.getString(Strings.packagesHeader);
                for (String c : conflicts) message += "\n" + c;
                message += "\n\n" + activity.getString(Strings.packagesQuestion);
                builder.setMessage(message);
                builder.setPositiveButton(Strings.installButton, (di, w) -> removeConflicts(activity, conflicts, di, w));
                builder.show();
            }
        });
    }

    private static void removeConflicts(final MainActivity activity, final ArrayList<String> conflicts, DialogInterface dialog, int which) {
        PipManager.installPackages(activity, conflicts);
    }
}
