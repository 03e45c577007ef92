package net.cyrara.start;

import android.text.InputFilter;

import java.util.Arrays;
import java.util.HashSet;

import net.cyrara.coc.CocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.soldeza.mobileinput.EmojiFilter;
import ru.soldeza.mobileinput.MobileInputEditText;

/**
 * The mobile input's controls at work, as the game's mobile-input plugin uses them: a
 * MobileInputEditText on the game's activity, with an EmojiFilter of the emoji allowed and two
 * selection listeners. Runs only when named:
 * mvn -q test -Dtest=MobileInputExample -Dtext=... -Dallowed=emoji,emoji
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInputExample {
    @Test
    public void example() throws Exception {
        CocActivity activity = new GameStart().launch(null);
        String allowed = System.getProperty("allowed", "");
        MobileInputEditText box = new MobileInputEditText(activity);
        box.setFilters(new InputFilter[]{new EmojiFilter(new HashSet<>(allowed.isEmpty() ? Arrays.<String>asList() : Arrays.asList(allowed.split(","))))});
        MobileInputEditText.OnSelectionChangedListener second = (start, end) -> System.out.println("  second hears " + start + ".." + end);
        box.addOnSelectionChangedListener((start, end) -> System.out.println("  first hears " + start + ".." + end));
        box.addOnSelectionChangedListener(second);
        System.out.println("> setText " + System.getProperty("text", ""));
        box.setText(System.getProperty("text", ""));
        System.out.println("> setSelection " + box.length());
        box.setSelection(box.length());
        System.out.println("> removeOnSelectionChangedListener second, setSelection 0");
        box.removeOnSelectionChangedListener(second);
        box.setSelection(0);
        System.out.println("= " + box.getText());
    }
}
