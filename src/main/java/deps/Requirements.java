/*
 * The package names of a requirements list: one a line, blank and comment lines skipped, versions,
 * extras and markers cut off.
 */
package deps;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Requirements {
    private static final Pattern name = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9._-]*");

    public final ArrayList<String> packages = new ArrayList<>();

    public Requirements(String text) {
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("#")) continue;
            Matcher m = name.matcher(line);
            if (m.find()) packages.add(m.group());
        }
    }
}
