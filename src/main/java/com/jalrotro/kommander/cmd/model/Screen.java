/*
 * Holds an output screen's settings: resolution, refresh, effects, brightness and contrast tables,
 * layers, and a cell grid given by colWidth and rowHeight. The grid drives expandCell, which snaps
 * a bound to cell edges, ports, which groups port entries into per-hub cell masks, and the size
 * getters, which cache their sums. getResolution lazily caches a match from
 * Constants.RESOLUTION_LIST, and setResolution replaces that cache and sets both dimensions
 * together.
 */
package com.jalrotro.kommander.cmd.model;

import android.util.SparseArray;

import com.jalrotro.kommander.Constants;

import java.util.ArrayList;
import java.util.List;

public class Screen implements Cloneable {
    public int width, height, hz;
    public int effect, time;
    public int modeEffect, modeTime;

    public int timmingMode, monitoringMode;
    public int brightness, contrastness;
    public byte[][] bright, constract;
    public boolean blackScreen, freezeScreen;

    public int usermode = -1;

    // Expands the bound outward so that it starts and ends on cell edges;
    // an edge that cannot be found gives 0.
    public Bound expandCell(Bound bound) {
        // i carries into the end scan, so that scan starts at the column holding bound.x. Example:
        // colWidth {100,100,100}, x=150, w=60 gives startX 100 and endX 300, so x becomes 100 and
        // w becomes 200.
        int i = 0;
        int x = 0, startX = 0;
        for (int m = colWidth.length; i < m; i++) {
            if (x + colWidth[i] > bound.x) {
                startX = x;
                break;
            }
            x += colWidth[i];
        }
        int endX = 0;
        // If the right edge lies past the last column, endX stays 0 and w becomes -startX.
        for (int m = colWidth.length; i < m; i++) {
            x += colWidth[i];
            if (x >= bound.x + bound.w) {
                endX = x;
                break;
            }
        }
        bound.x = startX;
        bound.w = endX - startX;

        int j = 0;
        int y = 0, startY = 0;
        for (int m = rowHeight.length; j < m; j++) {
            if (y + rowHeight[j] > bound.y) {
                startY = y;
                break;
            }
            y += rowHeight[j];
        }
        int endY = 0;
        for (int m = rowHeight.length; j < m; j++) {
            y += rowHeight[j];
            if (y >= bound.y + bound.h) {
                endY = y;
                break;
            }
        }
        bound.y = startY;
        bound.h = endY - startY;
        return bound;
    }

    public List<Layer> layers = new ArrayList<>();

    public String name;
    public int backup[];
    public int deviceNum, flag;
    public int colWidth[], rowHeight[];
    public int ports[];

    SparseArray<boolean[][]> map;

    /**
     * Built once and cached; later changes to ports or to the grid are not picked up.
     */
    public SparseArray<boolean[][]> ports() {
        if (map != null)
            return map;
        map = new SparseArray<>();
        int cCol = colWidth.length;
        for (int i = 0; i < ports.length; i++) {
            // The hub key is the port value divided by 6, so values 0 to 5 share hub 0.
            int hubX = ports[i] / 6;
            boolean[][] control = map.get(hubX);
            if (control == null)
                map.put(hubX, control = new boolean[rowHeight.length][colWidth.length]);
            // The cell comes from the entry's position, filled row by row: with 4 columns, entry 5
            // marks row 1, column 1.
            int row = i / cCol, col = i % cCol;
            control[row][col] = true;
        }
        return map;
    }

    /**
     * A cached 0 counts as not yet computed; getRowHH and getcolWW force a fresh sum after the
     * arrays change.
     */
    public int getRowH() {
        if (cachedRowHeight != 0)
            return cachedRowHeight;
        for (int i : rowHeight) {
            cachedRowHeight += i;
        }
        return cachedRowHeight;
    }
    public int getRowHH() {
        cachedRowHeight = 0;
        for (int i : rowHeight) {
            cachedRowHeight += i;
        }
        return cachedRowHeight;
    }

    private int cachedRowHeight=0;

    public int getcolW() {
        if (cachedColWidth != 0)
            return cachedColWidth;
        int width = 0;
        for (int i : colWidth) {
            width += i;
        }
        return cachedColWidth= width;
    }

    public int getcolWW() {
        cachedColWidth=0;
        int width = 0;
        for (int i : colWidth) {
            width += i;
        }
        return cachedColWidth= width;
    }

    private int cachedColWidth=0;
    private Constants.Resolution mResolution;

    /**
     * When no list entry has the same size, caches a new Resolution built with third argument 0.
     */
    public Constants.Resolution getResolution() {
        if (mResolution != null)
            return mResolution;
        for (Constants.Resolution r : Constants.RESOLUTION_LIST) {
            if (r.width == width && r.height == height) {
                mResolution = r;
                break;
            }
        }
        if (mResolution == null) {
            mResolution = new Constants.Resolution(width, height, 0);
        }
        return mResolution;
    }

    public void setResolution(Constants.Resolution mResolution) {
        this.mResolution = mResolution;
        width = this.mResolution.width;
        height = this.mResolution.height;
    }

    /**
     * Only the grid and port arrays are copied; other arrays, layers and the ports map stay
     * shared, and the size caches are zeroed.
     */
    @Override
    public Screen clone() throws CloneNotSupportedException {
        Screen screen = (Screen) super.clone();
        if (rowHeight != null)
            screen.rowHeight = rowHeight.clone();
        if (colWidth != null)
            screen.colWidth = colWidth.clone();
        if (ports != null)
            screen.ports = ports.clone();
        screen.cachedColWidth=0;
        screen.cachedRowHeight=0;
        return screen;
    }
}
