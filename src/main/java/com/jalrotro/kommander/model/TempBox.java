/*
 * Holds a guid and a list of TempMode parameters; toArray indexes that list by each parameter's
 * paramType, and a later entry replaces an earlier one with the same type.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;

import java.util.List;

public class TempBox {
    private String guid;

    private List<TempMode> paramList;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public List<TempMode> getParamList() {
        return paramList;
    }

    public void setParamList(List<TempMode> paramList) {
        this.paramList = paramList;
    }

    public SparseArray<TempMode> toArray() {
        SparseArray<TempMode> params = new SparseArray<>();
        // paramList must already be set, since the loop reads it directly.
        for (TempMode param : getParamList()) {
            params.put(param.getParamType(), param);
        }
        return params;
    }
}
