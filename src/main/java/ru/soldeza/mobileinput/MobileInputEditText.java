/*
 * An EditText that reports every selection or cursor move to registered listeners, calling them in
 * the order they were added.
 */
package ru.soldeza.mobileinput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MobileInputEditText extends EditText {
    /**
     * Duplicates are allowed, so a listener added twice is called twice and must be removed twice.
     */
    private List<OnSelectionChangedListener> listeners = new ArrayList<>();

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public void addOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.listeners.add(selectionChangedListener);
    }

    public void removeOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.listeners.remove(selectionChangedListener);
    }

    public MobileInputEditText(Context context) {
        super(context);
    }

    public MobileInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The null check covers calls made while the EditText constructor is still running, before
     * this field's initializer has assigned the list.
     */
    protected void onSelectionChanged(int selStart, int selEnd) {
        List<OnSelectionChangedListener> list = this.listeners;
        if (list != null) {
            // Listeners must not add or remove listeners from inside this callback, because the
            // ArrayList iterator would throw.
            for (OnSelectionChangedListener listener : list) {
                listener.onSelectionChanged(selStart, selEnd);
            }
        }
    }
}
