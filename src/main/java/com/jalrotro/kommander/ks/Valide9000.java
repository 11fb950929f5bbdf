/*
 * Validates a screen's layer list. No source group may feed more than eight layers. Each layer's
 * pixel rectangle is then mapped onto the screen's grid of columns and rows, and each group is
 * charged a cost from the spans it covers, capped at sixteen. Any violation throws a
 * KommanderError. Subclasses reuse the mapping in process.
 */
package com.jalrotro.kommander.ks;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;
import java.util.List;

public class Valide9000 implements ValideListener {

    /**
     * Maps a pixel rectangle to grid cells. It skips columns that end at or before pos.x and marks
     * the next one as the first column. It then adds widths until the running sum reaches
     * pos.x+pos.w and stores last minus first; rows work the same way. For example, with widths
     * {1920,1920,1920}, x=1000 and w=1500, column 0 holds x and the sum reaches 3840 at column 1,
     * so x=0 and w=1.
     */
    protected Bound process(Bound pos, int[] w, int[] h) {
        Bound p = new Bound();
        //左，右，边界
        for (int i = 0, sum = 0; i < w.length; i++) {
            if (sum + w[i] <= pos.x) {
                sum += w[i];
                continue;
            }
            p.x = i;
            int j = i;
            while (j < w.length) {
                sum += w[j];
                if (sum >= pos.x + pos.w) {
                    p.w = j - p.x;
                    break;
                }
                j++;
            }
            break;
        }
        //上，下，边界
        for (int i = 0, sum = 0; i < h.length; i++) {
            if (sum + h[i] <= pos.y) {
                sum += h[i];
                continue;
            }
            p.y = i;
            int j = i;
            while (j < h.length) {
                sum += h[j];
                if (sum >= pos.y + pos.h) {
                    p.h = j - p.y;
                    break;
                }
                j++;
            }
            break;
        }
        // Turns the last-minus-first index into a cell count, so the example above yields w=2 and
        // a rectangle inside one cell gets 1.
        p.w += 1;
        p.h += 1;
        return p;
    }

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        // The message reports the 1-based group number and the cap of eight.
        int[] screenVibs = countSource(layers);
        for (int i = 0; i < screenVibs.length; i++) {
            if (screenVibs[i] > 8) {
                throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error5_d, i + 1, 8));
            }
        }
        // bounds stays index-aligned with layers, which countVob relies on to find each bound's
        // group.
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
        return true;
    }

    /**
     * Counts layers per groupId in an array sized by KSData's source count, so every groupId must
     * be below that count.
     */
    protected int[] countSource(List<Layer> layers) {
        int[] vibCount = new int[KSData.get().sources.size()];
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            int sourceId = layer.groupId;
            vibCount[sourceId]++;
        }
        return vibCount;
    }

    //计算每个信号源对应的vob数量
    protected int[] countVob(List<Bound> bounds, List<Layer> layers) {
        int[] vobCount = new int[KSData.get().sources.size()];
        // For example, a span of 3 columns by 2 rows adds 3*3/2 = 4 with integer division, and 2
        // columns by 3 rows adds 2*4/2 = 4.
        for (int i = 0; i < bounds.size(); i++) {
            Bound bound = bounds.get(i);
            // Adds w*(h+1)/2 from each bound's grid span to its layer's group.
            vobCount[layers.get(i).groupId] += (bound.w * (bound.h + 1) / 2);
        }
        return vobCount;
    }

}
