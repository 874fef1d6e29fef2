package com.transsion.aiexternal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The voice assistant's wake-up entrance: a plain button that shows its label.
 */
public class VoiceButton extends Button {

    /**
     * Layout inflation calls this constructor, so XML can declare the button.
     */
    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
