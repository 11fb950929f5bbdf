/*
 * Contract for layout validators: checkBound accepts or rejects a screen's layers. By default,
 * defaultLayer builds a layer with an empty crop bound attached to KSData's selected source.
 */
package com.jalrotro.kommander.ks;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.model.Source;

import java.util.List;

public interface ValideListener{

    default Layer defaultLayer() {
        Layer layer = new Layer();
        layer.crop = new Bound();
        Source selectSource = KSData.get().getSelectSource();
        layer.setSource(selectSource.groupId,selectSource.sourceId);
        return layer;
    }

    boolean checkBound(Screen screen, List<Layer> layers);

}
