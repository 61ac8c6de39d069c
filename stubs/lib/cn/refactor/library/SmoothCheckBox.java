// Stand-in for andyxialm's SmoothCheckBox (cn.refactor.library, JCenter only, not served here):
// a plain CheckBox; the callers use only setChecked(boolean) and isChecked().
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {
    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
