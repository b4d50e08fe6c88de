/*
 * Reads a whole file at once as UTF-8 text; malformed bytes become replacement characters, and
 * read failures throw IOException.
 */
package qwe.qweqwe.texteditor.files;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TextFileReader {

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
