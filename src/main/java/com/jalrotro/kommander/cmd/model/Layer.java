/*
 * Model of one window placed on an output screen: its zero-based screen, group, source and window
 * indices, its position and crop Bounds, and flags. getSource resolves and caches the Source from
 * KSData's current source lists, and setSource and setIsCrop keep the crop consistent with that
 * source. getCrop turns either a preset crop region or the layer's own crop Bound into fractions
 * of the source size.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.RectF;

import com.github.solon_foot.TLog;

public class Layer {
    /**
     * 屏幕id
     */
    public int winId;

    /**
     * groupId
     */
    public int groupId;

    /**
     * sourceId
     */
    public int sourceId;

    /**
     * 排序
     */
    public int order;

    /**
     * 特征索引
     */
    public int flag;

    /**
     * 设备类型，决定源的查找方式
     */
    public int deviceType;

    /**
     * 位置信息
     */
    public Bound pos;

    /**
     * 裁切信息
     */
    public Bound crop;

    public int feature;
    public int cutLayer;
    /**
     * One-based index into the source's cropSources; 0 means the layer's own crop Bound is used
     * instead.
     */
    public int cropSource;
    public boolean freeze;

    public boolean isCrop;

    public int alpha;

    @Override
    public String toString() {
        return "Layer{" +
                "winId=" + winId +
                ", groupId=" + groupId +
                ", sourceId=" + sourceId +
                ", order=" + order +
                ", flag=" + flag +
                ", pos=" + pos +
                ", crop=" + crop +
                ", isCrop=" + isCrop +
                ", lastPos=" + lastPos +
                ", source=" + source +
                '}';
    }

    public void setIsCrop(boolean crop) {
        this.isCrop = crop;
        // An all-zero crop counts as unset; enabling crop then fills size from the layer clamped
        // to the source, e.g. layer 2000x800 on a 1920x1080 source gives 1920x800. While the
        // source list is not loaded, the layer's size is taken as it is.
        if (crop && this.crop.x == 0 && this.crop.y == 0 && this.crop.w == 0 && this.crop.h == 0) {
            int layerW = this.pos.w;
            int layerH = this.pos.h;
            Source source = getSource();
            int cropW = source != null && layerW > source.width ? source.width : layerW;
            int cropH = source != null && layerH > source.height ? source.height : layerH;
            this.crop.w = cropW;
            this.crop.h = cropH;
        }
    }

    public Bound lastPos;

    private Source source;

    /**
     * A cached source is returned without rechecking ids; while KSData has no sources, null is
     * returned and nothing is cached, so a later call retries.
     */
    public Source getSource() {
        if (source != null) return source;
        if (KSData.get().sources == null) {
            TLog.e(KSData.get().server.getIp(), KSData.get().sources);
            return null;
        }
        // deviceType picks the indexing: 5 uses groupId within group list 0, 6 uses sourceId
        // within group list 0, and every other value, 10 included, uses groupId then sourceId.
        if (deviceType == 5) {
            source = KSData.get().sources.get(0).get(groupId);
        } else if (deviceType == 6) {
            source = KSData.get().sources.get(0).get(sourceId);
        } else if (deviceType == 10) {
            source = KSData.get().sources.get(groupId).get(sourceId);
        } else {
            source = KSData.get().sources.get(groupId).get(sourceId);
        }
        return source;
    }

    /**
     * The same pair is a no-op that keeps the crop; a new pair clears the crop and the cached
     * source, then resolves the new one. crop must be non-null here and in setIsCrop.
     */
    public void setSource(int groupId, int sourceId) {
        if (groupId == this.groupId && this.sourceId == sourceId) return;
        isCrop = false;
        crop.x = 0;
        crop.w = 0;
        crop.y = 0;
        crop.h = 0;
        this.groupId = groupId;
        this.sourceId = sourceId;
        source = null;
        getSource();
    }

    /**
     * One RectF is reused by every getCrop call on this layer, so a value returned earlier changes
     * with the next call.
     */
    RectF cropRect = new RectF();

    /**
     * @return 获取layer裁切的百分比
     */
    public RectF getCrop() {
        Source source = getSource();
        if (source == null) {
            TLog.e(KSData.get().server.getIp(), KSData.get(), KSData.get().sources, this.groupId, this.sourceId);
            return null;
        }
        if (!source.isEnable()) return null;
        // A preset crop takes precedence over isCrop; cropSource 1 selects cropSources element 0.
        if (cropSource != 0) {
            return source.cropSources.get(cropSource - 1).getCrop(source);
        }
        if (!isCrop) return null;
        // Fractions of the source size: crop x=0, w=960 on a 1920-wide source gives left 0, right
        // 0.5.
        cropRect.left = (float) crop.x / source.width;
        cropRect.right = (float) (crop.x + crop.w) / source.width;
        cropRect.top = (float) crop.y / source.height;
        cropRect.bottom = (float) (crop.y + crop.h) / source.height;
        return cropRect;
    }

}
