/*
 * Shows one window layer of a screen layout as a coloured tile that can switch to a live
 * TextureView. The Layer to describe is read from the view's tag. update() builds a one-line
 * header and a multi-line description from that Layer and from KSData, and dispatchDraw paints
 * them whenever the TextureView is hidden. openSurface toggles between the tile and the
 * TextureView. Each new KsView takes the next colour from the shared ColorHelper sequence, and
 * type and screenIndex, fixed at construction, choose which labels update() writes.
 */
package com.jalrotro.kommander.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.utils.TDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class KsView extends FrameLayout {
    public TextureView textureView;
    StaticLayout staticLayout;

    /**
     * Height of the white header band at the top of the tile; the description text starts below
     * it.
     */
    int textHeadHeight = 0;
    String headText = "";
    String descText;
    boolean showInfo;
    TextPaint textPaint;
    /**
     * Tile colour, taken once from ColorHelper in init and reapplied whenever openSurface(false)
     * is called.
     */
    int color = 0;

    Paint paint = new Paint();
    private int padding;
    private int padding5;
    private final int type;
    private final int screenIndex;

    public KsView(@NonNull Context context, int type, int screenIndex) {
        super(context);
        // init runs before type and screenIndex are assigned, so it must not read them.
        init(context);
        this.type = type;
        this.screenIndex = screenIndex;
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        padding = TDevice.dpToPixe(context, 3);
        padding5 = TDevice.dpToPixe(context, 5);
        textHeadHeight = TDevice.dpToPixe(context, 18);
        textureView = new TextureView(context);
        textureView.setVisibility(INVISIBLE);
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TDevice.dpToPixe(context, 11));

        paint.setTextSize(TDevice.dpToPixe(context, 11));

        color = ColorHelper.getColor();
        // Starts in tile mode, with the TextureView hidden and the background set to the tile
        // colour.
        openSurface(false);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(textureView, lp);

        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textureView.layout(0, 0, right - left, bottom - top);
        // Every layout pass rebuilds the texts, so the wrapped description follows the current
        // view width.
        update();
    }

    /**
     * Turning info off clears both strings and leaves only the header band drawn.
     */
    public void setShowInfo(boolean show) {
        showInfo = show;
        update();
    }

    /**
     * Rebuilds headText and descText from the Layer stored as the tag, and does nothing while no
     * tag is set.
     */
    public void update() {
        Layer layer = (Layer) getTag();
        if (layer == null) {
            return;
        }
        if (!showInfo) {
            headText = "";
            descText = "";
            invalidate();
            return;
        }
        final Source source = layer.getSource();
        final StringBuffer sb = new StringBuffer();

        final Bound pos = layer.pos;
        // Window label: types 5 and 6 look up a fixed name table by layer.flag, which must be 0 to
        // 7. Other types use the 1-based flag, prefixed by the 1-based screen when screenIndex is
        // not negative, so screenIndex 0 and flag 2 give 'WIN:1-3'.
        sb.append("WIN:");
        if(type == 5 || type == 6){
            String[] lianUserWinIndex = {"MAIN-1", "MAIN-2", "PIP-1", "PIP-2", "PIP-3", "PIP-4", "PIP-5", "PIP-6"};
            sb.append(lianUserWinIndex[layer.flag]);
        }else {
            if (screenIndex >= 0) {
                sb.append(screenIndex + 1);
                sb.append("-");
            }
            sb.append(layer.flag + 1);
        }
        sb.append('(');
        if (type == 10) {
            // 画面源
            if (layer.cropSource != 0) {
                // cropSource is 1-based here, and 0 means the layer uses the whole source.
                sb.append(source.cropSources.get(layer.cropSource - 1).name);
            } else {
                String name = KSData.get().sourceName(source, null);
                // Without a configured name, the label is built from 1-based ids, so group 0 and
                // source 4 give 'S1-5'.
                if (name == null) {
                    sb.append('S');
                    sb.append(source.groupId + 1);
                    sb.append('-');
                    sb.append(source.sourceId + 1);
                } else {
                    sb.append(name);
                }
            }
        } else if (type == 2 || type == 3 || type == 4) {
            String name = KSData.get().sourceName(source, null);
            if (name == null) {
                sb.append('S');
                sb.append(source.groupId + 1);
                sb.append('-');
                sb.append(source.sourceId + 1);
            } else {
                sb.append(name);
            }
        } else if (type == 5 || type == 6) {
            // Types 5 and 6 show only the 1-based group, and all remaining types only the 1-based
            // source id.
            sb.append('S');
            sb.append(source.groupId + 1);
        } else {
            sb.append('S');
            sb.append(source.sourceId + 1);
        }

        sb.append(')');
        headText = sb.toString();
        // The buffer is reused for the description once the header is stored.
        sb.setLength(0);
        // Type 2 adds the window name, looked up with the parent's user mode and current screen
        // index; the parent is cast to KommanderKsEditFragment, and any exception simply leaves
        // the line out.
        if (type == 2) {
            try {
                KommanderKsEditFragment fragment = (KommanderKsEditFragment) getParent();
                String name = KSData.get().winName(fragment.getScreen().usermode, fragment.getCurrentScreenIndex(), layer, null);
                if (name != null) {
                    sb.append(getResources().getString(R.string.info_window_name));
                    sb.append(':');
                    sb.append(name);
                    sb.append('\n');
                }
            } catch (Exception ignore) {
            }
        } else if (type == 10) {
            // Type 10 looks the name up by the layer's own winId with user mode 0, and also drops
            // the line on any exception.
            try {
                String name = KSData.get().winName(0, layer.winId, layer, null);
                if (name != null) {
                    sb.append(getResources().getString(R.string.info_window_name_kex));
                    sb.append(':');
                    sb.append(name);
                    sb.append('\n');
                }
            } catch (Exception ignore) {
            }
        }


        // Position, size and source-type lines follow, each written as label, colon and
        // comma-separated values.
        if (type == 10) {
            sb.append(getResources().getString(R.string.info_window_pos_kex));
        } else {
            sb.append(getResources().getString(R.string.info_window_pos));
        }
        sb.append(':');
        sb.append(pos.x);
        sb.append(',');
        sb.append(pos.y);
        sb.append('\n');

        // 大小
        sb.append(getResources().getString(R.string.info_window_size));
        sb.append(':');
        sb.append(pos.w);
        sb.append(',');
        sb.append(pos.h);
        sb.append('\n');

        // 画面类型
        sb.append(getResources().getString(R.string.info_window_type));
        sb.append(':');
        sb.append(source.name());
        sb.append('\n');

        // Resolution is shown only for an enabled source, with the frame rate added for type 10;
        // otherwise the line reports the source as lost.
        if (source.isEnable()) {
            sb.append(getResources().getString(R.string.info_window_resolution));
            sb.append(':');
            sb.append(source.width);
            sb.append('x');
            sb.append(source.height);
            if (type == 10) {
                sb.append('@');
                sb.append(source.framerate);
                sb.append("HZ");
            }
            sb.append('\n');

            // Outside type 10 a crop line follows: the crop rectangle as 'x,y w,h' when the layer
            // is cropped, or the global label otherwise.
            if (type != 10) {
                // 截取
                if (layer.isCrop) {
                    Bound crop = layer.crop;
                    sb.append(getResources().getString(R.string.info_window_local));
                    sb.append(':');
                    sb.append(crop.x);
                    sb.append(',');
                    sb.append(crop.y);
                    sb.append(' ');
                    sb.append(crop.w);
                    sb.append(',');
                    sb.append(crop.h);
                } else {
                    sb.append(getResources().getString(R.string.info_window_global));
                }
            }
        } else {
            sb.append(getResources().getString(R.string.info_window_resolution));
            sb.append(':');
            sb.append(getResources().getString(R.string.info_window_source_lost));
            sb.append('\n');
        }
        descText = sb.toString();

        // Wrapping is deferred with post so that it runs once the view has a width; while the
        // width is not above padding5 it is skipped and the previous StaticLayout is kept.
        post(() -> {
            if (getWidth() > padding5) {
                staticLayout = new StaticLayout(descText, textPaint, getWidth() - padding5, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
            }
            invalidate();
        });
    }


    /**
     * true shows the live TextureView over the border background; false returns to the plain tile
     * colour, and only then does dispatchDraw paint the texts.
     */
    public void openSurface(boolean open) {
        if (open) {
            setBackgroundResource(R.drawable.screen_output_border);
            textureView.setVisibility(View.VISIBLE);
        } else {
            setBackgroundColor(color);
            textureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn over the live surface while it is visible.
        if (textureView.getVisibility() == View.VISIBLE) {
            return;
        }

        paint.setColor(Color.WHITE);
        // The white header band is drawn even when info is off.
        canvas.drawRect(0, 0, getWidth(), textHeadHeight, paint);
        if (!showInfo) {
            return;
        }
        paint.setColor(0xFF0186B7);
        // The header is drawn in blue inside the band, with its baseline one text size below the
        // top padding.
        canvas.drawText(headText, padding5, padding + paint.getTextSize(), paint);
        if (staticLayout != null) {
            // The description starts at the band's bottom edge and is inset by padding5, matching
            // the width it was wrapped to.
            canvas.translate(padding5, textHeadHeight);
            staticLayout.draw(canvas);
        }
    }

    /**
     * Colour source shared by every KsView tile: one static instance hands out colours in list
     * order.
     */
    static class ColorHelper {
        private static final ColorHelper helper = new ColorHelper();

        int index = 0;
        List<Integer> colors = new ArrayList<>(Arrays.asList(
                0xFF2817C9,
                0xFF996666,
                0xFFC58C00,
                0xFF6666CC,
                0xFF3366FF,
                0xFF0099CC,
                0xFF009966,
                0xFFD03C08,
                0XFF98362F,
                0XFF66B7BD,
                0XFF344444,
                0XFFAAF111,
                0XFFA40069,
                0XFF146E6E,
                0XFFA55555,
                0XFFCDCD00,
                0XFF8F546F,
                0XFF0D9652,
                0XFFEE9572,
                0XFF2D86A4,
                0XFF6E2DA4,
                0XFFF35BE9,
                0XFF39832F,
                0XFF7E7050,
                0XFF2D0957,
                0XFF317C68,
                0XFF084CA4,
                0XFF4C3B7C,
                0XFF436046,
                0XFFFF2C6B,
                0XFFFFF1A3
        ));

        Random random = new Random();

        /**
         * Random colour with any hue, saturation 0.8 to 0.9 and value 0.8 to 1.0, used once the
         * fixed list runs out.
         */
        int nextColor() {
            return android.graphics.Color.HSVToColor(new float[]{
                    random.nextFloat() * 360, 0.8f + random.nextFloat() / 10, 0.8f + random.nextFloat() / 5
            });
        }

        /**
         * When the index passes the end, a random colour is appended first, so the list only grows
         * and every index stays valid.
         */
        int _getColor() {
            if (index >= colors.size()) {
                colors.add(nextColor());
            }
            return colors.get(index++);
        }

        /**
         * Restarts from the first colour; appended random colours are kept, so the same sequence
         * repeats after each reset.
         */
        public static void reset() {
            helper.index = 0;
        }

        static int getColor() {
            return helper._getColor();
        }
    }
}
