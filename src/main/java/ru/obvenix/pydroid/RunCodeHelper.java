/*
 * Chooses how to run the Python source in the current editor tab and launches it. runScript scans
 * the text for library imports and "#Pydroid run" markers, then hands off to an SDL-based
 * PythonActivity, a QtActivity or a terminal RunScript activity. Each launcher writes the editor
 * text to the temp script path, fills intent extras (environment, library paths, and debugger
 * files when breakpoints apply), and starts the activity for a result under its own request code.
 * handleActivityResult uses those codes to notify ScriptRunListener. For the Python and Qt
 * activities it also reads the log file in the background and passes it to showLogDialog, which
 * colors stderr red and opens the dialog only when it finds an error line.
 */
package ru.obvenix.pydroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.n0n3m4.droidqt.QtActivity;

import iiec.androidterm.RunScript;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.kivy.android.PythonActivity;

import qwe.qweqwe.texteditor.EditorActivity;
import qwe.qweqwe.texteditor.editor.EditorTab;
import qwe.qweqwe.texteditor.files.TextFileReader;
import qwe.qweqwe.texteditor.files.TextFileWriter;
import qwe.qweqwe.texteditor.ui.DisplayUtils;

import ru.obvenix.pydroid.util.PythonPaths;
import ru.obvenix.pydroid.util.SystemUtils;
import ru.obvenix.pydroid3.R;

public class RunCodeHelper {

    /**
     * The three request codes are distinct so handleActivityResult can tell which launcher's
     * activity returned; only the Python and Qt codes lead to the log dialog.
     */
    private static int pythonActivityRequestCode = 3011;
    private static int qtRequestCode = 3012;
    private static int terminalRequestCode = 3013;
    /**
     * A line starting with one of these prefixes sets the color for that line and for every
     * following line until the other prefix appears, so unprefixed continuation lines keep the
     * last stream's color.
     */
    private static String stderrPrefix = "STDERR:";
    private static String stdoutPrefix = "STDOUT:";
    private static String shutilErrorPrefix = "shutil.Error: ";
    /**
     * Matched in showLogDialog so that this error is not counted when it comes from the joystick
     * provider traceback.
     */
    private static String pygameMissingMessage = "ModuleNotFoundError: No module named 'pygame'";

    /**
     * Analyze source code and launch it as appropriate
     */
    public static void runScript(EditorActivity activity) {
        // Guess proper run mode for given source code
        String src = activity.getCurrentEditor().getText();
        // Terminal is the fallback. Each later check overwrites earlier ones, so a source
        // importing both kivy and pygame runs as pygame. A matplotlib import overrides every
        // import-based guess, and any marker overrides all imports. The terminal marker is checked
        // last, so it wins even over another marker in the same file.
        GlobalRunMode run_mode = GlobalRunMode.mode_terminal;
        if (usesKivy(src)) run_mode = GlobalRunMode.mode_kivy;
        if (usesTkinter(src)) run_mode = GlobalRunMode.mode_tkinter;
        if (usesPygame(src)) run_mode = GlobalRunMode.mode_pygame;
        if (usesSdl2(src)) run_mode = GlobalRunMode.mode_sdl2;
        if (usesPyQt(src)) run_mode = GlobalRunMode.mode_qt;
        // Qt is preferred for matplotlib when it is installed; otherwise the tkinter mode is used.
        if (usesMatplotlib(src)) {
            if (SystemUtils.isQtInstalled(activity))
                run_mode = GlobalRunMode.mode_qt;
            else
                run_mode = GlobalRunMode.mode_tkinter;
        }

        // Run mode markers
        if (isKivyRunMarker(src)) run_mode = GlobalRunMode.mode_kivy;
        // Markers are plain substring checks, so a marker inside a string literal also counts.
        if (isTkinterRunMarker(src)) run_mode = GlobalRunMode.mode_tkinter;
        if (isPygameRunMarker(src)) run_mode = GlobalRunMode.mode_pygame;
        if (isSdl2RunMarker(src)) run_mode = GlobalRunMode.mode_sdl2;
        if (isQtRunMarker(src)) run_mode = GlobalRunMode.mode_qt;
        if (isTerminalRunMarker(src)) run_mode = GlobalRunMode.mode_terminal;

        // Launch run script in different contexts depending on determined run mode
        if (run_mode == GlobalRunMode.mode_kivy)
            launchPythonActivity(activity, SDLRunMode.KIVY);
        else if (run_mode == GlobalRunMode.mode_tkinter)
            launchPythonActivity(activity, SDLRunMode.TKINTER);
        else if (run_mode == GlobalRunMode.mode_pygame)
            launchPythonActivity(activity, SDLRunMode.PYGAME);
        else if (run_mode == GlobalRunMode.mode_sdl2)
            launchPythonActivity(activity, SDLRunMode.DEFAULT);
        else if (run_mode == GlobalRunMode.mode_qt)
            launchQtActivity(activity, src);
        else
            runInTerminal(activity, activity.settings.runAsRoot);

    }

