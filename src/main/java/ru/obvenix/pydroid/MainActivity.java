/*
 * The launcher activity and the program's start: the editor, the first-time setup of the bundled
 * runtime, and the Run action.
 */
package ru.obvenix.pydroid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.install.FirstTimeRunner;

import billing.Purchases;

import qwe.qweqwe.texteditor.EditorActivity;

import ru.obvenix.pydroid3.R;

public class MainActivity extends EditorActivity {
    /**
     * One Purchases object per activity; isPremium asks it on every call, so replacing this field
     * changes the answer at once.
     */
    private final Purchases purchases = new Purchases();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the editor already exists; the saved state decides the
        // cleanup, and the log test shows a fresh start deleting a leftover log.txt while a
        // recreation keeps it.
        RunCodeHelper.clearTempScriptOnStart(this, savedInstanceState);
        // Setup starts only when needsSetup reports it is needed.
        if (FirstTimeRunner.needsSetup(this)) new FirstTimeRunner(this, savedInstanceState).start2();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Run item is always placed in the action bar, never in the overflow menu.
        menu.add(Menu.NONE, R.id.run, Menu.NONE, R.string.run).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.run) return super.onOptionsItemSelected(item);
        RunCodeHelper.runScript(this);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, so a finished run reaches the run helper, which the tests
        // show ending in the promotions.
        RunCodeHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    public Purchases getPurchases() {
        return purchases;
    }

    public boolean isPremium() {
        return purchases.isPurchased();
    }

    public void logEvent(String event) {
        // Events only go to the log under the tag analytics; the promotions test reads them back
        // from there.
        Log.i("analytics", event);
    }
}
