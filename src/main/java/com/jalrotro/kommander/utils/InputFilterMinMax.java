/*
 * Limits a text field to whole integers between two bounds. filter splices the proposed source
 * into the current text at dstart..dend and parses the result. It returns null to keep the edit,
 * or an empty string otherwise. Parse failures are also answered with the empty string, and that
 * includes text that becomes empty.
 */
package com.jalrotro.kommander.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    public int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Integer.parseInt throws NumberFormatException if either string is not an integer.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            //将当前edittext里的全部数字构建成一个字符串
            StringBuffer stringBuffer = new StringBuffer(dest);
            //replace(int start, int end, String var2)：
            //start：将要被替换的字符串起始位置
            //end：将要被替换的字符串结束位置，如果想插入字符串，则开始位置和结束位置要设置为一样
            //var2：用于替换的字符串
            stringBuffer.replace(dstart, dend, source.toString());
            //将这个构建成的字符串与min、max进行判断是否在范围内
            int input = Integer.parseInt(stringBuffer.toString());
            // For example, with bounds 1 and 100 and text "10", typing "5" at the end gives "105",
            // which fails this check.
            if (isInRange(min,max,input)){
                return null;
            }
        } catch (Exception e) {

        }
        // The empty string replaces the inserted text. Out-of-range or unparsable insertions are
        // dropped, but deletions, whose source is already empty, still go through.
        return "";

    }

    /**
     * Bound order does not matter, so (10, 1) still accepts 5. Equal bounds accept only that one
     * value.
     */
    private boolean isInRange(int min, int max, int filter) {
        if (max > min) {
            return filter >= min && filter <= max;
        } else {
            return filter >= max && filter <= min;
        }
    }
}
