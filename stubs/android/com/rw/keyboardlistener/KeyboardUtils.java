// Stand-in for com.rw.keyboardlistener's KeyboardUtils: tells a listener when the soft keyboard
// shows or hides.
package com.rw.keyboardlistener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /** The keyboard counts as shown while it hides more than 15% of the window's root view. */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                boolean shown = root.getHeight() - frame.height() > root.getHeight() * 0.15f;
                if (shown != visible) {
                    visible = shown;
                    listener.onToggleSoftKeyboard(shown);
                }
            }
        });
    }
}
