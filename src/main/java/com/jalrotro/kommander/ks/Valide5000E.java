/*
 * Keeps the Valide9000Sera layer cap for the given model. defaultLayer attaches new layers to
 * KSData's selected source instead of group 0, source 0.
 */
package com.jalrotro.kommander.ks;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;

public class Valide5000E extends Valide9000Sera {

    public Valide5000E(String model) {
        super(model);
    }

    @Override
    public Layer defaultLayer() {
        Layer layer = new Layer();
        layer.crop = new Bound();
        Source selectSource = KSData.get().getSelectSource();
        layer.setSource(selectSource.groupId,selectSource.sourceId);
        return layer;
    }

}
