/*
 * Checks EmojiFilter against an allowed set holding only "❤️" and "👍🏽", and checks that
 * MobileInputEditText calls its selection listeners in the order they were added and stops calling
 * a listener once it is removed.
 */
package ru.soldeza.mobileinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileInputTest {
    private final EmojiFilter filter = new EmojiFilter(new HashSet<>(Arrays.asList("❤️", "👍🏽")));

    private CharSequence filter(String text) {
        // The whole text is the source and the destination range is empty; by the InputFilter
        // contract, null means the source is kept unchanged, and otherwise the result replaces it.
        return filter.filter(text, 0, text.length(), null, 0, 0);
    }

    @Test
    public void emojiFilterDropsTheEmojiNotAllowed() {
        assertNull(filter("plain text, ©-free 123"));
        assertNull(filter("ok ❤️ 👍🏽"));
        assertEquals("a❤️b", filter("a😀❤️b"));
        // Whole sequences go: skin tone, joined family, flag, keycap, and a skin tone not allowed.
        assertEquals("x👍🏽y", filter("x👍🏽👍🏿👨‍👩‍👧🇫🇷1️⃣y"));
        // The bare heart without the variation selector is not in the set, so only the exact
        // allowed sequence stays.
        assertEquals("❤️", filter("❤❤️"));
    }

    @Test
    public void selectionListenersHearInAddOrder() {
        MobileInputEditText edit = new MobileInputEditText(Robolectric.buildActivity(Activity.class).setup().get());
        edit.setFilters(new InputFilter[]{filter});
        List<String> heard = new ArrayList<>();
        MobileInputEditText.OnSelectionChangedListener second = (start, end) -> heard.add("second " + start);
        edit.addOnSelectionChangedListener((start, end) -> heard.add("first " + start));
        edit.addOnSelectionChangedListener(second);
        // setText passes through the filters, so the disallowed emoji is dropped and "hi" remains.
        edit.setText("hi😀");
        edit.setSelection(1);
        edit.removeOnSelectionChangedListener(second);
        edit.setSelection(2);
        assertEquals("hi", edit.getText().toString());
        // Only the last three entries are checked, since setText can fire selection changes of its
        // own first; after second is removed, selection 2 reaches only first.
        assertEquals("[first 1, second 1, first 2]", heard.subList(heard.size() - 3, heard.size()).toString());
    }
}
