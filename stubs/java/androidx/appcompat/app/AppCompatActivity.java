// Stand-in for AndroidX appcompat's AppCompatActivity: a FragmentActivity (no action bar or theme work).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Empty in this stub, unlike AndroidX, which adds action bar and theme support.
 */
public class AppCompatActivity extends FragmentActivity {
}
