/*
 * Defines display-mode tables: Resolution pairs a width and height with a type code, and
 * ResolutionX adds horizontal and vertical porch and sync lengths plus a pixel clock, looked up
 * from one table for rate 60 and one for other rates. The static block at the end builds three
 * lists of supported modes, and the two-argument Resolution constructor depends on RESOLUTION_LIST
 * being filled first. ResolutionX.generate picks a timing row by type and rate, falling back to
 * defaultVal when the type has no row. calculte then turns the timing back into a refresh rate for
 * display.
 */
package com.jalrotro.kommander;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Constants {

    public static final boolean isAxs = true;

    public static final String POLICY_ADDRESS = "http://www.product.example/News/show/pid/4/cid/12/sid/281.html";

    /**
     * Type codes stored in Resolution.type and used as keys of ResolutionX.map60 and map50; the
     * values are not contiguous, and type 0 marks a custom mode whose timing comes from
     * defaultVal.
     */
    public static final int VIDEO_ID_1280x1024 = 100;
    public static final int VIDEO_ID_1920x1080 = 16;
    public static final int VIDEO_ID_1600x900 = 101;
    public static final int VIDEO_ID_1920x1200 = 102;
    public static final int VIDEO_ID_1280x720 = 4;
    public static final int VIDEO_ID_2048x1152 = 103;
    public static final int VIDEO_ID_1600x1200 = 104;
    public static final int VIDEO_ID_1024x768 = 107;
    public static final int VIDEO_ID_1680x1050 = 114;
    public static final int VIDEO_ID_1440x900 = 113;
    public static final int VIDEO_ID_1536x1536 = 105;
    public static final int VIDEO_ID_2560x960 = 106;
    public static final int VIDEO_ID_1280x960 = 110;
    public static final int VIDEO_ID_1360x768 = 111;
    public static final int VIDEO_ID_1366x768 = 112;
    public static final int VIDEO_ID_1400x1050 = 116;
    public static final int VIDEO_ID_1920x2160 = 117;
    public static final int VIDEO_ID_1280x800 = 109;
    public static final int VIDEO_ID_1280x768 = 108;
    public static final int VIDEO_ID_3840x660 = 229;
    /**
     * These two lists are filled by the static block at the end of the class with Arrays.asList,
     * so they are fixed-size and add or remove on them throws UnsupportedOperationException.
     */
    public static List<Resolution> RESOLUTION_LIST;
    public static List<Resolution> RESOLUTION_LIST_SV;

    /**
     * Built as a new ArrayList, so it can be resized without touching RESOLUTION_LIST, though the
     * Resolution objects inside are shared with it.
     */
    public static List<Resolution> RESOLUTION_5000E_LIST;

    /**
     * KommanderMgr uses this as the play URL of any loaded server whose stored play URL is empty.
     */
    public static final String AUX_ADDRESS = "rtsp://192.168.0.250:8554";


    /**
     * A width, height and type code; equals and hashCode use all three, so two objects of the same
     * size but different type codes are unequal.
     */
    public static class Resolution implements Cloneable {
        public int width;
        public int height;
        public int type;

        public Resolution(int width, int height, int type) {
            this.width = width;
            this.height = height;
            this.type = type;
        }

        /**
         * Takes the type code of the first RESOLUTION_LIST entry of the same size, and leaves type
         * 0 (custom) when none matches. Codes come from the VIDEO_ID constants, not
         * RESOLUTION_LIST_SV, so new Resolution(1920, 1080) gets 16 and does not equal the SV
         * entry with code 14. RESOLUTION_LIST must already be assigned, or the loop throws
         * NullPointerException.
         */
        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
            for (Resolution resolution : RESOLUTION_LIST) {
                if (resolution.width == width && resolution.height == height) {
                    this.type = resolution.type;
                    break;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The getClass comparison means a Resolution never equals a ResolutionX of the same
            // size and type, which keeps equals symmetric with ResolutionX.equals.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Resolution that = (Resolution) o;
            return width == that.width &&
                    height == that.height && type == that.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height, type);
        }

        @NonNull
        @Override
        public String toString() {
            // Only 1920x2160 output differs, by appending a 30 Hz suffix; the types listed here
            // and every other type all produce plain WIDTHxHEIGHT, such as 2560x960.
            if (type == VIDEO_ID_2048x1152 || type == VIDEO_ID_1536x1536 || type == VIDEO_ID_2560x960 || type == VIDEO_ID_3840x660) {
                return new StringBuilder()
                        .append(width)
                        .append("x")
                        .append(height).toString();
            } else if (type == VIDEO_ID_1920x2160) {
                return new StringBuilder()
                        .append(width)
                        .append("x")
                        .append(height).append("@30hz").toString();
            }
            return new StringBuilder()
                    .append(width)
                    .append("x")
                    .append(height).toString();
        }

        /**
         * Object.clone gives a shallow field copy; since the class implements Cloneable the catch
         * branch is not reached, so null is not returned in practice.
         */
        @Override
        public Resolution clone() {
            try {
                return (Resolution) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Adds front porch, sync and back porch lengths on both axes, a pixel clock and a nominal
     * rate; _rate holds the refresh rate derived by calculte.
     */
    public static class ResolutionX extends Resolution implements Cloneable {
        public int hFrontProch;
        public int hSyncTime;
        public int hBackProch;
        public int vFrontProch;
        public int vSyncTime;
        public int vBackProch;
        public int rate;
        public int clock;
        float _rate;

        /**
         * Rows are keyed by type code, one table for rate 60 and one for every other rate; each
         * row runs width, hFront, hSync, hBack, height, vFront, vSync, vBack, clock, the same
         * order as the nine-argument constructor that generate feeds them to.
         */
        public static SparseArray<int[]> map60 = new SparseArray<>();
        public static SparseArray<int[]> map50 = new SparseArray<>();

        static {
            map60.put(VIDEO_ID_1024x768, new int[]{1024, 24, 136, 160, 768, 3, 6, 29, 65000});
            map60.put(VIDEO_ID_1280x720, new int[]{1280, 64, 128, 192, 720, 5, 5, 14, 74250});
            map60.put(VIDEO_ID_1280x768, new int[]{1280, 64, 128, 192, 768, 3, 7, 20, 79500});
            map60.put(VIDEO_ID_1280x800, new int[]{1280, 72, 128, 200, 800, 3, 6, 22, 83500});
            map60.put(VIDEO_ID_1280x960, new int[]{1280, 96, 112, 312, 960, 3, 3, 34, 108000});
            map60.put(VIDEO_ID_1280x1024, new int[]{1280, 48, 112, 248, 1024, 3, 3, 36, 108000});
            map60.put(VIDEO_ID_1360x768, new int[]{1360, 64, 112, 256, 768, 3, 6, 18, 85500});
            map60.put(VIDEO_ID_1366x768, new int[]{1366, 70, 143, 213, 768, 3, 3, 24, 85500});
            map60.put(VIDEO_ID_1400x1050, new int[]{1400, 88, 144, 232, 1050, 3, 4, 32, 121750});
            map60.put(VIDEO_ID_1440x900, new int[]{1440, 80, 152, 232, 900, 3, 6, 25, 106500});
            map60.put(VIDEO_ID_1600x900, new int[]{1600, 24, 80, 96, 900, 3, 3, 94, 108000});
            map60.put(VIDEO_ID_1600x1200, new int[]{1600, 64, 46, 270, 1200, 5, 3, 42, 148500});
            map60.put(VIDEO_ID_1680x1050, new int[]{1680, 104, 176, 280, 1050, 3, 6, 30, 146250});
            map60.put(VIDEO_ID_1920x1080, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});
            map60.put(VIDEO_ID_1920x1200, new int[]{1920, 48, 32, 80, 1200, 3, 6, 26, 154000});
            map60.put(VIDEO_ID_2048x1152, new int[]{2048, 50, 90, 50, 1152, 5, 5, 15, 158000});
            map60.put(VIDEO_ID_1536x1536, new int[]{1536, 48, 32, 80, 1536, 3, 5, 8, 158000});
            map60.put(VIDEO_ID_2560x960, new int[]{2560, 50, 32, 50, 960, 3, 3, 12, 158000});
            map60.put(VIDEO_ID_1920x2160, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            // 1920x2160 uses the same row in both tables, so generate gives it identical timing at
            // either rate.
            map50.put(VIDEO_ID_1920x2160, new int[]{1920, 88, 44, 148, 2160, 8, 10, 72, 148500});
            map60.put(VIDEO_ID_3840x660, new int[]{3840, 20, 12, 12, 660, 3, 3, 12, 158000});
            // Key 0 repeats the 1920x1080 row, so generate with type 0 and rate 60 returns that
            // timing instead of calling defaultVal; map50 has no key 0, so type 0 at any other
            // rate does reach defaultVal.
            map60.put(0, new int[]{1920, 88, 44, 148, 1080, 4, 5, 36, 148500});

            map50.put(VIDEO_ID_1024x768, new int[]{1024, 40, 104, 145, 768, 3, 4, 18, 52000});
            map50.put(VIDEO_ID_1280x720, new int[]{1280, 48, 128, 176, 720, 3, 5, 16, 60700});
            map50.put(VIDEO_ID_1280x768, new int[]{1280, 56, 128, 184, 768, 3, 7, 15, 65300});
            map50.put(VIDEO_ID_1280x800, new int[]{1280, 56, 128, 184, 800, 3, 6, 17, 68000});
            map50.put(VIDEO_ID_1280x960, new int[]{1280, 72, 128, 200, 960, 3, 4, 24, 83200});
            map50.put(VIDEO_ID_1280x1024, new int[]{1280, 72, 128, 200, 1024, 3, 7, 23, 88700});
            map50.put(VIDEO_ID_1360x768, new int[]{1360, 56, 136, 192, 768, 3, 5, 17, 69100});
            map50.put(VIDEO_ID_1366x768, new int[]{1366, 56, 136, 194, 768, 3, 10, 12, 69400});
            map50.put(VIDEO_ID_1400x1050, new int[]{1400, 80, 144, 224, 1050, 3, 4, 26, 100000});
            map50.put(VIDEO_ID_1440x900, new int[]{1440, 72, 144, 216, 900, 3, 6, 20, 86900});
            map50.put(VIDEO_ID_1600x900, new int[]{1600, 80, 160, 240, 900, 3, 5, 21, 96600});
            map50.put(VIDEO_ID_1600x1200, new int[]{1600, 96, 168, 264, 1200, 3, 4, 31, 131700});
            map50.put(VIDEO_ID_1680x1050, new int[]{1680, 88, 176, 264, 1050, 3, 6, 24, 119500});
            map50.put(VIDEO_ID_1920x1080, new int[]{1920, 112, 200, 312, 1080, 3, 5, 26, 141700});
            map50.put(VIDEO_ID_1920x1200, new int[]{1920, 120, 200, 320, 1200, 3, 6, 29, 158000});
            map50.put(VIDEO_ID_2048x1152, new int[]{2048, 48, 32, 80, 1152, 3, 5, 20, 130200});
            map50.put(VIDEO_ID_1536x1536, new int[]{1536, 48, 32, 80, 1536, 3, 10, 24, 133400});
            map50.put(VIDEO_ID_2560x960, new int[]{2560, 48, 32, 80, 960, 3, 10, 10, 133600});
            map50.put(VIDEO_ID_3840x660, new int[]{3840, 48, 32, 80, 660, 3, 10, 6, 135800});

        }

        /**
         * Rate is clock times 1000 divided by the horizontal total and then the vertical total;
         * for the 1920x1080 row, 148500000 / (1920+88+44+148 = 2200) / (1080+4+5+36 = 1125) =
         * 60.0. _rate stays 0 until this runs, and neither constructor nor generate calls it, so
         * call it before rate() or the type-0 toString.
         */
        public void calculte() {
            _rate = clock * 1000f / (width + hFrontProch + hSyncTime + hBackProch) / (height + vFrontProch + vSyncTime + vBackProch);
        }

        public float rate() {
            return this._rate;
        }

        /**
         * Every timing field stays 0 here; generate calls defaultVal after this when no table row
         * exists.
         */
        public ResolutionX(int width, int height, int type) {
            super(width, height, type);
        }

        public ResolutionX(int width, int hFrontProch, int hSyncTime, int hBackProch,
                           int height, int vFrontProch, int vSyncTime, int vBackProch, int clock) {
            // Type starts at 0; generate overwrites type and rate when the row came from a table.
            super(width, height, 0);
            this.hFrontProch = hFrontProch;
            this.hSyncTime = hSyncTime;
            this.hBackProch = hBackProch;
            this.vFrontProch = vFrontProch;
            this.vSyncTime = vSyncTime;
            this.vBackProch = vBackProch;
            this.clock = clock;
        }

        public static ResolutionX generate(Resolution stdRes, int rate) {
            return generate(stdRes.width, stdRes.height, stdRes.type, rate);
        }

        public static ResolutionX generate(int width, int height, int type, int rate) {
            int[] params;
            // Any rate other than 60 selects the 50 table.
            if (rate == 60) {
                params = map60.get(type);
            } else {
                params = map50.get(type);
            }
            ResolutionX res;
            // Width and height come from the row, not from the arguments.
            if (params != null) {
                res = new ResolutionX(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
                res.type = type;
                res.rate = rate;
            } else {
                // The result gets type 0 whatever type was passed, and rate stays 0, so defaultVal
                // fills the timing; an 800x1600 request with an unknown type yields the fixed
                // 800x1600 timing.
                res = new ResolutionX(width, height, 0);
                res.defaultVal();
            }
            return res;
        }

        @Override
        public ResolutionX clone() {
            // Object.clone keeps the runtime class, so the cast holds, and every timing field and
            // _rate is copied.
            return (ResolutionX) super.clone();
        }

        @NonNull
        @Override
        public String toString() {
            // Type 0 shows the derived rate rounded to a whole number, such as 800x1600@60 after
            // calculte, and @0 before it.
            return type == VIDEO_ID_1920x2160 ? width + "x" + height + "@30hz" :
                    type == 0 ? String.format("%dx%d@%.0f", width, height, _rate) :
                            width + "x" + height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ResolutionX)) return false;
            if (!super.equals(o)) return false;
            ResolutionX that = (ResolutionX) o;
            // _rate is not compared, so two modes with equal timing are equal whether or not
            // calculte has run on each.
            return hFrontProch == that.hFrontProch &&
                    hSyncTime == that.hSyncTime &&
                    hBackProch == that.hBackProch &&
                    vFrontProch == that.vFrontProch &&
                    vSyncTime == that.vSyncTime &&
                    vBackProch == that.vBackProch &&
                    rate == that.rate &&
                    clock == that.clock;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), hFrontProch, hSyncTime, hBackProch, vFrontProch, vSyncTime, vBackProch, rate, clock);
        }

        // Fills in timing values for custom resolutions; the horizontal blanking is split into thirds
        public void defaultVal() {
            // Modes built from a table keep their table timing; only type 0 is changed.
            if (this.type == 0) {
                // 800x1600: vertical total 1600+10+5+15 = 1630, 1800000 / 1630 = 1104, less width
                // gives 304, split 101/101/102, which calculte turns into about 60.02.
                if (this.width == 800 && this.height == 1600) {
                    this.clock = 108000;
                    this.vFrontProch = 10;
                    this.vSyncTime = 5;
                    this.vBackProch = 15;
                    int hTotal = 1800000;
                    int hFreeArea = hTotal / (this.height + this.vFrontProch + this.vSyncTime + this.vBackProch) - this.width;
                    this.hFrontProch = hFreeArea / 3;
                    this.hSyncTime = hFreeArea / 3;
                    // The back porch takes the remainder, so the three parts sum to hFreeArea
                    // exactly.
                    this.hBackProch = hFreeArea - this.hFrontProch - this.hSyncTime;
                } else if (this.width == 800 && this.height == 1920) {
                    this.clock = 121750;
                    this.vFrontProch = 10;
                    this.vSyncTime = 10;
                    this.vBackProch = 10;
                    int hTotal = 2029200;
                    int hFreeArea = hTotal / (this.height + this.vFrontProch + this.vSyncTime + this.vBackProch) - this.width;
                    this.hFrontProch = hFreeArea / 3;
                    this.hSyncTime = hFreeArea / 3;
                    this.hBackProch = hFreeArea - this.hFrontProch - this.hSyncTime;
                } else {
                    this.clock = 148500;
                    this.vFrontProch = 10;
                    this.vSyncTime = 6;
                    this.vBackProch = 14;
                    // For a rate of 60 this gives 148500 * 1000 / 60 = 2475000, which fits in an
                    // int.
                    int hTotal = this.clock * 1000 / 60;
                    // Integer division, then width is subtracted; 1920x1080 gives 2475000 / 1110 =
                    // 2229, free area 309, porches 103 each. hFreeArea is positive only while
                    // width is below hTotal divided by the vertical total.
                    int hFreeArea = hTotal / (this.height + this.vFrontProch + this.vSyncTime + this.vBackProch) - this.width;
                    this.hFrontProch = hFreeArea / 3;
                    this.hSyncTime = hFreeArea / 3;
                    this.hBackProch = hFreeArea - this.hFrontProch - this.hSyncTime;
                }
            }
        }
    }

    static {
        // Order matters: RESOLUTION_5000E_LIST takes the first 14 entries, and the two-argument
        // Resolution constructor uses the first size match.
        RESOLUTION_LIST = Arrays.asList(
                new Resolution(1024, 768, VIDEO_ID_1024x768),
                new Resolution(1280, 720, VIDEO_ID_1280x720),
                new Resolution(1280, 768, VIDEO_ID_1280x768),
                new Resolution(1280, 800, VIDEO_ID_1280x800),
                new Resolution(1280, 960, VIDEO_ID_1280x960),
                new Resolution(1280, 1024, VIDEO_ID_1280x1024),
                new Resolution(1360, 768, VIDEO_ID_1360x768),
                new Resolution(1366, 768, VIDEO_ID_1366x768),
                new Resolution(1400, 1050, VIDEO_ID_1400x1050),
                new Resolution(1440, 900, VIDEO_ID_1440x900),
                new Resolution(1600, 900, VIDEO_ID_1600x900),
                new Resolution(1600, 1200, VIDEO_ID_1600x1200),
                new Resolution(1680, 1050, VIDEO_ID_1680x1050),
                new Resolution(1920, 1080, VIDEO_ID_1920x1080),
                new Resolution(1920, 1200, VIDEO_ID_1920x1200),
                new Resolution(2048, 1152, VIDEO_ID_2048x1152),
                new Resolution(1536, 1536, VIDEO_ID_1536x1536),
                new Resolution(1920, 2160, VIDEO_ID_1920x2160),
                new Resolution(2560, 960, VIDEO_ID_2560x960),
                new Resolution(3840, 660, VIDEO_ID_3840x660)
        );

        // A second numbering of the same sizes with sequential codes 1 to 19; it has no 1920x2160
        // entry, so after 1536x1536 its codes no longer equal position plus one in
        // RESOLUTION_LIST.
        RESOLUTION_LIST_SV = Arrays.asList(
                new Resolution(1024, 768, 1),
                new Resolution(1280, 720, 2),
                new Resolution(1280, 768, 3),
                new Resolution(1280, 800, 4),
                new Resolution(1280, 960, 5),
                new Resolution(1280, 1024, 6),
                new Resolution(1360, 768, 7),
                new Resolution(1366, 768, 8),
                new Resolution(1400, 1050, 9),
                new Resolution(1440, 900, 10),
                new Resolution(1600, 900, 11),
                new Resolution(1600, 1200, 12),
                new Resolution(1680, 1050, 13),
                new Resolution(1920, 1080, 14),
                new Resolution(1920, 1200, 15),
                new Resolution(2048, 1152, 16),
                new Resolution(1536, 1536, 17),
                new Resolution(2560, 960, 18),
                new Resolution(3840, 660, 19)
        );

        // Indices 0 to 13, which is 1024x768 through 1920x1080.
        RESOLUTION_5000E_LIST = new ArrayList<>(RESOLUTION_LIST.subList(0, 14));
    }
}
