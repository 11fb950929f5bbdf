/*
 * Checks a layout port by port: for each output port of the screen, it weighs the layers touching
 * that port against an input limit. It can also cap how many layers overlap in any grid cell. The
 * constructor picks the per-port limit and the overlap cap from the model name. Layer rectangles
 * are mapped to cells by the same column and row walk as Valide9000.process.
 */
package com.jalrotro.kommander.ks;

import android.util.SparseArray;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;
import java.util.List;

public class Valide9800 implements ValideListener {
    /**
     * vib is the default per-port limit and windowCount is the per-cell overlap cap, where 64
     * means no overlap check.
     */
    int vib = 8;
    int windowCount = 64;

    /**
     * Unlisted models keep vib 8 and windowCount 64. Only KS6800A, KS6800B, KS8800A and KS8800B
     * set an overlap cap, of 2 or 4.
     */
    public Valide9800(String model) {
        switch (model) {
            case "GW20A":
                vib = 8;
                break;
            case "KS9800A":
                vib = 8;
                break;
            case "KS6800A":
                vib = 12;
                windowCount = 2;
                break;
            case "KS8800A":
                vib = 12;
                windowCount = 4;
                break;
            case "KS6800B":
                vib = 12;
                windowCount = 2;
                break;
            case "KS9800B":
                vib = 16;
                break;
            case "KS8800B":
                vib = 16;
                windowCount = 4;
                break;
            default:
                vib = 8;
                break;
        }
    }


    /**
     * Same walk as Valide9000.process; it returns a bound in grid cells whose w and h are counts.
     */
    private Bound process(Bound pos, int[] w, int[] h) {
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
        p.w += 1;
        p.h += 1;
        return p;
    }

    @Override
    public boolean checkBound(Screen screen, List<Layer> layers) {
        //frame
        List<Bound> bounds = new ArrayList<>(layers.size());
        for (int i = 0; i < layers.size(); i++) {
            bounds.add(process(layers.get(i).pos, screen.colWidth, screen.rowHeight));
        }
        // port -> portMatrix  port -> vibCount
        SparseArray<boolean[][]> ports = screen.ports();
        // Per-card limits in KSData, when present, replace vib. They are taken by the port's
        // position in the SparseArray rather than its key, so the array needs at least
        // ports.size() entries.
        int[] cardLimit = KSData.get().cardLimit;

        // Each port matrix marks, indexed [row][column], the cells that port drives. A port fails
        // when the weight of the layers touching it exceeds its limit.
        for (int i = 0; i < ports.size(); i++) {
            boolean[][] portMatrix = ports.valueAt(i);
            int vibLimit = vib;
            if (cardLimit != null) {
                vibLimit = cardLimit[i];
            }
            int vibCount = countVib(layers, bounds, portMatrix);
            if (vibCount > vibLimit) {
                // The message carries the limit and the 1-based port key.
                throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error3_d, vibLimit, ports.keyAt(i) + 1));
            }
        }
        // 统计每个单元格的窗口重叠数
        int cols = screen.colWidth.length;
        int rows = screen.rowHeight.length;
        // Overlap tally per cell, indexed [column][row], the reverse of the port matrices.
        int[][] limits = new int[cols][rows];

        for (Bound bound : bounds) {
            for (int i = 0; i < bound.w; i++) {
                for (int j = 0; j < bound.h; j++) {
                    limits[bound.x + i][bound.y + j]++;
                }
            }
        }
        // With the 64 flag no cell cap applies, so the layout passes once the port check is done.
        if (windowCount == 64) {
            return true;
        }

        for (int i = 0; i < limits.length; i++) {
            for (int j = 0; j < limits[i].length; j++) {
                if (limits[i][j] > windowCount) {
                    // Cells are numbered row by row from 1, as i + j*cols + 1; with 2 columns,
                    // column 1 row 1 is cell 4.
                    throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.tip_ks_screen_config_error5_d, i + j * limits.length + 1, windowCount));
                }
            }
        }


        return true;
    }

    protected int[] countSource(List<Layer> layers) {
        int[] vibCount = new int[KSData.get().sources.size()];
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            int sourceId = layer.groupId;
            vibCount[sourceId]++;
        }
        return vibCount;
    }

    /**
     * Scans each layer's cells in this port's matrix. At the first driven cell it adds that
     * layer's source getResCount and moves to the next layer with continue l1, so a layer counts
     * once per port however many of its cells the port drives.
     */
    private int countVib(List<Layer> layers, List<Bound> bounds, boolean[][] port) {
        int vibCount = 0;
        l1:
        for (int i = 0; i < bounds.size(); i++) {
            Bound bound = bounds.get(i);
            for (int j = bound.y; j < bound.y + bound.h; j++) {
                for (int k = bound.x; k < bound.x + bound.w; k++) {
                    if (port[j][k]) {
                        vibCount += layers.get(i).getSource().getResCount();
                        continue l1;
                    }
                }
            }
        }
        return vibCount;
    }

    private int countVib(List<Bound> bounds, boolean[][] port) {
        int vibCount = 0;
        l1:
        for (Bound bound : bounds) {
            for (int j = bound.y; j < bound.y + bound.h; j++) {
                for (int k = bound.x; k < bound.x + bound.w; k++) {
                    if (port[j][k]) {
                        vibCount++;
                        continue l1;
                    }
                }
            }
        }
        return vibCount;
    }

    private int countVob(List<Bound> bounds, boolean[][] port) {
        int vobCount = 0;
        for (Bound bound : bounds) {
            for (int j = bound.y; j < bound.y + bound.h; j++) {
                int count = 0;
                for (int k = bound.x; k < bound.x + bound.w; k++) {
                    if (port[j][k]) count++;
                }
                vobCount += (count + 1) / 2;
            }
        }
        return vobCount;
    }


}