    /**
     * Guess type of run context that the code requires
     */
    enum SDLRunMode {
        /**
         * DEFAULT is passed for plain sdl2 scripts and is also what the switch in
         * launchPythonActivity falls through to.
         */
        KIVY(0), PYGAME(1), TKINTER(2), DEFAULT(3);

        private final int index;

        SDLRunMode(int index) {
            this.index = index;
        }
    }
    /**
     * The mode chosen by runScript before dispatch; each value maps to one launcher call.
     */
    private enum GlobalRunMode {
        mode_kivy, mode_tkinter, mode_pygame, mode_sdl2, mode_qt, mode_terminal;
    }

    /**
     * Launch Qt activity for the given script
     */
    private static void launchQtActivity(EditorActivity activity, String src) {
        // Returning here happens before any process is killed or the temp script is written, so
        // nothing changes when Qt is missing.
        if (!SystemUtils.isQtInstalled(activity)) {
            Toast.makeText(activity, R.string.qt_is_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked against the current editor text, so breakpoints past the end of the text do not
        // switch on debugger mode.
        boolean pdb_mode = hasValidBreakpoints(activity);
        try {
            // Kills running kivy processes through busybox and waits for pkill to exit before the
            // new activity starts; a failure is only logged and the launch goes on.
            Runtime.getRuntime().exec(PythonPaths.getBusyboxPath(activity) + " pkill kivy").waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EditorTab file = activity.getCurrentEditor();
        try {
            String script = PythonPaths.getTempScriptPath(activity);
            // The script runs from this temp copy of the editor text, not from the saved file, so
            // unsaved edits are executed. If writing fails, the error is shown and nothing is
            // launched.
            TextFileWriter.write(file.getText(), script);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, QtActivity.class);
        // The saved file path goes into the Qt environment next to the temp script path, because
        // the code that actually runs is the temp copy.
        final String android_app_path = file.getFilePath();
        ArrayList<String> qt_libs = new ArrayList<>();
        qt_libs.add("Qt5Core");
        qt_libs.add("Qt5Gui");
        qt_libs.add("Qt5Widgets");
        // Each module name has "Qt5" replaced by "Qt" and is searched in the source. For example
        // "Qt5Network" becomes "QtNetwork", which matches "from PyQt5.QtNetwork import
        // QTcpSocket", so Qt5Network is added to the three base libraries.
        for (String lib : qtModules) {
            if (src.contains(lib.replace("Qt5", "Qt")))
                qt_libs.add(lib);
        }
        // Qt5MultimediaWidgets always accompanies Qt5Multimedia. The contains check keeps it from
        // being listed twice when the loop already added it.
        if (qt_libs.contains("Qt5Multimedia") && !qt_libs.contains("Qt5MultimediaWidgets"))
            qt_libs.add("Qt5MultimediaWidgets");
        // Joined with commas and no trailing separator, e.g.
        // "Qt5Core,Qt5Gui,Qt5Widgets,Qt5Network".
        String qt_libs_string = "";
        for (String element : qt_libs)
            qt_libs_string += ((qt_libs_string.length() == 0) ? "" : ",") + element;
        intent.putExtra("lib_name", "qtmain");
        intent.putExtra("applicationArguments", "");
        intent.putExtra("qt_libs", qt_libs_string);
        intent.putExtra("key_envvars", PythonActivity.flatten(PythonPaths.getQtEnvironment(activity,
                PythonPaths.getTempScriptPath(activity), android_app_path)));
        intent.putExtra("app_libs_path", PythonPaths.getAppLibsPath(activity));
        intent.putExtra("ld_library_path", PythonPaths.getLdLibraryPath(activity));
        intent.putExtra("use_dirty_hack", activity.settings.useDirtyHack);
        // The log is deleted before launch so that the log read in handleActivityResult holds no
        // text from an earlier run.
        PythonPaths.getLogFile(activity).delete();
        intent.putExtra("pdb_mode_key", pdb_mode);
        // The debugger extras are added only when at least one breakpoint is within the current
        // text.
        if (pdb_mode) {
            intent.putExtra("pdb_bpointslist_key", activity.getBreakpoints());
            intent.putExtra("pdb_script_key", PythonPaths.getPdbScriptPath(activity));
            intent.putExtra("pdb_tmp_file", PythonPaths.getPdbTmpFilePath(activity));
            intent.putExtra("pdb_file_stdin_key", PythonPaths.getPdbStdinPath(activity));
            intent.putExtra("pdb_file_stdout_key", PythonPaths.getPdbStdoutPath(activity));
        }
        activity.startActivityForResult(intent, qtRequestCode);
    }

    /**
     * Launch SDL2 activity for a given script
     */
    private static void launchPythonActivity(EditorActivity activity, SDLRunMode mode) {
        boolean pdb_mode = hasValidBreakpoints(activity);
        try {
            Runtime.getRuntime().exec(PythonPaths.getBusyboxPath(activity) + " pkill kivy").waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EditorTab file = activity.getCurrentEditor();
        try {
            String script = PythonPaths.getTempScriptPath(activity);
            TextFileWriter.write(file.getText(), script);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, PythonActivity.class);
        final String android_app_path = file.getFilePath();
        // Both flags start false and only some modes override them from settings; kivy and tkinter
        // never ask for the keyboard.
        boolean key_showkbd = false;
        boolean show_title_bar = false;
        ArrayList<Pair<String, String>> python_environ;
        // Every mode passes the temp script and the saved path to its own environment builder.
        // Only tkinter adds the two extra settings strings.
        switch (mode) {
            case KIVY:
                python_environ = PythonPaths.getKivyEnvironment(activity,
                        PythonPaths.getTempScriptPath(activity), android_app_path);
                show_title_bar = activity.settings.kivyShowTitle;
                break;
            case PYGAME:
                python_environ = PythonPaths.getPygameEnvironment(activity,
                        PythonPaths.getTempScriptPath(activity), android_app_path);
                show_title_bar = activity.settings.pygameShowTitle;
                key_showkbd = activity.settings.pygameShowKeyboard;
                break;
            case TKINTER:
                python_environ = PythonPaths.getTkinterEnvironment(activity,
                        PythonPaths.getTempScriptPath(activity), android_app_path,
                        activity.settings.tkinterEnvSetting, activity.settings.tkinterExtraEnvSetting);
                show_title_bar = activity.settings.tkinterShowTitle;
                break;
            default:
                python_environ = PythonPaths.getSdl2Environment(activity,
                        PythonPaths.getTempScriptPath(activity), android_app_path);
                show_title_bar = activity.settings.sdl2ShowTitle;
                key_showkbd = activity.settings.sdl2ShowKeyboard;
                break;
        }
        intent.putExtra("key_envvars", PythonActivity.flatten(python_environ));
        intent.putExtra("key_triple", PythonPaths.getArchTriple());
        intent.putExtra("app_libs_path", PythonPaths.getAppLibsPath(activity));
        intent.putExtra("ld_library_path", PythonPaths.getLdLibraryPath(activity));
        intent.putExtra("use_dirty_hack", activity.settings.useDirtyHack);
        intent.putExtra("key_showkbd", key_showkbd);
        intent.putExtra("key_showtitle", show_title_bar);
        PythonPaths.getLogFile(activity).delete();
        intent.putExtra("pdb_mode_key", pdb_mode);
        if (pdb_mode) {
            intent.putExtra("pdb_bpointslist_key", activity.getBreakpoints());
            intent.putExtra("pdb_script_key", PythonPaths.getPdbScriptPath(activity));
            intent.putExtra("pdb_tmp_file", PythonPaths.getPdbTmpFilePath(activity));
            intent.putExtra("pdb_file_stdin_key", PythonPaths.getPdbStdinPath(activity));
            intent.putExtra("pdb_file_stdout_key", PythonPaths.getPdbStdoutPath(activity));
        }
        activity.startActivityForResult(intent, pythonActivityRequestCode);
    }

    /**
     * Run a given script in terminal
     */
    public static void runInTerminal(EditorActivity activity, boolean is_as_root) {
        // Deleting the log is wrapped on its own so that a failure here does not stop the terminal
        // launch.
        try {
            PythonPaths.getLogFile(activity).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean pdb_mode = hasValidBreakpoints(activity);
        final EditorTab file = activity.getCurrentEditor();
        try {
            String script = PythonPaths.getTempScriptPath(activity);
            TextFileWriter.write(file.getText(), script);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, RunScript.class);
        intent.setAction("iiec.androidterm.RUN_SCRIPT");
        // If root was requested but no su binary is found, the user sees a toast and the script
        // still runs without root.
        if (is_as_root) {
            String path_to_su = SystemUtils.findSuPath(activity);
            if (!path_to_su.equals("")) {
                intent.putExtra("asRoot", true);
                intent.putExtra("su_path", path_to_su);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_root_found), Toast.LENGTH_SHORT).show();
                intent.putExtra("asRoot", false);
            }
        } else {
            intent.putExtra("asRoot", false);
        }
        String path;
        String script_dir;
        // A null file path means the tab was never saved. The temp script and the default working
        // dir are used instead.
        if (file.getFilePath() != null) {
            path = file.getFilePath();
            script_dir = new File(file.getFilePath()).getParentFile().getAbsolutePath();
        } else {
            path = PythonPaths.getTempScriptPath(activity);
            script_dir = PythonPaths.getDefaultWorkingDir(activity);
        }
        // Escape single quotes so the paths stay inside the shell's quoted strings
        String quoted_dir = script_dir.replace("'", "'\\''");
        // The shell first enters the script's directory and puts it on PYTHONPATH so modules next
        // to the script can be imported, then runs the app's environment export. For example, a
        // dir of /sdcard/it's is written as '/sdcard/it'\''s'.
        String cmd = "cd '" + quoted_dir + "' ; export PYTHONPATH='" + quoted_dir + "' ; "
                + PythonPaths.getEnvExportCommand(activity) + " ; ";
        String cmd_to_run;
        // Debugger mode runs the pdb script with the pdb temp file and the temp script. The mkfifo
        // calls create the stdin and stdout pipes whose paths are also passed to the terminal
        // activity.
        if (pdb_mode) {
            cmd_to_run = cmd + "export PYDREADLINE_DISABLE=1 ; clear ; " + PythonPaths.getPythonBinaryPath(activity) + " "
                    + PythonPaths.getPdbScriptPath(activity) + " "
                    + PythonPaths.getPdbTmpFilePath(activity) + " "
                    + PythonPaths.getTempScriptPath(activity) + " ; exit";
            intent.putExtra("pdb_mode_key", true);
            intent.putExtra("pdb_bpointslist_key", activity.getBreakpoints());
            intent.putExtra("pdb_file_stdin_key", PythonPaths.getPdbStdinPath(activity));
            intent.putExtra("pdb_file_stdout_key", PythonPaths.getPdbStdoutPath(activity));
            SystemUtils.runCommand(activity, "mkfifo " + PythonPaths.getPdbStdinPath(activity) + " ; exit");
            SystemUtils.runCommand(activity, "mkfifo " + PythonPaths.getPdbStdoutPath(activity) + " ; exit");
        } else {
            // The original file path is exported as ANDROID_ORIGFNAME, with quotes escaped, while
            // the terminal runner executes the temp copy. The trailing exit closes the shell when
            // Python finishes.
            cmd_to_run = cmd + "clear ; ANDROID_ORIGFNAME='" + path.replace("'", "'\\''") + "' "
                    + PythonPaths.getPythonBinaryPath(activity) + " " + PythonPaths.getTerminalRunnerPath(activity) +
                    " " + PythonPaths.getTempScriptPath(activity) + " ; exit";
            intent.putExtra("pdb_mode_key", false);
        }
        // The whole command string is handed to the terminal as its initial command.
        intent.putExtra("iiec.androidterm.iInitialCommand", cmd_to_run);
        activity.startActivityForResult(intent, terminalRequestCode);
    }

    /**
     * Handles results of the activities that ran a script and shows their logs
     */
    public static void handleActivityResult(final MainActivity activity, int requestCode, int resultCode,
                                            Intent data) {
        // All three launchers count as finished runs, but only the Python and Qt activities have
        // their log shown here; terminal output stays in the terminal.
        if (requestCode == pythonActivityRequestCode || requestCode == qtRequestCode
                || requestCode == terminalRequestCode) {
            ScriptRunListener.onRunFinished(activity);
        }
        if (requestCode == pythonActivityRequestCode || requestCode == qtRequestCode) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        return TextFileReader.read(PythonPaths.getLogFile(activity).getAbsolutePath());
                    } catch (Throwable e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    try {
                        // If the background read returned a Throwable, this cast throws, the
                        // exception is printed, and no dialog appears.
                        String logs = (String) o;
                        showLogs(activity, activity.getString(R.string.just_logs), logs);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }


    /**
     * Deletes the log file unless a saved state is being restored
     */
    public static void clearTempScriptOnStart(MainActivity activity, Bundle savedInstanceState) {
        // A null bundle means a fresh start rather than re-creation after a configuration change,
        // so a log that is still wanted is not removed.
        if (savedInstanceState == null) {
            // Attempt to delete the previous log file when app is started
            try {
                PythonPaths.getLogFile(activity).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing false means the dialog appears only when showLogDialog finds an error line.
     */
    private static void showLogs(MainActivity activity, String title, String arg) {
        showLogDialog(activity, title, arg, false);
    }

    public static void showLogDialog(MainActivity activity, String title, String arg, boolean show_always) {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(title);

        TextView tv = new TextView(activity);
        tv.setPadding(DisplayUtils.dpToPx(activity, 10),
                DisplayUtils.dpToPx(activity, 10),
                DisplayUtils.dpToPx(activity, 10),
                DisplayUtils.dpToPx(activity, 10));
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Lines are processed in order because the stream color carries over from one line to the
        // next.
        String[] lines = arg.split("\n");
        int highlight_color = Color.BLACK;
        boolean exception_found = false;
        boolean kivy_bootstrap_done = false;
        boolean os_environ_shown = false;
        boolean android_path_shown = false;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String l = lines[lineIndex];
            if (l.startsWith(stderrPrefix)) {
                highlight_color = Color.RED;
                l = l.substring(stderrPrefix.length());
            }
            if (l.startsWith(stdoutPrefix)) {
                highlight_color = Color.BLACK;
                l = l.substring(stdoutPrefix.length());
            }
            // Ignore known harmless errors
            if (highlight_color == Color.RED) {
                // The lineIndex > 1 check keeps the lookback two lines back in range. A
                // missing-pygame error directly two lines after an androidjoystick.py frame is not
                // counted as an error, though it is still shown in red.
                if (l.contains(pygameMissingMessage) && (lineIndex > 1) &&
                        lines[lineIndex - 2].contains("providers/androidjoystick.py")) {
                    // Skipping the missing pygame module error for this traceback line
                } else if (l.contains(shutilErrorPrefix) && (lineIndex > 1) &&
                        lines[lineIndex - 1].contains("raise Error(errors)") &&
                        lines[lineIndex - 2].contains("in copytree")) {
                    // Skipping high-lighting 'shutil.Error' for this traceback
                } else {
                    // Any other red line containing "Error:" is enough to make the dialog appear.
                    if (l.contains("Error:")) exception_found = true;
                }
            }
            // Ignore some output lines in python process:
            if (l.startsWith("Android path [") && !android_path_shown) {
                android_path_shown = true;
            } else if (l.startsWith("os.environ is environ({") && !os_environ_shown) {
                os_environ_shown = true;
            } else if (l.startsWith("Android kivy bootstrap done.") && !kivy_bootstrap_done) {
                kivy_bootstrap_done = true;
            } else {
                // Each kept line gets its newline back and a span in the color in effect for that
                // line.
                SpannableString ss = new SpannableString(l + "\n");
                ss.setSpan(new ForegroundColorSpan(highlight_color), 0, ss.length(), 0);
                ssb.append(ss);
            }
        }
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
        tv.setTextIsSelectable(true);
        builder.setView(tv);
        // The dialog is built either way but is shown only when forced or when an error line was
        // found.
        if (show_always || exception_found)
            builder.show();
    }

    private static boolean isQtRunMarker(String src) {
        return src.contains("#Pydroid run qt");
    }

    private static boolean usesPyQt(String src) {
        return (src.contains("import PyQt5") || src.contains("from PyQt5"));
    }

    /**
     * Names of optional Qt libraries. launchQtActivity adds one when its name, with Qt5 changed to
     * Qt, appears anywhere in the source.
     */
    public static final String[] qtModules = {"Qt5AndroidExtras", "Qt5Bluetooth", "Qt5CLucene", "Qt5Concurrent",
            "Qt5Declarative", "Qt5Help", "Qt5Location", "Qt5Multimedia", "Qt5MultimediaWidgets", "Qt5Network",
            "Qt5Nfc", "Qt5OpenGL", "Qt5Positioning", "Qt5PrintSupport", "Qt5Qml", "Qt5Quick",
            "Qt5QuickTest", "Qt5QuickWidgets", "Qt5Script", "Qt5ScriptTools", "Qt5Sensors", "Qt5Sql",
            "Qt5Svg", "Qt5Test", "Qt5WebChannel", "Qt5WebSockets", "Qt5Xml", "Qt5XmlPatterns",
            "Qt53DInput", "Qt53DQuick", "Qt53DQuickRenderer", "Qt53DRenderer", "Qt5SerialPort"};

    /**
     * Removes breakpoints whose line number is above the source's line count, using the iterator
     * so removal during the loop is allowed. For example, with a 10-line source a breakpoint at 12
     * is dropped. split drops trailing empty strings, so for "a\nb\n\n" the count is 2. Returns
     * true if any breakpoint remains.
     */
    private static boolean hasValidBreakpoints(EditorActivity mainActivity) {
        ArrayList<Integer> bkpts = mainActivity.getBreakpoints();
        String src = mainActivity.getCurrentEditor().getText();
        int line_count = src.split("\n").length;
        Iterator<Integer> i = bkpts.iterator();
        while(i.hasNext()) {
            int v = i.next();
            if (v > line_count) i.remove();
        }
        return !bkpts.isEmpty();
    }

    private static boolean isKivyRunMarker(String src) {
        return src.contains("#Pydroid run kivy");
    }

    /**
     * Substring checks, so "import kivymd" or an import inside a comment also counts as kivy.
     */
    private static boolean usesKivy(String src) {
        return (src.contains("import kivy") || src.contains("from kivy"));
    }

    private static boolean isSdl2RunMarker(String src) {
        return src.contains("#Pydroid run sdl2");
    }

    private static boolean usesSdl2(String src) {
        return (src.contains("from sdl2") || src.contains("import sdl2"));
    }

    private static boolean isTkinterRunMarker(String src) {
        return src.contains("#Pydroid run tkinter");
    }

    /**
     * turtle draws through tkinter, so turtle imports select the tkinter mode too.
     */
    private static boolean usesTkinter(String src) {
        return (src.contains("import tkinter") || src.contains("from tkinter")
                || src.contains("import turtle") || src.contains("from turtle"));
    }

    private static boolean isPygameRunMarker(String src) {
        return src.contains("#Pydroid run pygame");
    }

    private static boolean usesPygame(String src) {
        return (src.contains("import pygame") || src.contains("from pygame"));
    }

    /**
     * Only used in runScript, where it overrides every other import-based mode.
     */
    private static boolean usesMatplotlib(String src) {
        return (src.contains("import matplotlib") || src.contains("from matplotlib"));
    }

    /**
     * Checked last in runScript, so this marker beats all other markers and imports.
     */
    private static boolean isTerminalRunMarker(String src) {
        return src.contains("#Pydroid run terminal");
    }
}
