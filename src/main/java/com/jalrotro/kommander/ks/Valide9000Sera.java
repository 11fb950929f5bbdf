/*
 * Limits only how many layers a layout may have, with the cap chosen from the model name. Default
 * layers use source group 0, source 0.
 */
package com.jalrotro.kommander.ks;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

public class Valide9000Sera implements ValideListener {
    int count = 0;

    /**
     * KS910Plus and KS920Plus get a cap of 3, KS948 gets 6 and KS5000E gets 8. SV8P, KS928, KS938
     * and any unlisted model get 4. A null model throws NullPointerException from the string
     * switch.
     */
    public Valide9000Sera(String model) {
        switch (model) {
            case "SV8P":
                count = 4;
                break;
            case "KS928":
            case "KS938":
                count = 4;
                break;
            case "KS910Plus":
            case "KS920Plus":
                count = 3;
                break;
            case "KS948":
                count = 6;
                break;
            case "KS5000E":
                count = 8;
                break;
            default:
                count = 4;
                break;
        }

    }

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        // More layers than the cap throws; for example, with a cap of 3, four layers fail and
        // three pass.
        if (layers.size() > count) {
            throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error4));
        }
        return true;

    }


    @Override
    public Layer defaultLayer() {
        Layer layer = new Layer();
        layer.crop = new Bound();
        layer.setSource(0,0);
        return layer;
    }

}
