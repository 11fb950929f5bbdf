/*
 * Wires a toolbar's IP label, refresh and disconnect buttons for an activity and handles switching
 * to another server. Tapping the IP opens a popup list of servers; picking a different one runs
 * switchLogin, which on success stores the new connection and restarts the matching main screen,
 * or on failure shows a relogin dialog or an error toast. The static login methods pick a client
 * from the server type, or, for a bare IP, probe the WebSocket port and otherwise try three
 * clients at once. The constructor reads the current server's IP from KommanderMgr, so a server
 * must already be set there.
 */
package com.jalrotro.kommander.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.AppConst;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.FaqActivity;
import com.jalrotro.kommander.activity.KomanderMainActivity;
import com.jalrotro.kommander.activity.KomanderMainLiteActivity;
import com.jalrotro.kommander.activity.PdfActivity;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.ServerAdapter;
import com.jalrotro.kommander.http.KSClient;
import com.jalrotro.kommander.http.KSClient2;
import com.jalrotro.kommander.http.TcpClient;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.utils.TCPUitls;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.LoadingDialog;
import com.jalrotro.kommander.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;

public class ToolbarHelper {
    /**
     * Held as an Activity rather than a Context so the helper can call finish() when switching
     * servers or disconnecting.
     */
    private final Activity mContext;
    public  ImageButton       btnRefresh;
    public ImageButton       btnDisconnect;
    public ImageButton       btnFaq;
    AnimationDrawable btnRefreshDrawable;
    TextView deviceIp;
    private View mView;
    private final int type;
    /**
     * Supplied by the caller and run on each refresh tap; the helper does no refreshing of its
     * own.
     */
    Runnable refreshRunnable;

    public ToolbarHelper(Activity mContext, View mView, int type, Runnable runnable) {
        this.mContext = mContext;
        this.type = type;
        this.refreshRunnable = runnable;
        this.mView = mView;

        // Must run before the drawable cast and the IP text below, because it assigns btnRefresh
        // and deviceIp.
        initView();

        // Throws ClassCastException unless btn_refresh's drawable is an AnimationDrawable; start
        // and stop of the animation depend on this field.
        btnRefreshDrawable = (AnimationDrawable) btnRefresh.getDrawable();
        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
        deviceIp.setText(KommanderMgr.get().getServer().getIp() + "");
    }

    private void initView() {

        deviceIp = mView.findViewById(R.id.text_ip);
        btnRefresh = mView.findViewById(R.id.btn_refresh);
        btnDisconnect = mView.findViewById(R.id.btn_disconnect);

        deviceIp.setOnClickListener(v -> btnTextIp());
        btnDisconnect.setOnClickListener(v -> btnDisconnect());
        btnRefresh.setOnClickListener(v -> btnRefresh());
    }

