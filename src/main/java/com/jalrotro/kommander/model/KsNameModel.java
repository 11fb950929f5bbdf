/*
 * Plain holder of KS names in nested int-keyed SparseArrays, with public, mutable fields.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;

/**
 * Names a KS device keeps: windows by screen, window and layer; sources by group and id; source
 * groups, scene loops and user modes by index.
 */
public class KsNameModel {
    /**
     * Read as winInfo.get(screen).get(window).get(layer); any level may be missing and return
     * null.
     */
    public SparseArray<SparseArray<SparseArray<String>>> winInfo = new SparseArray<>();
    public SparseArray<SparseArray<String>> sourceInfo = new SparseArray<>();
    public SparseArray<String> srcGroupInfo = new SparseArray<>();
    public SparseArray<String> sceneLoopInfo = new SparseArray<>();
    public SparseArray<String> userModeInfo = new SparseArray<>();
}
