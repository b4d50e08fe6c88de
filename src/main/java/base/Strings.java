/*
 * String resource ids of the missing-package dialog.
 */
package base;

import ru.obvenix.pydroid3.R;

/**
 * Each field holds an R.string id, not text; resolve it with getString before showing it.
 */
public abstract class Strings {
    public static int packagesTitle = R.string.packages_title;
    public static int packagesHeader = R.string.packages_header;
    public static int packagesQuestion = R.string.packages_question;
    public static int installButton = R.string.install_button;
}
