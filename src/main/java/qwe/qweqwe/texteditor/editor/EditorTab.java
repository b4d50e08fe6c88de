/*
 * One editor tab: a plain EditText, and the file its text came from (null while never saved or
 * opened from a file).
 */
package qwe.qweqwe.texteditor.editor;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import java.io.IOException;

import qwe.qweqwe.texteditor.files.TextFileReader;

public class EditorTab {
    private final EditText view;
    private final String filePath;

    public EditorTab(Context context, String filePath) {
        this.filePath = filePath;
        view = new EditText(context);
        view.setGravity(Gravity.TOP);
        if (filePath != null) {
            try {
                view.setText(TextFileReader.read(filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public EditText getView() {
        return view;
    }

    public String getText() {
        return view.getText().toString();
    }

    public String getFilePath() {
        return filePath;
    }
}
