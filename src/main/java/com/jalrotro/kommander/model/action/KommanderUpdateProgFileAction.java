/*
 * Wraps a list of ProgramFile objects in a final public field that is assigned once in the
 * constructor.
 */
package com.jalrotro.kommander.model.action;

import com.jalrotro.kommander.model.ProgramFile;

import java.util.List;

public class KommanderUpdateProgFileAction {

    public KommanderUpdateProgFileAction(List<ProgramFile> data) {
        this.data = data;
    }

    public final List<ProgramFile> data;
}
