package com.peltelin.scorekeeper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A score button that shows the value it adds, with a plus sign for positive values.
 */
public class ScoreButton extends Button {
    private int value;

    public ScoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setText(value > 0 ? "+" + value : String.valueOf(value));
    }
}
