/*
 * Describes one media item whose type is a bit-flag constant and decides how to show its picture
 * in an ImageView. A static table maps single type values to an icon and background colour;
 * loadImage uses that table for non-video, non-picture types and otherwise asks the WSClient for a
 * thumbnail. Items can be groups whose children sit in data, which MediaLib flattens.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;
import android.widget.ImageView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;

import java.util.List;

public class Media {

    /**
     * Each type below sets one bit, except MT_NULL (no bits) and MT_OFFICE.
     */
    public static final int MT_NULL = 0b00000000_00000000_00000000_00000000;
    public static final int MT_VIDEOFILE = 0b00000000_00000000_00000000_00000001;
    public static final int MT_AUDIOFILE = 0b00000000_00000000_00000000_00000010;
    public static final int MT_PICTUREFILE = 0b00000000_00000000_00000000_00000100;
    /**
     * 字幕
     */
    public static final int MT_SUBTITLE = 0b00000000_00000000_00000000_00010000;

    public static final int MT_PPT = 0b00000000_00000000_00000000_01000000;

    public static final int MT_WORD = 0b00000000_00000000_00100000_00000000;
    public static final int MT_PDF = 0b00000000_00000000_01000000_00000000;
    public static final int MT_EXCEL = 0b00000000_00000000_10000000_00000000;
    /**
     * Union of MT_PPT, MT_WORD, MT_PDF and MT_EXCEL: 0x40 | 0x2000 | 0x4000 | 0x8000 = 0xE040.
     */
    public static final int MT_OFFICE = 0b00000000_00000000_11100000_01000000;

    public static final int MT_HTTP = 0b00000000_00000000_00000000_10000000;

    public static final int MT_BROWSER = 0b00000000_00000000_00010000_00000000;

    public static final int MT_MONITOR = 0b00000000_00000000_00000010_00000000;
    public static final int MT_PROGRAM = 0b00000000_00000000_00000001_00000000;
    public static final int MT_PLAYLIST = 0b00000000_00000000_00000100_00000000;

    public static final int MT_CLOCK = 0b00000000_00000000_00001000_00000000;

    public static final int MT_CAPTUREDEV = 0b00000000_00000000_00000000_00100000;

    /**
     * 截屏
     */
    public static final int MT_SCREENSHOT = 0b00000000_00000000_00000000_00001000;

    public static final int MT_SIMULATECLOCK = 0b00000000_00100000_00000000_00000000;

    public static final int MT_POSITIVETIME = 0b00000000_01000000_00000000_00000000;

    public static final int MT_WEATHER = 0b00000000_00010000_00000000_00000000;

    /**
     * 表格
     */
    public static final int MT_TABLEFORM = 0b00000000_00001000_00000000_00000000;

    /**
     * 倒计时
     */
    public static final int MT_COUNTDOWN = 0b00000000_00000100_00000000_00000000;


    public static final int MT_PREVPLAN = 0b00000000_00000010_00000000_00000000;

    public static final int MT_ENTRANCE = 0b00000000_00000001_00000000_00000000;

    public static final int MT_SOFRAMES = 0b00010000_00000000_00000000_00000000;

    public static final int MT_ALL = 0b00010000_00000000_00000000_00000000;

    public static final int MT_SPOUT = 0b01000000_00000000_00000000_00000000;


    public static final int MT_BOXBODY = 0b00100000_00000000_00000000_00000000;

    public static final int MT_COLORFULWORD = 0b00001000_00000000_00000000_00000000;

    public static final int MT_VIRTUAL = 0b00000100_00000000_00000000_00000000;

    public static final int MT_EFFECT = 0b00000010_00000000_00000000_00000000;

    public static final int MT_LOTTERY = 0b00000001_00000000_00000000_00000000;

    public static final int MT_NDI = 0b00000000_10000000_00000000_00000000;


    /**
     * Only the MT_VIDEOFILE bit; see canReplace for how it is applied.
     */
    private final  int replaceMask = 0b00000000_00000000_00000000_00000001;

    /**
     * Lookups use the exact type value, so a value combining several bits, such as MT_OFFICE,
     * finds no entry.
     */
    public static final SparseArray<MediaRes> resMaps = new SparseArray<>();

    static {
        resMaps.put(MT_AUDIOFILE, new MediaRes(0xFF65B3E9, R.drawable.icon_tools_listmp3, 0 ));
        resMaps.put(MT_PPT,  new MediaRes(0xFFF15555, R.drawable.icon_tools_listoffice, 0 ));
        resMaps.put(MT_WORD, new MediaRes(0xFFF15555, R.drawable.icon_tools_listoffice, 0 ));
        resMaps.put(MT_PDF,  new MediaRes(0xFFF15555, R.drawable.icon_tools_listoffice, 0 ));
        resMaps.put(MT_EXCEL, new MediaRes(0xFFF15555, R.drawable.icon_tools_listoffice, 0 ));
        resMaps.put(MT_SUBTITLE, new MediaRes(0xFF0AC374, R.drawable.icon_tools_text, 0 ));
        resMaps.put(MT_CLOCK, new MediaRes(0xFF76BDB1, R.drawable.icon_tools_listnum, 0 ));
        resMaps.put(MT_SIMULATECLOCK, new MediaRes(0xFF7A7A78, R.drawable.icon_tools_listtime, 0 ));
        resMaps.put(MT_TABLEFORM, new MediaRes(0xFF7A7AF5, R.drawable.icon_tools_table, 0 ));
        resMaps.put(MT_POSITIVETIME, new MediaRes(0xFF976464, R.drawable.icon_tools_ftime, 0 ));
        resMaps.put(MT_COUNTDOWN, new MediaRes(0xFF4A6E6E, R.drawable.icon_tools_listztime, 0 ));
        resMaps.put(MT_WEATHER, new MediaRes(0xFFA370AB, R.drawable.icon_tools_weather, 0 ));
        resMaps.put(MT_SPOUT, new MediaRes(0xFFA370AB, R.drawable.icon_tools_spout, 0 ));
        resMaps.put(MT_LOTTERY, new MediaRes(0xFF6084C6, R.drawable.icon_tools_choujiang, 0 ));
        resMaps.put(MT_CAPTUREDEV, new MediaRes(0xFF6E3E76, R.drawable.icon_tools_capture_dev, 0 ));
        resMaps.put(MT_HTTP, new MediaRes(0xFFFE8839, R.drawable.icon_tools_listwebfile, 0 ));
        resMaps.put(MT_BROWSER, new MediaRes(0xFF2A97BB, R.drawable.icon_tools_listwebset, 0 ));
        resMaps.put(MT_NDI, new MediaRes(0xFF4E8CD7, R.drawable.icon_tools_ndi, 0 ));
        resMaps.put(MT_SCREENSHOT, new MediaRes(0xFFD65C41, R.drawable.icon_tools_screen_shot, 0));
        resMaps.put(MT_COLORFULWORD, new MediaRes(0xFF000000, R.drawable.icon_tools_colorword, 0 ));
        resMaps.put(MT_BOXBODY, new MediaRes(0xFF0AC374, R.drawable.icon_tools_box, 0 ));
    }

    public static final class MediaRes{
        int color;
        int imgSrc;
        /**
         * Passed as 0 for every entry registered above.
         */
        int nameId;

        public MediaRes(int color, int imgSrc, int nameId) {
            this.color = color;
            this.imgSrc = imgSrc;
            this.nameId = nameId;
        }
    }

    private String id;

    private String name;

    private int type;

    private String thumb;

    private String url;

    private boolean isGroup;

    /**
     * Child items, used when isGroup is true.
     */
    private List<Media> data;

    private boolean isInsert;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when type has no bit outside replaceMask, i.e. type is 0 or 1; for example type 3
     * gives 3 & 1 = 1, which is not 3, so false.
     */
    public boolean canReplace(){
        return (type&replaceMask) == type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public List<Media> getData() {
        return data;
    }

    public void setData(List<Media> data) {
        this.data = data;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public void setInsert(boolean insert) {
        isInsert = insert;
    }

    public boolean loadImage(WSClient client, ImageView imageView) {
        // videos and pictures always load their thumbnail from the client
        final int mask = MT_VIDEOFILE | MT_PICTUREFILE;
        // The masked value can only be 0, 1, 4 or 5, so this test means neither the video nor the
        // picture bit is set.
        if((mask & type)<=0) {
            MediaRes mediaRes = resMaps.get(type);
            // A miss here, for example MT_PROGRAM, MT_PLAYLIST or any multi-bit type, falls
            // through to the client thumbnail path below.
            if (mediaRes != null) {
                imageView.setImageResource(mediaRes.imgSrc);
                imageView.setBackgroundColor(mediaRes.color);
                // MT_PPT is the one table type that also tries a client thumbnail; the type icon
                // is already set by the two lines above before that request.
                if(type == MT_PPT) {
                    if (client == null) {
                        imageView.setImageResource(mediaRes.imgSrc);
                        imageView.setBackgroundColor(mediaRes.color);
                    } else {
                        // fall back to the type icon if the thumbnail fails
                        client.loadImage(this, imageView, e -> {
                            imageView.setImageResource(mediaRes.imgSrc);
                            imageView.setBackgroundColor(mediaRes.color);
                        });
                    }
                }
                // Every path through this method returns true.
                return true;
            }
        }
        if (client == null) {
            // Clearing the drawable leaves only the load-failure background visible when there is
            // no client.
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.drawable.img_loadfail);
            return true;
        }
        client.loadImage(this, imageView);
        return true;
    }

    @Override
    public String toString() {
        // Prints only id, name and type; thumb, url and children are left out.
        return "Media{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
