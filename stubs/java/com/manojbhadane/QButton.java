// Stand-in for the QButton widget library (not served by any registry): a plain Button.
package com.manojbhadane;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QButton extends Button {
    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
