/*
 * All three TextWatcher callbacks do nothing here, so a subclass overrides only the ones it needs,
 * such as afterTextChanged alone.
 */
package com.fendatra.main.login

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher whose callbacks are all optional.
 */
abstract class CustomTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
