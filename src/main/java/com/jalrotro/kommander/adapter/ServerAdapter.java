/*
 * Binds KommanderMgr's server list into rows that show the IP, the name and an icon for the type.
 * The row matching the current server gets the bold "use" icon. Every other row is dimmed and then
 * checked for TCP reachability on an io thread, and the result recolours that row on the main
 * thread. Each row view is tagged with its KServer, which lets a late result be matched to the
 * row.
 */
package com.jalrotro.kommander.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.utils.TCPUitls;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ServerAdapter extends QuickAdapter<KServer> {
    int textColor;
    ColorStateList colorNor;
    ColorStateList colorInvalid;
    /**
     * Both arrays are indexed by the imgId computed in convert, which runs from 0 to 4. In each
     * array, entries 3 and 4 are the same drawable.
     */
    int[] imgsSel = {R.drawable.icon_kom_sel_lite, R.drawable.icon_control_sel_lite, R.drawable.icon_simple_sel_lite, R.drawable.icon_stitcherl_sel, R.drawable.icon_stitcherl_sel};
    int[] imgsUse = {R.drawable.icon_kom_use_lite, R.drawable.icon_control_use_lite, R.drawable.icon_simple_use_lite, R.drawable.icon_stitcherl_use, R.drawable.icon_stitcherl_use};

    public ServerAdapter(Context context) {
        super(R.layout.item_main_server, KommanderMgr.get().getServerList());
        // getColor falls back to -1 when the theme resolves no textColor.
        textColor = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColor}).getColor(0, -1);
        colorNor = context.getTheme().obtainStyledAttributes(new int[]{R.attr.popup_icon_color}).getColorStateList(0);
        colorInvalid = context.getTheme().obtainStyledAttributes(new int[]{R.attr.popup_text_color_disable}).getColorStateList(0);
    }

    @Override
    protected void convert(VHolder holder, KServer kServer) {
        holder.setText(R.id.text, kServer.getIp() + " " + kServer.getServerName());
        // The tag is reset on every bind, so the async check below compares against the server
        // this holder shows now.
        holder.itemView.setTag(kServer);

        // For type 0, modeType 1, 2 and 4 map to 0, 1 and 2, and anything else maps to 3. For
        // other types, modeType 4 gives 4 and anything else gives 3. For example, type 1 with
        // modeType 2 gives 3.
        int imgId = kServer.getType() == 0 ? (kServer.getModeType() == 1 ? 0 : kServer.getModeType() == 2 ? 1 : kServer.getModeType() == 4 ? 2 : 3) : kServer.getModeType() == 4 ? 4 : 3;
        ImageView iv = (ImageView) holder.getView(com.fendatra.base.R.id.image);
        TextView tv = (TextView) holder.getView(R.id.text);
        if (kServer.isSimilar(KommanderMgr.get().getServer())) {
            iv.setImageResource(imgsUse[imgId]);
            // Clearing the tint shows the use icon in its own colours, since a recycled holder may
            // still carry a dimmed row's tint.
            iv.setImageTintList(null);
            holder.setImageResource(com.fendatra.base.R.id.image, imgsUse[imgId]);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Only imgId 0, which is type 0 with modeType 1, gets blue2 text.
            if (imgId == 0) {
                tv.setTextColor(tv.getResources().getColor(R.color.blue2));
            } else {
                tv.setTextColor(colorNor);
            }

        } else {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            iv.setImageResource(imgsSel[imgId]);
            iv.setImageTintList(colorNor);
            holder.setImageResource(com.fendatra.base.R.id.image, imgsSel[imgId]);
            // The row stays dimmed until the reachability result arrives.
            tv.setTextColor(colorInvalid);
            iv.setImageTintList(colorInvalid);
            // Check reachability off the main thread; only apply if the holder still shows this server
            Observable.create(objectObservableEmitter -> objectObservableEmitter.onNext(TCPUitls.canConnected(kServer))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                if (holder.itemView.getTag() == kServer) {
                    // A reachable server restores the normal icon tint and the theme text colour,
                    // and an unreachable one stays in colorInvalid.
                    iv.setImageTintList(((Boolean) o) ? colorNor : colorInvalid);
                    if ((Boolean) o) {
                        holder.setTextColor(R.id.text, textColor);
                    } else {
                        tv.setTextColor(colorInvalid);
                    }

                }
            });
        }
    }
}
