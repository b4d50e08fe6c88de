/*
 * The editor screen: one tab of text, opened from the launch intent's file when it names one, with
 * the editor's breakpoints and the run settings from the app's default preferences.
 */
package qwe.qweqwe.texteditor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import base.BaseActivity;

import java.util.ArrayList;

import qwe.qweqwe.texteditor.editor.EditorTab;

public class EditorActivity extends BaseActivity {
    public Settings settings;
    private EditorTab editor;
    private final ArrayList<Integer> breakpoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(PreferenceManager.getDefaultSharedPreferences(this));
        Uri data = getIntent().getData();
        editor = new EditorTab(this, data == null ? null : data.getPath());
        setContentView(editor.getView());
    }

    public EditorTab getCurrentEditor() {
        return editor;
    }

    /**
     * Line numbers, from 1; the run job drops those past the last line from this very list.
     */
    public ArrayList<Integer> getBreakpoints() {
        return breakpoints;
    }

    public static class Settings {
        public final boolean runAsRoot, useDirtyHack, kivyShowTitle, pygameShowTitle, pygameShowKeyboard,
                tkinterShowTitle, sdl2ShowTitle, sdl2ShowKeyboard;
        public final String tkinterEnvSetting, tkinterExtraEnvSetting;

        Settings(SharedPreferences prefs) {
            runAsRoot = prefs.getBoolean("run_as_root", false);
            useDirtyHack = prefs.getBoolean("use_dirty_hack", false);
            kivyShowTitle = prefs.getBoolean("kivy_show_title", false);
            pygameShowTitle = prefs.getBoolean("pygame_show_title", false);
            pygameShowKeyboard = prefs.getBoolean("pygame_show_keyboard", false);
            tkinterShowTitle = prefs.getBoolean("tkinter_show_title", false);
            sdl2ShowTitle = prefs.getBoolean("sdl2_show_title", false);
            sdl2ShowKeyboard = prefs.getBoolean("sdl2_show_keyboard", false);
            tkinterEnvSetting = prefs.getString("tkinter_env", "");
            tkinterExtraEnvSetting = prefs.getString("tkinter_extra_env", "");
        }
    }
}
