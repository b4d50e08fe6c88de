/*
 * Writes text as UTF-8, creating the file or truncating an existing one, so the old contents are
 * replaced entirely.
 */
package qwe.qweqwe.texteditor.files;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TextFileWriter {

    public static void write(String text, String path) throws IOException {
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }
}