    void btnTextIp() {
        View linearLayout = View.inflate(mContext, R.layout.popup_server_list, null);
        RecyclerView server_recycle_view = linearLayout.findViewById(R.id.server_recycle_view);
        PopupWindow popupWindow = UiHelper.popupWindow(linearLayout);
        server_recycle_view.setLayoutManager(new LinearLayoutManager(mContext));
        ServerAdapter mServerAdapter = new ServerAdapter(mContext);
        server_recycle_view.setAdapter(mServerAdapter);
        server_recycle_view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The popup is dismissed first, so it closes even when the chosen server turns out
                // to be the current one.
                popupWindow.dismiss();
                KServer server = (KServer) mServerAdapter.getItem(position);
                // Picking the server already connected returns without logging in again.
                if (server.isSimilar(KommanderMgr.get().getServer())) {
                    return;
                }
                ToolbarHelper.this.switchLogin(server);
            }
        });
        UiHelper.show(popupWindow, deviceIp);
    }

    void setError(Throwable e) {
        Toast.show(KommanderError.valueOf(e));
    }

    private void switchLogin(KServer server) {
        // Shown before subscribing; both the success and the error branch dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();

        switchLogin(server, mContext).subscribe(serverOptional -> {
            // loginSuccess may finish the activity and start another one; the dialog is dismissed
            // afterwards.
            loginSuccess(serverOptional.get());
            loadingDialog.dismiss();
        }, e -> {
            loadingDialog.dismiss();
            if (e instanceof KommanderError) {
                KommanderError ex = (KommanderError) e;
                // Code 1 offers a return to ConnectActivity with ip and username passed as extras
                // and finishes this screen. Code -4 ends silently. Every other error,
                // KommanderError or not, reaches setError as a toast.
                if (ex.code == 1) {
                    new AlertDialog(mContext).setMessage(mContext.getString(R.string.message_login_password_failed, ex.toString())).setPositiveButton(R.string.login, (dialog, which) -> {
                        Intent intent = new Intent(mContext, ConnectActivity.class);
                        intent.putExtra("ip", server.getIp());
                        intent.putExtra("username", server.getUsername());
                        mContext.startActivity(intent);
                        mContext.finish();
                    }).setNegativeButton(R.string.cancel, null).show();
                    return;
                } else if (ex.code == -4) {
                    return;
                }
            }
            setError(e);
        });
    }

    /**
     * Only type 0 maps to a screen. Mode type 4 picks the lite main activity and any other mode
     * the full one. Any non-zero type shows the unknown-device toast and gives null.
     */
    public static Intent loadClassByServer(Context context, KServer server) {
        if (server.getModeType() == 4 && server.getType() == 0) {
            return new Intent(context, KomanderMainLiteActivity.class);
        }
        if (server.getType() == 0) {
            return new Intent(context, KomanderMainActivity.class);
        }else {
            Toast.show(R.string.error_unknow_device);
            return null;
        }
    }

    private void loginSuccess(KServer newServer) {
        // The connection object is handed to DataHelper and the manager is updated before the
        // screen check, so if loadClassByServer gives null the new server stays recorded while the
        // current screen stays open.
        DataHelper.set((Closeable) newServer.getObj());
        KommanderMgr.get().updateServer(newServer);

        final Intent intent = loadClassByServer(mContext, newServer);
        if (intent == null) return;
        mContext.finish();
        mContext.startActivity(intent);
    }

    public void startAnimDrawable() {
        btnRefreshDrawable.start();
    }

    public void stopAnimDrawable() {
        // Stopping is posted through the button with a 50 ms delay rather than done at once.
        btnRefresh.postDelayed(() -> btnRefreshDrawable.stop(), 50);
    }

    public void btnRefresh() {
        refreshRunnable.run();
    }

    public void btnDisconnect() {
        // Only closes the activity; no client is closed here.
        mContext.finish();
    }

    void faq() {
        // An empty help_file_location string resource opens the FAQ screen; any other value opens
        // the PDF viewer.
        if (TextUtils.isEmpty(mContext.getResources().getString(R.string.help_file_location))) {
            mContext.startActivity(new Intent(mContext, FaqActivity.class));
        } else {
            mContext.startActivity(new Intent(mContext, PdfActivity.class));
        }
    }

    public static Observable<Optional<KServer>> login(KServer server, Context context) {
        // Boxed, so the null check comes before the comparisons unbox it. Type 0 uses WSClient
        // with the stored credentials, 6 or 7 TcpClient, 10 KSClient2; any other value, for
        // example 3, falls through to KSClient.
        Integer type = server.getType();
        if (type == null) {
            return Observable.error(new KommanderError(context.getString(R.string.error_unknow_relogin)));
        }
        if (type == 0) {
            return WSClient.login(server.getIp(), server.getUsername(), server.getPassword(), server.getModeType(), context);
        } else if (type == 6 || type == 7) {
            return TcpClient.login(context, server.getIp(), server.getModeType());
        } else if(type == 10){
            return KSClient2.login(context, server.getIp(), server.getModeType());
        }else{
            return KSClient.login(context, server.getIp(), server.getModeType());
        }
    }

    public static Observable<Optional<KServer>> login(String ip, String username, String password, Context context) {

        if (ip == null || "0.0.0.0".equals(ip)) {
            return KSClient.login(context, null, null);
        }

        // probe port 1702 to decide between the WebSocket login and the other clients
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // Runs as a blocking connect on the io scheduler because of subscribeOn below; 0 and
            // 255 are only flags read by the flatMap.
            if (TCPUitls.canConnected(ip, AppConst.PORT_WS)) {
                emitter.onNext(0);
            } else {
                emitter.onNext(255);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).flatMap(found -> {
            if (found == 0) {
                return WSClient.login(ip, username, password, null, context);
            } else {
                // All three clients are tried in parallel. mergeDelayError lets each one finish
                // before errors are reported. If more than one fails and none gave a value, the
                // combined CompositeException becomes KommanderError(-2). Otherwise the errors
                // end the stream with no error.
                final boolean[] gotValue = {false};
                // gotValue is a one-element array so the lambdas can set it; a fresh one is made
                // for each probe result. Example: all three clients fail, giving a
                // CompositeException with gotValue false, so KommanderError(-2) is emitted; if
                // TcpClient emits a server and both KS clients fail, the value has passed and the
                // stream just completes.
                return Observable.mergeDelayError(TcpClient.login(context, ip, null), KSClient.login(context, ip, null), KSClient2.login(context,ip, null)).doOnNext(value -> gotValue[0] = true).onErrorResumeNext(throwable -> {
                            if (throwable instanceof CompositeException && !gotValue[0]) {
                                return Observable.error(new KommanderError(-2));
                            }
                            return Observable.empty();
                        });
            }
        });
    }

    /**
     * Delegates to the KServer login, so it uses the same client choice by type.
     */
    public static Observable<Optional<KServer>> switchLogin(KServer kServer, Context context) {
        return login(kServer, context);
    }

}
