/*
 * TextView that reveals its text one character per characterDelay milliseconds, 150 by default.
 */
package com.dorvatro.effect.mv.constants;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeWriter extends TextView {
    public long characterDelay = 150;
    public CharSequence text;
    public int charIndex;
    public Handler handler = new Handler();

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterDelay(long characterDelay) {
        this.characterDelay = characterDelay;
    }


    // shows one more character per tick until the whole text is visible
    public Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows charIndex characters and then counts up. For "Hi" starting at charIndex 0, the
            // ticks show "", "H" and "Hi", then stop because charIndex 3 exceeds the length of 2.
            setText(text.subSequence(0, charIndex++));
            if (charIndex <= text.length()) {
                handler.postDelayed(typeRunnable, characterDelay);
            }
        }
    };


}
