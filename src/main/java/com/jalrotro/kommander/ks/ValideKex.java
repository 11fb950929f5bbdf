/*
 * Caps the layer count by model. KE3 and KE3_pro go to checkBoundKe3 instead, which accepts every
 * layout.
 */
package com.jalrotro.kommander.ks;

import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;

import java.util.List;

public class ValideKex implements ValideListener {

    public int layerMax = 0;
    public int vobMax = 0;
    private int type = 0; // 0 normal , 3 ke3
    private static final int KE3 = 3;

    /**
     * An unknown model keeps layerMax 0, so only an empty layer list passes.
     */
    public ValideKex(String model) {
        switch (model) {
            case "KE0":
                layerMax = 6;
                vobMax = 14;
                break;
            case "KE1":
                layerMax = 16;
                vobMax = 32;
                break;
            case "KE2":
                layerMax = 24;
                vobMax = 32;
                break;
            case "KE2_pro":
                layerMax = 24;
                vobMax = 44;
                break;

           case"KE3":
                layerMax = 24;
                vobMax = 27;
                type = KE3;
                break;
            case "KE3_pro":
                layerMax = 24;
                vobMax = 36;
                type = KE3;
                break;
        }
    }

    public boolean checkBoundKe3(Screen screen, java.util.List<Layer> layers) {
        return true;
    }

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        // A failure is reported by returning false, not by throwing a KommanderError.
        if (type == KE3) return checkBoundKe3(screen, layers);
        else return layers.size() <= layerMax;
    }
}
