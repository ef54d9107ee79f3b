/*
 * Stand-in for fr.castorflex's CircularProgressBar widget, which the build does not bring in: a
 * plain indeterminate ProgressBar, which Android draws as a spinning circle.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
