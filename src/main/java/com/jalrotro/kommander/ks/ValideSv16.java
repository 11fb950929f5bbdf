/*
 * Checks a layer list against the SV16 limit: up to 8 layers pass, and more throw KommanderError
 * with a localized message. The screen argument is not looked at.
 */
package com.jalrotro.kommander.ks;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

/**
 * Validates the SV16: it has 8 window slots (layer.flag 0..7, as Cmd89 reports them).
 */
public class ValideSv16 implements ValideListener {
    private static final int WINDOW_MAX = 8;

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        if (layers.size() > WINDOW_MAX) {
            throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error4));
        }
        // Never returns false; a failed check is signalled only by the exception.
        return true;
    }
}
