// Stand-in for the Firebase UI auth library: a plain button.
package com.firebase.ui.auth.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SupportVectorDrawablesButton extends Button {
    public SupportVectorDrawablesButton(Context context) {
        super(context);
    }

    public SupportVectorDrawablesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
