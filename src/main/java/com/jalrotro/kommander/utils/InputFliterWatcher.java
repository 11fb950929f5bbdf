/*
 * Keeps an EditText limited to uppercase hexadecimal digits in pairs separated by '-'.
 * beforeTextChanged records the old length and dash count. onTextChanged strips non-hex characters
 * from the inserted range, uppercases a–f, stores the result in buffer and flags a change.
 * afterTextChanged then rebuilds the dashes, shifts the cursor past any added dashes and writes
 * the text back. The three callbacks share buffer, the counters and isChanged, and rely on being
 * called in that order.
 */
package com.jalrotro.kommander.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputFliterWatcher implements TextWatcher {
    int beforeTextLength = 0;// 改变之前EditText里面内容的长度
    int onTextLength = 0;// 改变的时候EditText里面的长度
    /**
     * Stays true while afterTextChanged calls setText, so the nested onTextChanged clears it and
     * returns, and the nested afterTextChanged does nothing.
     */
    boolean isChanged = false;// 是否改变EditText控件里面的内容

    int location = 0;// 记录光标的位置
    private char[] tempChar;
    private final StringBuffer buffer = new StringBuffer();
    int konggeNumberB = 0;
    final char BREAK_CHAR = '-';
    EditText editText;// 控件

    public InputFliterWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * 编辑框的内容发生改变之前的回调方法
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // konggeNumberB counts the dashes before the edit, and afterTextChanged compares it with
        // the new dash count.
        beforeTextLength = s.length();

        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        konggeNumberB = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == BREAK_CHAR) {
                konggeNumberB++;
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        StringBuilder builder = new StringBuilder(s);
        // Walks the inserted range backwards, so deleting a character never shifts positions still
        // to be visited. A typed '-' is removed here because it is not a hex digit.
        for (int i = count - 1; i >= 0; i--) {
            int ch = builder.charAt(start + i);
            if (Character.digit((char) ch, 16) < 0) {
                builder.deleteCharAt(start + i);
            } else {
                if (ch >= 'a' && ch <= 'f') {
                    // Subtracting 0x20 turns 'a'–'f' into 'A'–'F'.
                    builder.replace(start + i, start + i + 1, String.valueOf((char) (ch - 0x20)));
                }
            }
        }
        onTextLength = builder.length();
        buffer.append(builder);


        // Skips reformatting when the cleaned text equals the incoming text at the old length, for
        // example a same-length replacement with valid digits.
        if ((onTextLength == beforeTextLength && builder.toString().contentEquals(s)) || isChanged) {
            isChanged = false;
            return;
        }
        isChanged = true;

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (isChanged) {
            // Read before setText so the caret can be restored relative to the edit.
            location = editText.getSelectionEnd();
            int index = 0;
            while (index < buffer.length()) {
                if (buffer.charAt(index) == BREAK_CHAR) {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }

            index = 0;
            int konggeNumberC = 0;
            while (index < buffer.length()) {
                // Inserts a dash at every third position of the growing string. "ABCDEF" becomes
                // "AB-CD-EF", "ABC" becomes "AB-C", and "AB" stays as it is.
                if (index % 3 == 2) {
                    buffer.insert(index, BREAK_CHAR);
                    konggeNumberC++;
                }
                index++;
            }

            // For example, typing "C" after "AB" puts the caret at 3 and adds one dash, so it
            // moves to 4, after "AB-C".
            if (konggeNumberC > konggeNumberB) {
                location += (konggeNumberC - konggeNumberB);
            }

            tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            // Clamps the caret to the new text, because removed characters can leave it past the
            // end.
            if (location > str.length()) {
                location = str.length();
            } else if (location < 0) {
                location = 0;
            }

            // Calling setText here fires the watcher again, which the isChanged flag absorbs.
            editText.setText(str);
            Editable etable = editText.getText();
            Selection.setSelection(etable, location);
            isChanged = false;
        }
    }
}
