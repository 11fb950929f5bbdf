/*
 * Builds outgoing command frames for one device family: a screen layout payload, a read of the map
 * and a write of it.
 */
package com.jalrotro.kommander.cmd;

import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.utils.ByteArrayBuffer;

public class Layer5000ECmd {

    public static BaseCode screen(Screen screen) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        int row = screen.rowHeight.length;
        int col = screen.colWidth.length;
        buffer.write1(row);
        buffer.write1(col);
        buffer.write1(screen.getResolution().type);
        buffer.write2(screen.width);
        buffer.write2(screen.height);

        // Cells are written row by row, each as column width followed by row height; a screen with
        // 2 rows and 3 columns yields six pairs.
        for (int h : screen.rowHeight)
            for (int w : screen.colWidth) {
                buffer.write2(w);
                buffer.write2(h);
            }
        return new BaseCode(1, 85, buffer.toByteArray());
    }

    public static BaseCode readMap() {
        return new BaseCode(49, 0, 0);
    }

    public static BaseCode setMap(int[] map) {
        byte[] bytes = new byte[map.length + 1];
        // The count byte keeps only the low eight bits of the length, as does each entry; {3,1,2}
        // becomes [3,3,1,2].
        bytes[0] = (byte) (map.length & 255);

        for (int i = 0; i < map.length; i++) {
            bytes[i + 1] = (byte) (map[i] & 255);
        }
        return new BaseCode(49, bytes);
    }

}
