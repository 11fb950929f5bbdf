/*
 * Runs the same per-group layer cap and span cap as Valide9000, then also rejects any grid cell
 * covered by more than four layers. Each check that fails throws a KommanderError with a localized
 * message.
 */
package com.jalrotro.kommander.ks;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;
import java.util.List;

public class Valide8000 extends Valide9000 {

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        int[] screenVibs = countSource(layers);
        for (int i = 0; i < screenVibs.length; i++) {
            if (screenVibs[i] > 8) {
                throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error5_d, i + 1, 8));
            }
        }

        List<Bound> bounds = new ArrayList<>(layers.size());
        for (int i = 0; i < layers.size(); i++) {
            bounds.add(process(layers.get(i).pos, screen.colWidth, screen.rowHeight));
        }

        int[] vobVibs = countVob(bounds, layers);
        for (int i = 0; i < vobVibs.length; i++) {
            if (vobVibs[i] > 16) {
                throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error6_dd, i + 1, 16));
            }
        }

        // 检测同屏重叠超过4个的
        int pixelLength = screen.colWidth.length * screen.rowHeight.length;
        // One counter per grid cell, stored row by row: row i, column j sits at i*cols+j, so with
        // 3 columns, row 1 column 2 is index 5. The bounds are in cell units, so each layer adds 1
        // to every cell it spans.
        int[] limits = new int[pixelLength];
        int mixCol = screen.colWidth.length;
        for (Bound bound : bounds) {
            for (int i = bound.y; i < bound.y + bound.h; i++) {
                for (int j = bound.x; j < bound.x + bound.w; j++) {
                    limits[i * mixCol + j]++;
                }
            }
        }
        for (int i = 0; i < pixelLength; i++) {
            if (limits[i] > 4) {
                // The message gets the 1-based cell index and the cap, written as 8/2, which is 4.
                throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error7_dd, i + 1, 8 / 2));
            }
        }
        return true;
    }
}
