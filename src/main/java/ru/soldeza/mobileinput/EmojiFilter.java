/*
 * Filters each inserted range through EmojiUtils.removeUnAllowedEmoji with the held emoji set,
 * replacing the insertion only when characters were dropped.
 */
package ru.soldeza.mobileinput;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;

public class EmojiFilter implements InputFilter {
    private HashSet<String> emojiSet;

    public EmojiFilter(HashSet<String> set) {
        this.emojiSet = set;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String newChat = EmojiUtils.removeUnAllowedEmoji(source.subSequence(start, end).toString(), this.emojiSet);
        // Returning null tells Android to keep the insertion as typed; an equal length (for
        // example 3 chars in, 3 out) counts as nothing removed.
        if (newChat.length() == end - start) {
            return null;
        }
        return newChat;
    }
}
