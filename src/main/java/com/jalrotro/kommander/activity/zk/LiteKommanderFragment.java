/*
 * Runs a lightweight remote-control screen that talks to a server through the WebSocket client
 * wsClient, which it inherits along with mProjectInfo. initView wires the widgets, registers with
 * EventBus and sets up a refresh whose ProjectInfo result goes to init, which fills the title, IP,
 * toggles, volume and a five-column media grid. Button presses send KommanderMsg requests, while
 * server pushes arrive as KommanderAction events in onKommanderAction and update the shared
 * mProjectInfo and the views. A disconnect event either enters the onConnectChanged retry loop,
 * which logs in again and swaps the activity's socket client, or shows a dialog that ends the
 * session.
 */
package com.jalrotro.kommander.activity.zk;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.BaseConnectActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.Toast;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LiteKommanderFragment extends BaseKommanderFragment {

    /**
     * Holds the Media items of the selected library; the payload strings "image" and "mark" let
     * single cells be partly rebound instead of fully redrawn.
     */
    BaseQuickAdapter<Media, BaseViewHolder> adapter;
    TextView projectTitle, deviceIp;
    public View btnActionMute;
    View btnBlackScreen;
    SeekBar mSeekBar;
    RecyclerView recyclerView;
    ImageButton btnPlay, btnPause, btnStop;
    private ToolbarHelper mToolbarHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_lite;
    }

    @Override
    public void initView() {
        projectTitle = mView.findViewById(R.id.project_name);
        deviceIp = mView.findViewById(R.id.text_ip);
        btnActionMute = mView.findViewById(R.id.btn_action_mute);
        mSeekBar = mView.findViewById(R.id.progress_bar);
        btnBlackScreen = mView.findViewById(R.id.btn_screen_black);
        recyclerView = mView.findViewById(R.id.recycler_view);
        btnPlay = mView.findViewById(R.id.btn_action_play);
        btnPause = mView.findViewById(R.id.btn_action_pause);
        btnStop = mView.findViewById(R.id.btn_action_stop);

        //Toolbar
        mToolbarHelper = new ToolbarHelper(getActivity(), mView, 0, () -> {
            // The refresh callback asks wsClient.refreshAll for a fresh ProjectInfo and passes it
            // to init; the toolbar animation is stopped in both the success and the error branch
            // so it does not keep running after a failure.
            mToolbarHelper.startAnimDrawable();
            wsClient.refreshAll()
                    .subscribe(info -> {
                        init(info);
                        mToolbarHelper.stopAnimDrawable();
                    }, e -> {
                        Toast.show(KommanderError.valueOf(e));
                        mToolbarHelper.stopAnimDrawable();
                    });
        });

        // Registration lets onKommanderAction and onConnectionChanged receive events; it is undone
        // in onDestroyView and also in onConnectionChanged after a final disconnect.
        EventBus.getDefault().register(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A request is sent only when the thumb is released at a value different from the
                // stored volume, so dragging back to the same value sends nothing.
                if (mProjectInfo.getVolume() == seekBar.getProgress()) return;
                wsClient.send(KommanderMsg.volume(seekBar.getProgress()), JSONObject.class)
                        .subscribe(optional -> {
                            // The reply carries the volume the server applied; a reply of 0 marks
                            // the project as muted, so the mute button's selection follows the
                            // volume.
                            int volume = optional.get().optInt("volume");
                            mProjectInfo.setVolume(volume);
                            mProjectInfo.setMute(volume == 0);
                            btnActionMute.setSelected(mProjectInfo.isMute());
                            mProjectInfo.setVolume(volume);
                        }, e -> setError(e));
            }
        });

        // This is the same call the reload button of the empty-project dialog in init uses.
        mToolbarHelper.btnRefresh();

        // Media cells are laid out five per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
        adapter = new BaseQuickAdapter<Media, BaseViewHolder>(R.layout.item_main_media_lite) {
            @Override
            protected void convert(BaseViewHolder helper, Media item) {
                // Only the item whose id matches the one being output shows the marker; every
                // other cell hides it, because a recycled view may still carry the marker from an
                // earlier item.
                if (item.getId().equals(mProjectInfo.getOutPutingPrePlanId())) {
                    helper.setVisible(R.id.plan_media_using, true);
                    helper.setImageResource(R.id.plan_media_using, R.drawable.icon_shuchu);
                } else {
                    helper.setVisible(R.id.plan_media_using, false);
                }
                helper.setText(R.id.name, item.getName());
                ImageView imageView = helper.getView(com.fendatra.base.R.id.image);
                // If the thumbnail fails to load, a fallback icon and a solid background colour
                // are shown instead.
                wsClient.loadImage(item, imageView, throwable -> {
                    imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                    imageView.setBackgroundColor(0xffd15858);
                });
            }

            @Override
            protected void convert(BaseViewHolder helper, Media item, List<?> payloads) {
                if (payloads.contains("image")) {
                    ImageView imageView = helper.getView(com.fendatra.base.R.id.image);
                    wsClient.loadImage(item, imageView, throwable -> {
                        imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                        imageView.setBackgroundColor(0xffd15858);
                    });
                }
                if (payloads.contains("mark")) {
                    if (item.getId().equals(mProjectInfo.getOutPutingPrePlanId())) {
                        helper.setVisible(R.id.plan_media_using, true);
                        helper.setImageResource(R.id.plan_media_using, R.drawable.icon_shuchu);
                    } else {
                        helper.setVisible(R.id.plan_media_using, false);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The outer adapter field is used to get a typed Media. The success handler does
                // nothing; the marker moves only when a KommanderMsg_UpdatePrePlanUsingMark action
                // arrives.
                Media item = LiteKommanderFragment.this.adapter.getItem(position);
                wsClient.send(KommanderMsg.playPrePlan(item.getId(), true), Object.class)
                        .subscribe(o -> {
                        }, e -> {
                            setError(e);
                        });
            }
        });
    }

    /**
     * Stores the project as the shared state that every handler reads, then shows the project name
     * and the current server IP with the online icon.
     */
    public void init(ProjectInfo projectInfo) {
        mProjectInfo = projectInfo;
        projectTitle.setText(mProjectInfo.getProjectName());
        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
        deviceIp.setText(KommanderMgr.get().getServer().getIp());

        // With an empty project name, a dialog that cannot be closed offers to reload or
        // disconnect. The method then returns before the toggles, volume and grid are filled, so
        // those views keep their previous state.
        if (TextUtils.isEmpty(mProjectInfo.getProjectName())) {
            new AlertDialog(mContext)
                    .setCloseable(false)
                    .setMessage(R.string.message_empty_project)
                    .setPositiveButton(R.string.title_reload, (dialog, which) -> {
                        mToolbarHelper.btnRefresh();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.title_connect_break, (dialog, which) -> {
                        btnDisconnect();
                    }).show();
            return;
        }
        btnBlackScreen.setSelected(mProjectInfo.isBlackScreen());
        btnActionMute.setSelected(mProjectInfo.isMute());
        mSeekBar.setProgress(mProjectInfo.getVolume());
        updateMediaLibs(mProjectInfo.getMediaLibs());
    }

    @Override
    public void initListener() {
        // Play, pause and stop share actionPlay, which picks the request from the clicked view's
        // id.
        btnBlackScreen.setOnClickListener(v -> blackScreen(btnBlackScreen));
        btnPlay.setOnClickListener(this::actionPlay);
        btnPause.setOnClickListener(this::actionPlay);
        btnStop.setOnClickListener(this::actionPlay);
        btnActionMute.setOnClickListener(v -> actionMute());
    }

    void btnDisconnect() {
        mToolbarHelper.btnDisconnect();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Uses the first library whose type is 8: it processes that library and replaces the grid data
     * with the result, and later libraries are ignored. If the list is empty or nothing matches,
     * the grid keeps its old data.
     */
    public void updateMediaLibs(List<MediaLib> mediaLibs) {
        for (MediaLib mediaLib : mediaLibs) {
            if (mediaLib.getType() == 8) {
                mediaLib.process();
                adapter.setNewInstance(mediaLib.getProcessData());
                break;
            }
        }
    }

    void blackScreen(View view) {
        // The request asks for the opposite of the stored state. The button is re-enabled here
        // only on error. On success it stays disabled until a KommanderMsg_UpdateBlackScreen push
        // reports that switching has finished.
        view.setEnabled(false);
        wsClient.send(KommanderMsg.blackScreen(!mProjectInfo.isBlackScreen()), JSONObject.class)
                .subscribe(optional -> {

                }, e -> {
                    setError(e);
                    view.setEnabled(true);
                });
    }

    void actionPlay(View view) {
        KommanderMsg req;
        // Unknown view ids return without sending anything.
        switch (view.getId()) {
            case R.id.btn_action_pause:
                req = KommanderMsg.pause(true);
                break;
            case R.id.btn_action_play:
                req = KommanderMsg.play(true);
                break;
            case R.id.btn_action_stop:
                req = KommanderMsg.stop(true);
                break;
            default:
                return;
        }
        // The button is re-enabled on both success and error.
        wsClient.send(req, Object.class).subscribe(optional -> {
            view.setEnabled(true);
        }, e -> {
            view.setEnabled(true);
            setError(e);
        });

    }

    void actionMute() {
        // The TypeToken makes the reply parse as Map<String, Boolean>; the stored mute flag is
        // taken from its "mute" entry. The button's selection is set in the KommanderMsg_Mute
        // case, not here.
        wsClient.<Map<String, Boolean>>send(KommanderMsg.mute(!mProjectInfo.isMute()), new TypeToken<Map<String, Boolean>>() {
        }.getType()).subscribe(optional -> {
            mProjectInfo.setMute(optional.get().get("mute"));
        }, e -> {
            setError(e);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onKommanderAction(KommanderAction action) {
        // The base class handles the action first; this switch then updates the views this screen
        // owns.
        super.onKommanderAction(action);
        switch (action.action) {
            case "KommanderMsg_UpdatePrePlanUsingMark": {
                // The previous id is read before it is overwritten so both the old and the new
                // item get a "mark" rebind. For example, if output moves from the item at position
                // 2 to the one at 5, positions 2 and 5 are notified. If the id is unchanged, that
                // position is notified twice.
                String usingId = mProjectInfo.getOutPutingPrePlanId();
                String newUsingId = action.data.optString("outPutingPrePlanId");
                mProjectInfo.setEditingPrePlanId(action.data.optString("editingPrePlanId"));
                mProjectInfo.setOutPutingPrePlanId(newUsingId);

                List<Media> medias = adapter.getData();
                for (int i = 0; i < medias.size(); i++) {
                    if (medias.get(i).getId().equals(usingId)) {
                        adapter.notifyItemChanged(i, "mark");
                    }
                    if (medias.get(i).getId().equals(newUsingId)) {
                        adapter.notifyItemChanged(i, "mark");
                    }
                }
                break;
            }
            case "KommanderMsg_Volume": {
                // Setting the progress from code reaches only the empty onProgressChanged and not
                // onStopTrackingTouch, so the pushed value is not sent back to the server.
                int volume = action.data.optInt("volume");
                mProjectInfo.setVolume(volume);
                mSeekBar.setProgress(volume);
                break;
            }

            case "KommanderMsg_Mute": {
                boolean mute = action.data.optBoolean("mute");
                mProjectInfo.setMute(mute);
                btnActionMute.setSelected(mute);
                break;
            }

            case "KommanderMsg_UpdateBlackScreen": {
                // While the server reports switching, the button stays disabled. Once switching
                // ends, it is re-enabled and its selection is taken from the pushed "blackscreen"
                // flag.
                boolean switching = action.data.optBoolean("blackscreenSwitching");
                if (switching) {
                    btnBlackScreen.setEnabled(false);
                } else {
                    btnBlackScreen.setEnabled(true);
                    mProjectInfo.setBlackScreen(action.data.optBoolean("blackscreen"));
                    btnBlackScreen.setSelected(mProjectInfo.isBlackScreen());
                }
                break;
            }
            case "KommanderMsg_SetBrowserUrl": {
                String browserFileId = action.data.optString("id");
                String url = action.data.optString("url");
                // A push missing either the id or the url is ignored; otherwise every browser
                // media with that id across all program files gets the new url.
                if (TextUtils.isEmpty(browserFileId) || TextUtils.isEmpty(url)) break;
                List<ProgramFile> programFiles = mProjectInfo.getProgramFiles();
                for (ProgramFile pf : programFiles) {
                    Media media = pf.getMedia();
                    // 4096: browser media
                    if (media != null && media.getType() == Media.MT_BROWSER && browserFileId.equals(media.getId())) {
                        media.setUrl(url);
                    }
                }
                break;
            }

            case "KommanderMsg_UpdateMediaLibs": {//更新媒体库
                // The payload is cast to a list of libraries, stored, and then used to rebuild the
                // grid.
                mProjectInfo.setMediaLibs((List<MediaLib>) action.data());
                updateMediaLibs(mProjectInfo.getMediaLibs());
                break;
            }
            case "KommanderMsg_UpdateLotteryState": {
                int state = action.data.optInt("state");
                updateLottery(state);
                break;
            }
            case "KommanderMsg_SetProgFileMute": {
                String id = action.data.optString("id");
                // An id that matches no program file is ignored.
                ProgramFile programFile = mProjectInfo.getProgramFileById(id);
                if (programFile != null) {
                    programFile.setbMute(action.data.optBoolean("bMute"));
                }
                break;
            }
            case "KommanderMsg_DeleteProgFile": {
                String id = action.data.optString("id");
                ProgramFile file = mProjectInfo.getProgramFileById(id);
                if (file != null) {
                    List<ProgramFile> programFiles = mProjectInfo.getProgramFiles();
                    programFiles.remove(file);
                }
                // After the removal, the list is stored again, then the lottery state and office
                // state are recomputed.
                mProjectInfo.setProgramFiles(mProjectInfo.getProgramFiles());
                updateLottery(mProjectInfo.getLotteryState());
                updateOffice();
                break;
            }
        }
    }


    private void updateLottery(int state) {
        // Only stores the state; no view is changed here.
        mProjectInfo.setLotteryState(state);
    }

    private void updateOffice() {
        // The result of hasOffice is not used.
        mProjectInfo.hasOffice();
    }

    @Override
    public void notifyImageChanged(String id, String thumb) {
        // Stops at the first item with a matching id, stores its new thumbnail and requests an
        // "image" rebind for that cell only.
        for (int i = 0; i < adapter.getData().size(); i++) {
            Media item = adapter.getItem(i);
            if (item.getId().equals(id)) {
                item.setThumb(thumb);
                adapter.notifyItemChanged(i, "image");
                break;
            }
        }
    }

    /**
     * 连接
     */
    private int reConnectTimes = 0;
    /**
     * Set once the disconnect dialog has been shown, so that onStart no longer starts
     * reconnecting.
     */
    private boolean isDisConnectByUser = false;
    /**
     * Each run counts one attempt and retries. It is posted on deviceIp so that removeCallbacks on
     * the same view can cancel it.
     */
    Runnable reConnectRunnable = () -> {
        reConnectTimes++;
        onConnectChanged();
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(WsDisConnectEvent connectionEvent) {
        // Events marked needRetry go straight into the reconnect loop, with no dialog.
        if (connectionEvent.needRetry) {
            onConnectChanged();
            return;
        }
        //@formatter:off

        JSONObject json = (JSONObject) connectionEvent.discode;
        // Without a discode payload, code stays 0 and deviceid stays empty, which selects the
        // generic message.
        int code = 0;
        String deviceId = "";
        if (json != null) {
            code = json.optInt("discode");
            deviceId = json.optString("deviceid", "");
        }

        String msg = null;
                // Code 3 inserts the device id into its message; codes not listed here fall back
                // to the default message.
                switch (code) {
                case 0:
                    msg = getString(R.string.tip_connect_breaked);
                    break;
                case 2:
                    msg = getString(R.string.tip_server_closed);
                    break;
                case 3:
                    msg = getString(R.string.tip_connect_break_by_other_device_s, deviceId);
                    break;
                default:
                    msg = getString(R.string.tip_break_connect_by_server);
            }
        //@formatter:on

        AlertDialog dialog = new AlertDialog(mContext).setMessage(msg).setPositiveButton(R.string.ok, null);
        // However the dialog closes, dismissing it ends the session through btnDisconnect;
        // touching outside does not close it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                btnDisconnect();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stops further events from reaching this fragment after a final disconnect.
        EventBus.getDefault().unregister(this);
        isDisConnectByUser = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the screen becomes visible again with a closed socket that the user did not end,
        // the reconnect loop starts.
        if (wsClient.isClosed() && !isDisConnectByUser) {
            onConnectChanged();
        }
    }

    public void onBackPressed() {
        new AlertDialog(mContext).setMessage(R.string.message_break_connect)
                .setPositiveButton(R.string.title_connect_break_short, (dialog, which) -> btnDisconnect())
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void onConnectChanged() {
        ((AnimationDrawable) mToolbarHelper.btnRefresh.getDrawable()).start();
        // Removing any pending retry first means at most one retry is queued at a time.
        deviceIp.removeCallbacks(reConnectRunnable);
        // After more than 500 attempts, the loop gives up and disconnects.
        if (reConnectTimes > 500) {
            btnDisconnect();
            return;
        }

        // Without wifi, no login is tried; the loop shows the offline state and tries again after
        // 500 ms.
        if (!TDevice.hasWifi(mContext)) {
            deviceIp.setText("No Wifi");
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
            deviceIp.postDelayed(reConnectRunnable, 500);
            return;
        }
        deviceIp.setText(R.string.tip_reconnecting);
        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
        // On a successful login, the activity's old socket is closed and the new WSClient from the
        // server object replaces both this fragment's and the activity's client. The server record
        // is updated, the IP and online icon return, the project is reloaded and the attempt
        // counter is reset.
        ToolbarHelper.login(KommanderMgr.get().getServer(), mContext).subscribe(optional -> {
            ((BaseConnectActivity) getActivity()).socketClient.close();
            KServer server = optional.get();
            wsClient = (WSClient) server.getObj();
            ((BaseConnectActivity) getActivity()).socketClient = wsClient;
            KommanderMgr.get().updateServer(server);
            deviceIp.removeCallbacks(reConnectRunnable);
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
            deviceIp.setText(KommanderMgr.get().getServer().getIp());
            mToolbarHelper.btnRefresh();
            reConnectTimes = 0;
        }, e -> {
            // Error code -4 ends the session; any other error schedules another attempt after 1000
            // ms.
            if (e instanceof KommanderError) {
                KommanderError error = (KommanderError) e;
                if (error.code == -4) {
                    btnDisconnect();
                    return;
                }
            }
            // The new runnable is assigned to the field so that the next removeCallbacks cancels
            // this pending attempt.
            deviceIp.postDelayed(reConnectRunnable = () -> {
                reConnectTimes++;
                onConnectChanged();
            }, 1000);
        });
    }
}
