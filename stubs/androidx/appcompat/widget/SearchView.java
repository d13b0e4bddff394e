// Stand-in for outside code that no registry serves: replaces androidx.appcompat.widget.SearchView
// as the obfuscated AppCompat build this app was made with (fields x, r, Q, p, O).
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /** Drop-down anchor. */
    public View x;
    /** Search plate. */
    public View r;
    /** Whether suggestion icons are shown. */
    public boolean Q;
    public AutoCompleteTextView p;
    public View.OnFocusChangeListener O;

    public SearchView(Context context) {
        super(context);
    }
}
