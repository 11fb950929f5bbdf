/*
 * Describes an input channel by type code, size, mode, group and id. When built with a list,
 * setSelect copies an entry's basic fields into this object so it tracks the current choice. name
 * and toString label the type through SourceType and fall back to app string resources;
 * getResCount reads the per-type count, and monitorToRect turns 1-based monitor cell numbers into
 * a grid rectangle.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.Rect;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;

import java.util.List;

public class Source {
    public int type;
    public int mode;
    public int width;
    public int height;
    public int framerate;
    public int groupId;
    public int sourceId;
    public int index;
    public byte[] bright;
    public int num;
    public int[] monitor;
    public List<CropSource> cropSources;
    List<Source> sources;

    public Source() {
    }

    public Source(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public Source(int type, int mode, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    public Source(List<Source> sources, Source source) {
        this.sources = sources;
        init(source);
    }

    /**
     * Returns false with no list, or when the entry has the same sourceId even if its group
     * differs; a bad position throws from List.get.
     */
    public boolean setSelect(int position) {
        if (sources == null) return false;
        Source source = sources.get(position);
        if (source.sourceId == sourceId) {
            return false;
        }
        init(source);
        return true;
    }

    /**
     * Copies only these six fields; framerate, bright, monitor and crop data keep their old
     * values.
     */
    private void init(Source source) {
        type = source.type;
        width = source.width;
        height = source.height;
        mode = source.mode;
        groupId = source.groupId;
        sourceId = source.sourceId;
    }

    public boolean isEnable() {
        return width > 300 && height > 200;
    }

    public String name() {
        SourceType[] sourceTypes = SourceType.values();
        // Type 0 and out-of-range codes fall back to a resource string chosen by isEnable.
        if (type > 0 && type < sourceTypes.length)
            return sourceTypes[type].desc();
        return AppApplication.Companion.getInstance().getString(isEnable() ? R.string.source_name_unknow : R.string.source_name_invalid);
    }

    @Override
    public String toString() {
        // Ids are shown 1-based: type 4, group 0, id 2 prints "HDMI 1-3".
        return name() + " " + (groupId + 1) + "-" + (this.sourceId + 1);
    }

    /**
     * Each constant's ordinal is its type code, so the order must stay fixed; desc defaults to the
     * constant name and resCount to 1.
     */
    public enum SourceType {
        DEFAULT,
        CVBS,
        DVI,
        VGA,
        HDMI,
        SDI,
        YPBPR,
        SVIDEO,
        DVI2("DVI"),
        HDMI4K30(2),
        DP,
        NET,
        FIBER, BaseT,
        CVBS2("CVBS"),
        USB,
        HDDP4K(4), HS, DP4K30(2),
        IP(2),
        DP4K(4),
        HDMI4K(4),
        DP8K30(4), HD4K(4), HD4K30(2),
        ;
        final int resCount;
        final String desc;

        SourceType() {
            desc = name();
            resCount = 1;
        }

        SourceType(String desc) {
            this.desc = desc;
            resCount = 1;
        }

        SourceType(int resCount) {
            desc = name();
            this.resCount = resCount;
        }

        public String desc() {
            return desc;
        }
    }

    /**
     * Codes outside the enum, negatives included, give 0.
     */
    public int getResCount() {
        try {
            return SourceType.values()[type].resCount;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isDp4k() {
        return type == 16;
    }

    public Rect monitorToRect(int countCol, int countRow) {
        if (monitor != null && monitor.length > 0) {
            Rect rect = new Rect();
            // Example with countRow 4 and monitor {2,7}: left 1, top 0, right 3, bottom 2, with
            // right and bottom exclusive.
            rect.left = (monitor[0] - 1) % countRow;
            rect.top = (monitor[0] - 1) / countRow;
            rect.bottom = (monitor[monitor.length - 1] - 1) / countRow + 1;
            rect.right = (monitor[monitor.length - 1] - 1) % countRow + 1;
            return rect;
        }
        // Without monitor data, gives a one-cell rect at column sourceId, row groupId.
        return new Rect(sourceId, groupId, sourceId + 1, groupId + 1);
    }
}
