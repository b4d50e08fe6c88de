/*
 * The app's activity base: an AppCompat activity, so the androidx dialogs find their theme.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
