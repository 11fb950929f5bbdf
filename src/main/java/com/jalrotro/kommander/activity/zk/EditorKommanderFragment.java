/*
 * Drives a remote editing screen for a canvas server reached through wsClient. It binds the views,
 * plays the server's preview stream in mVideoPlayer, and turns button presses, drag-and-drop and
 * selection changes into KommanderMsg requests. State pushed back by the server arrives through
 * the EventBus subscribers. They patch the shared mProjectInfo and then redraw
 * mKommanderEditFragment and the action bar. The action bar is one of two ActionBarHelper
 * subclasses, chosen in initView by device type. When the socket drops, onConnectChanged retries
 * login on a timer and installs the new client; initView must run before init, because init uses
 * actionBarHelper and the helpers that initView creates.
 */
package com.jalrotro.kommander.activity.zk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.AppApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.BaseConnectActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.WebBrowserActivity;
import com.jalrotro.kommander.activity.helper.KommanderEditHelper;
import com.jalrotro.kommander.activity.helper.MainResourceHelper;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.KommandScheduleDialog2;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.LiandongDialog;
import com.jalrotro.kommander.widget.LotteryDialog;
import com.jalrotro.kommander.widget.ScreenBrightContrastSettingDialog;
import com.jalrotro.kommander.widget.SeekbarView;
import com.jalrotro.kommander.widget.SwipeScrollView;
import com.jalrotro.kommander.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * mProjectInfo is the local copy of the server's project. Most local fields change only after a
 * server reply or a pushed event. Deleting a program file is the exception: the file is removed
 * locally before the request is sent.
 */
public class EditorKommanderFragment extends BaseKommanderFragment {

    private ToolbarHelper mToolbarHelper;
    /**
     * isPreset() on this adapter decides whether the preset list is on screen, and so whether
     * actionSave and the preset-mark event must reload or notify the resource helper.
     */
    public MainResourceHelper.TagAdapter mTagAdapter;
    /**
     * Found with findViewById, so this is a view in the layout. It holds the current selection
     * returned by getSelect() and redraws from the lists and positions passed to update(...).
     */
    public KommanderEditFragment mKommanderEditFragment;
    public RecyclerView mTagRecyclerView;
    private MainResourceHelper mMainResourceHelper;

    /**
     * Serves as the connection status label (the IP, "No Wifi" or reconnecting) and also as the
     * host on which reConnectRunnable is posted and removed.
     */
    TextView deviceIp;

    CustomerVideoPlayer mVideoPlayer;

    /**
     * Property panel opened and closed with smoothOpen and smoothClose. On phones its scroll
     * offset also shifts moreIno sideways.
     */
    SwipeScrollView layoutPropery;
    View btnMediaProperty, btnMenuClose;
    /**
     * Checked from updateRealMode to match the server's mode. Clicking its buttons only sends a
     * request.
     */
    RadioGroup rgRealMode;
    RadioButton rbModePvw, rbModePgm;
    ImageButton btnShuchu, btnActionMove, btnActionClear;
    View btnShareUpdate;
    public RecyclerView mRecyclerView;
    public View properyMoveTop, properyMoveBottom, properyMoveUp, properyMoveDown;
    View btnActionSave;
    public TextView propertyName;
    public EditText propertyX, propertyY, propertyW, propertyH, propertyAng;
    /**
     * Receives the playback progress that notifySeekBar forwards, together with the client needed
     * to send seeks.
     */
    SeekbarView seekBarLayout;

    @Override
    public int getLayoutId() {
        return com.fendatra.screencontrol.R.layout.fragment_kommand_editor;
    }

    /**
     * Both radio buttons go to modeSwitch, which reads the clicked view's id to tell PGM from PVW.
     */
    private void bindListener() {
        btnMediaProperty.setOnClickListener((v) -> openMediaProperty());
        btnMenuClose.setOnClickListener((v) -> closeMediaProperty());
        rbModePgm.setOnClickListener((v) -> modeSwitch(v));
        rbModePvw.setOnClickListener((v) -> modeSwitch(v));
        btnShuchu.setOnClickListener((v) -> setBtnShuchu());
        btnActionSave.setOnClickListener((v) -> actionSave());
        btnActionMove.setOnClickListener((v) -> actionMove(v));
        btnActionClear.setOnClickListener((v) -> actionClear());
    }

    @Override
    public void initView() {

        deviceIp = mView.findViewById(R.id.text_ip);
        mVideoPlayer = mView.findViewById(com.fendatra.screencontrol.R.id.video_player);
        rgRealMode = mView.findViewById(com.fendatra.screencontrol.R.id.rg_mode);
        btnShuchu = mView.findViewById(com.fendatra.screencontrol.R.id.btn_shuchu);


        mTagRecyclerView = mView.findViewById(com.fendatra.screencontrol.R.id.tag_recycler_view);
        mRecyclerView = mView.findViewById(R.id.recycle_view);

        mKommanderEditFragment = mView.findViewById(com.fendatra.screencontrol.R.id.video_player_edit);
        btnMediaProperty = mView.findViewById(com.fendatra.screencontrol.R.id.menu_open);
        btnMenuClose = mView.findViewById(com.fendatra.screencontrol.R.id.menu_close);
        layoutPropery = mView.findViewById(com.fendatra.screencontrol.R.id.layout_property);


        rbModePgm = mView.findViewById(com.fendatra.screencontrol.R.id.mode_pgm);
        rbModePvw = mView.findViewById(com.fendatra.screencontrol.R.id.mode_pvw);

        btnActionMove = mView.findViewById(com.fendatra.screencontrol.R.id.btn_action_move);
        btnActionClear = mView.findViewById(com.fendatra.screencontrol.R.id.btn_action_clear);
        btnActionSave = mView.findViewById(com.fendatra.screencontrol.R.id.btn_action_save);

        properyMoveTop = mView.findViewById(com.fendatra.screencontrol.R.id.property_move_top);
        properyMoveBottom = mView.findViewById(com.fendatra.screencontrol.R.id.property_move_bottom);
        properyMoveUp = mView.findViewById(com.fendatra.screencontrol.R.id.property_move_up);
        properyMoveDown = mView.findViewById(com.fendatra.screencontrol.R.id.property_move_down);

        propertyName = mView.findViewById(com.fendatra.screencontrol.R.id.property_name);
        propertyX = mView.findViewById(com.fendatra.screencontrol.R.id.property_x);
        propertyY = mView.findViewById(com.fendatra.screencontrol.R.id.property_y);
        propertyW = mView.findViewById(com.fendatra.screencontrol.R.id.property_w);
        propertyH = mView.findViewById(com.fendatra.screencontrol.R.id.property_h);
        propertyAng = mView.findViewById(com.fendatra.screencontrol.R.id.property_ang);

        btnShareUpdate = mView.findViewById(com.fendatra.screencontrol.R.id.btn_action_gengxin);

        seekBarLayout = mView.findViewById(com.fendatra.screencontrol.R.id.seek_bar_layout);

        // Must follow the lookups above, since every listener it sets dereferences one of those
        // fields.
        bindListener();

        // Chooses the pad or phone action bar. Both constructors look up their own buttons in
        // getView(), and ActionPhone also uses layoutPropery and mVideoPlayer, so this step must
        // come after those fields are assigned.
        if (AppApplication.Companion.isPad()) {
            actionBarHelper = new ActionBarPad(getView());
        } else {
            actionBarHelper = new ActionPhone(getView());
        }
        // The callback handed to ToolbarHelper is the refresh action. It starts the toolbar
        // animation, fetches the whole project with refreshAll and passes it to init, stopping the
        // animation on success and on error alike.
        mToolbarHelper = new ToolbarHelper(getActivity(), mView, 0, () -> {
            mToolbarHelper.startAnimDrawable();
            wsClient.refreshAll().subscribe((data) -> {
                init(data);
                mToolbarHelper.stopAnimDrawable();
            }, (e) -> {
                Toast.show(KommanderError.valueOf(e));
                mToolbarHelper.stopAnimDrawable();
            });
        });
        // In display mode the IP label and refresh button are hidden, and onStop later skips
        // native_profileEnd.
        mKommanderEditFragment.setDisplayMode(wsClient.displayMode);
        if (wsClient.displayMode) {
            deviceIp.setVisibility(View.GONE);
            mToolbarHelper.btnRefresh.setVisibility(View.GONE);
        }
        // Registration lets the @Subscribe methods below receive server events. onDestroyView
        // unregisters, and so does onConnectionChanged once the server has ended the session.
        EventBus.getDefault().register(this);

        // The helper is built for its side effects on this fragment; no reference to it is kept.
        new KommanderEditHelper(this);
        mMainResourceHelper = new MainResourceHelper(this);


        // A successful prepare resets videoErrorTimes, so a later failure again gets one automatic
        // retry.
        mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                videoErrorTimes = 0;
                mKommanderEditFragment.setAuxMode(true);
                TLog.e("prepare");
            }
        });
        // Only the first error since the last successful prepare schedules playVideo again after
        // 500 ms. A second error in a row leaves aux mode off until something else restarts
        // playback. Returning true marks the error as handled.
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                videoErrorTimes++;
                TLog.e(i, i1, mVideoPlayer.getUri());
                mKommanderEditFragment.setAuxMode(false);
                if (videoErrorTimes == 1) {
                    handler.postDelayed(() -> playVideo(), 500);
                }
                return true;
            }
        });
        mVideoPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
                // 如果播放器大小没有，就不显示属性按钮
                btnMediaProperty.setVisibility((i == 0 || KommanderMgr.get().getServer().isT3()) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Every drag event goes to the editor view for its own feedback. On a drop the point is
        // turned into fractions of the view size before sending. For example, a drop at x = 300 on
        // a 1200-pixel-wide view sends 0.25. The dropped item's id comes from the "id" extra of
        // the first clip item, and the canvas is only updated later by server events.
        mKommanderEditFragment.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                mKommanderEditFragment.onDragEvent(event);
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    float p_x = event.getX() / v.getWidth();
                    float p_y = event.getY() / v.getHeight();
                    Intent intent = event.getClipData().getItemAt(0).getIntent();
                    wsClient.send(KommanderMsg.dropFile(intent.getStringExtra("id"), p_x, p_y), Object.class).subscribe(optional -> {
                    }, e -> setError(e));
                }
                return true;
            }
        });

        // Starts the first load through the toolbar helper's refresh entry point.
        mToolbarHelper.btnRefresh();
        // A stored list mode of 1 restores list mode; on phones toggleListMode does nothing.
        if (KommanderMgr.get().listModeType() == 1) {
            actionBarHelper.toggleListMode();
        }

        // Server capabilities decide whether the update button and the preview/program controls
        // appear.
        KServer server = KommanderMgr.get().getServer();
        btnShareUpdate.setVisibility(server.isShowUpdate() ? View.VISIBLE : View.GONE);
        if (!server.isShowPreediting()) {
            actionBarHelper.hideForPreediting();
        }

    }

    /**
     * The play URL comes from the current server. A URL starting with "/" is logged as invalid and
     * switches aux mode off; any other value is parsed and given to the player. Any exception on
     * the way is swallowed, so a failure here leaves the player as it was.
     */
    private void playVideo() {
        try {
            String uri=KommanderMgr.get().getServer().getPlayUrl();
        if(uri!=null&&uri.startsWith("/"))
        {
            TLog.e("无效的uri");
            mKommanderEditFragment.setAuxMode(false);
            new IjkMediaPlayer();
        }else {
            TLog.e(uri);
            mVideoPlayer.setVideoURI(Uri.parse(uri));
        }
        }catch (Exception e){
        }
    }

    /**
     * Called with a freshly fetched project. It restarts the stream, replaces mProjectInfo, syncs
     * the action bar, resource lists and mode controls, and finally applies the server's selected
     * file.
     */
    public void init(ProjectInfo mProjectInfo) {
        playVideo();
        this.mProjectInfo = mProjectInfo;
        mKommanderEditFragment.setProjectInfo(this.mProjectInfo);
        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
        deviceIp.setText(KommanderMgr.get().getServer().getIp());
        // An empty project name stops the setup. A non-closeable dialog offers either a reload
        // through the toolbar refresh or a disconnect.
        if (TextUtils.isEmpty(this.mProjectInfo.getProjectName())) {
            new AlertDialog(mContext).setCloseable(false).setMessage(R.string.message_empty_project)
                    .setPositiveButton(R.string.title_reload, (d, which) -> {
                        mToolbarHelper.btnRefresh();
                        d.dismiss();
                    }).setNegativeButton(R.string.title_connect_break, (d, which) -> {
                btnDisconnect();
            }).show();
            return;
        }
        // Passing true to setViewEnable also cancels any pending delayed re-enable for this
        // button.
        View btnBlackScreen = actionBarHelper.getBlackScreenButton();
        btnBlackScreen.setSelected(mProjectInfo.isBlackScreen());
        setViewEnable(btnBlackScreen, true);

        actionBarHelper.updateMute(mProjectInfo.isMute());
        actionBarHelper.updateVolume(mProjectInfo.getVolume());
        mMainResourceHelper.updateMediaLibs(mProjectInfo.getMediaLibs());
        if (KommanderMgr.get().getServer().isShowPreediting()) {
            updateRealMode(mProjectInfo.isRealMode());
            updateOffice();
        } else {
            actionBarHelper.hideForPreediting();
        }

        if (KommanderMgr.get().getServer().isT3()) {
            btnMediaProperty.setVisibility(View.GONE);
            btnActionSave.setVisibility(View.GONE);
        }

        // notify is false so the server's own selection is not sent back to it.
        onSelectChange(mKommanderEditFragment.select(this.mProjectInfo.getSelectFile()), false);
    }

    /**
     * setRealMode must come first, because updateLottery reads mProjectInfo.isRealMode() to decide
     * the lottery button's visibility.
     */
    private void updateRealMode(boolean realMode) {
        mProjectInfo.setRealMode(realMode);
        rgRealMode.check(realMode ? com.fendatra.screencontrol.R.id.mode_pgm : com.fendatra.screencontrol.R.id.mode_pvw);
        updateLottery(mProjectInfo.getLotteryState());
        updateOffice();
        actionBarHelper.updateRealMode(realMode);
    }


    void btnDisconnect() {
        mToolbarHelper.btnDisconnect();
    }

    /**
     * Fire-and-forget: both the reply and any error are ignored.
     */
    void openScreen(boolean open) {
        wsClient.send(KommanderMsg.openScreen(open), Object.class).subscribe(s -> {
        }, (e) -> {
        });
    }

    void openScreen() {
        openScreen(true);
    }

    void closeScreen() {
        openScreen(false);
    }

    void openSchedule() {
        new KommandScheduleDialog2(mContext, wsClient);
    }

    void openLianDong() {
        new LiandongDialog(mContext, wsClient).show();
    }

    void setContrastLight() {
        new ScreenBrightContrastSettingDialog(requireContext(), wsClient);
    }


    void openMediaProperty() {
        layoutPropery.smoothOpen();
    }

    void closeMediaProperty() {
        layoutPropery.smoothClose();
    }

    /**
     * Sends true for the PGM button and false for PVW. Local state changes only when the server's
     * KommanderMsg_SetPretidingMode event reaches onKommanderAction.
     */
    void modeSwitch(View view) {
        final boolean realMode = view.getId() == com.fendatra.screencontrol.R.id.mode_pgm;
        wsClient.send(KommanderMsg.setPretidingMode(realMode), Object.class).subscribe(s -> {

        }, e -> setError(e));
    }

    /**
     * Asks the server to output to the echo window; only failures are reported.
     */
    void setBtnShuchu() {
        wsClient.send(KommanderMsg.outPutToEchoWindow(), Object.class).subscribe(optional -> {
        }, e -> setError(e));
    }

    /**
     * Saves a preset under a name that may be empty; the input is trimmed before sending. The
     * server answers with the new Media, which is appended to both the processData and data lists
     * of the presets library. The preset list is reloaded if it is on screen. On failure the error
     * is shown and the dialog stays open.
     */
    public void actionSave() {
        final InputDialog dialog = new InputDialog(mContext, "");
        dialog.setCanEmpty(true);
        dialog.editText().setHint(R.string.tip_hint_empty_preset);
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override
            public boolean input(String string) {
                final String name = string.trim();
                wsClient.send(KommanderMsg.addPreplan(name), Media.class).subscribe(s -> {
                    // Only the first matching library gets the new preset. If no library matches,
                    // the preset is not stored locally and the dialog simply closes.
                    for (MediaLib lib : mProjectInfo.getMediaLibs()) {
                        // library type 8 holds the presets
                        if (lib.getType() == 8) {
                            lib.getProcessData().add(s.get());
                            lib.getData().add(s.get());
                            if (mTagAdapter.isPreset()) {
                                mMainResourceHelper.reload();
                            }
                            break;
                        }
                    }
                    dialog.dismiss();
                }, (e) -> {
                    setError(e);
                    dialog.setError("");
                });
                return true;
            }
        });
        dialog.show();
    }

    /**
     * The button's selected state doubles as the move-mode flag passed to the editor.
     */
    void actionMove(View v) {
        v.setSelected(!v.isSelected());
        mKommanderEditFragment.setActionMove(v.isSelected());
    }

    /**
     * The local list is replaced with a new empty list and the canvas redrawn only after the
     * server confirms the clear.
     */
    void actionClear() {
        wsClient.send(KommanderMsg.clearFileOnCanvas(), Object.class).subscribe((s) -> {
            mProjectInfo.setProgramFiles(new ArrayList<>());
            mKommanderEditFragment.update(mProjectInfo.getProgramFiles());
        }, (e) -> {
            setError(e);
        });
    }

    /**
     * The outer fragment talks to the phone or pad bar only through these methods, so both layouts
     * stay interchangeable. The lottery button is shared and looked up here, before the subclass
     * initView runs.
     */
    abstract class ActionBarHelper {

        ImageButton btnLottery;

        ActionBarHelper(View v) {
            btnLottery = v.findViewById(R.id.btn_lottery);
            btnLottery.setOnClickListener(v1 -> btnLottery());
        }

        public abstract View getBlackScreenButton();

        public final View getLotteryButton() {
            return btnLottery;
        }

        public abstract void updateMute(boolean mute);

        public abstract void updateVolume(int value);

        public abstract void updateRealMode(boolean realMode);

        public abstract void hideForPreediting();

        public abstract void onProgramFileSelect(ProgramFile file);

        public abstract void toggleListMode();

        /**
         * When the dialog closes it is unregistered from EventBus, and the lottery button is
         * re-evaluated from mProjectInfo so any state change made inside the dialog shows at once.
         */
        void btnLottery() {
            LotteryDialog dlg = new LotteryDialog(mContext, wsClient, mProjectInfo);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().unregister(dlg);
                    updateLottery(mProjectInfo.getLotteryState());
                }
            });
            dlg.show();
        }

        /**
         * Builds the "more" popup from a string array. The first label is swapped when screen
         * hints are drawn. Positions 0 to 3 toggle hints, open the screen, close the screen and
         * open the brightness/contrast dialog. Any other position only dismisses the popup.
         */
        PopupWindow moreInfo() {
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setBackgroundResource(R.drawable.bg_action_more);
            final String[] title = getResources().getStringArray(R.array.zk_item_kommander_edit_more);
            if (mKommanderEditFragment.isDrawScreenHint()) {
                title[0] = getString(R.string.zk_item_screen_name_hide);
            }
            BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, Arrays.asList(title)) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(android.R.id.text1, item);
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            final PopupWindow popupWindow = UiHelper.popupWindow(recyclerView);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    popupWindow.dismiss();
                    switch (position) {
                        case 0:
                            mKommanderEditFragment.drawScreenHint(!mKommanderEditFragment.isDrawScreenHint());
                            break;
                        case 1:
                            openScreen();
                            break;
                        case 2:
                            closeScreen();
                            break;
                        case 3:
                            setContrastLight();
                            break;
                    }
                }
            });
            return popupWindow;

        }
    }

    /**
     * Phone action bar. With no file selected its play/pause/stop buttons act globally; with a
     * file selected they act on that file. Paging, web and delete logic match the pad bar.
     */
    class ActionPhone extends ActionBarHelper {

        ImageButton btnBlackScreen, btnMore;
        ImageButton btnActionPlay, btnActionPause, btnActionStop, btnActionDelete;
        public View btnActionUp, btnActionDown, btnActionMute, btnActionWeb;
        View moreIno, btnShareUpdate;

        private void initView(View view) {
            btnBlackScreen = view.findViewById(R.id.btn_screen_black);
            btnActionMute = view.findViewById(R.id.btn_action_mute);
            btnActionWeb = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_web);
            btnActionUp = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_up);
            btnActionDown = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_down);
            btnShareUpdate = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_gengxin);
            moreIno = view.findViewById(R.id.more_info);

            btnMore = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_more);
            btnActionPlay = view.findViewById(R.id.btn_action_play);
            btnActionPause = view.findViewById(R.id.btn_action_pause);
            btnActionStop = view.findViewById(R.id.btn_action_stop);

            btnActionDelete = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_delete);
        }

        private void bindListener() {
            btnMore.setOnClickListener((v -> moreInfo(v)));
            btnBlackScreen.setOnClickListener((v -> actionBlack(v)));
            btnActionPlay.setOnClickListener((v -> actionPlay(v)));
            btnActionPause.setOnClickListener((v -> actionPlay(v)));
            btnActionStop.setOnClickListener((v -> actionPlay(v)));

            btnActionMute.setOnClickListener((v -> actionVoice(v)));
            btnActionWeb.setOnClickListener((v) -> actionWeb());

            btnActionUp.setOnClickListener(v -> actionUpDown(v));
            btnActionDown.setOnClickListener(v -> actionUpDown(v));

            btnShareUpdate.setOnClickListener((v) -> actionUpdateMedia());
            btnActionDelete.setOnClickListener((v) -> actionDelete());
        }

        /**
         * super must run first so the lottery button exists; initView must run before
         * bindListener, which dereferences the buttons it finds.
         */
        public ActionPhone(View view) {
            super(view);
            initView(view);
            bindListener();

            layoutPropery.setOnScrollChangeListener(dx -> moreIno.setTranslationX(dx));

            // Posted so the player has been laid out and has a size. The box is then shrunk to
            // 16:9 along whichever side is too long. For example, 2000x900 gives 18000 > 14400, so
            // the width becomes round(900*16/9) = 1600. A size of 1080x800 takes the else branch
            // and the height becomes round(607.5) = 608.
            mVideoPlayer.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoPlayer.getWidth();
                    int height = mVideoPlayer.getHeight();
                    if (width * 9 > height * 16) {
                        //宽度超出
                        width = Math.round(height * 16 / 9f);
                    } else {
                        height = Math.round(width * 9 / 16f);
                    }
                    ViewGroup.LayoutParams layoutParams = mVideoPlayer.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    mVideoPlayer.setLayoutParams(layoutParams);
                    mKommanderEditFragment.requestLayout();
                }
            });
        }

        @Override
        public View getBlackScreenButton() {
            return btnBlackScreen;
        }

        @Override
        public void updateMute(boolean mute) {

        }

        @Override
        public void updateVolume(int value) {
        }

        /**
         * On phones the black-screen button appears only in real (program) mode.
         */
        @Override
        public void updateRealMode(boolean realMode) {
            if (realMode) {
                btnBlackScreen.setVisibility(View.VISIBLE);
            } else {
                btnBlackScreen.setVisibility(View.GONE);
            }
        }

        /**
         * Without pre-editing the black-screen button always shows, and the mode switch and output
         * button are hidden.
         */
        @Override
        public void hideForPreediting() {
            btnBlackScreen.setVisibility(View.VISIBLE);
            rgRealMode.setVisibility(View.GONE);
            btnShuchu.setVisibility(View.GONE);
        }


        void moreInfo(View v2) {
            PopupWindow popupWindow = moreInfo();
            UiHelper.show(popupWindow, v2, true);
        }

        /**
         * Asks for the opposite of the stored black-screen state. The button stays disabled until
         * the KommanderMsg_UpdateBlackScreen event re-enables it, except that an error re-enables
         * it at once.
         */
        void actionBlack(View v) {
            v.setEnabled(false);
            wsClient.send(KommanderMsg.blackScreen(!mProjectInfo.isBlackScreen()), JSONObject.class).subscribe(s -> {
            }, e -> {
                setError(e);
                v.setEnabled(true);
            });
        }

        /**
         * With no selection the three buttons send the global play, pause or stop message. With a
         * selection they send changeMediaPlayState for that file's id. Any other view id returns
         * without sending, and the view is set enabled on either reply.
         */
        void actionPlay(View v) {
            KommanderMsg msg;
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) {
                switch (v.getId()) {
                    case R.id.btn_action_play:
                        msg = KommanderMsg.play();
                        break;
                    case R.id.btn_action_pause:
                        msg = KommanderMsg.pause();
                        break;
                    case R.id.btn_action_stop:
                        msg = KommanderMsg.stop();
                        break;
                    default:
                        return;
                }
            } else {
                // play state: 1 play, 2 pause, 3 stop
                switch (v.getId()) {
                    case R.id.btn_action_play:
                        msg = KommanderMsg.changeMediaPlayState(mFile.getId(), 1);
                        break;
                    case R.id.btn_action_pause:
                        msg = KommanderMsg.changeMediaPlayState(mFile.getId(), 2);
                        break;
                    case R.id.btn_action_stop:
                        msg = KommanderMsg.changeMediaPlayState(mFile.getId(), 3);
                        break;
                    default:
                        return;
                }
            }
            wsClient.send(msg, Object.class).subscribe((resp) -> {
                v.setEnabled(true);
            }, (e) -> {
                v.setEnabled(true);
                setError(e);
            });
        }

        /**
         * adjustVoice gets the selected file, or null for global volume. The mute button is
         * updated only if the selection is still the same object when the reply arrives. When both
         * are null it shows the project's global mute.
         */
        void actionVoice(View v) {
            if (mProjectInfo == null) return;
            adjustVoice(v, mKommanderEditFragment.getSelect()).subscribe((optional) -> {
                final ProgramFile file = optional.get();
                if (file == mKommanderEditFragment.getSelect()) {
                    if (file == null) {
                        btnActionMute.setSelected(mProjectInfo.isMute());
                    } else {
                        btnActionMute.setSelected(file.isbMute());
                    }
                }
            }, (e) -> {
            }, () -> {
            });
        }

        /**
         * Opens the web browser screen only for a selected browser media. The client is parked in
         * DataHelper, and the media travels as JSON in the "data" extra.
         */
        void actionWeb() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            // media type 4096 is a web page
            if (mFile.getMedia() != null && mFile.getMedia().getType() == Media.MT_BROWSER) {
                Media media = mFile.getMedia();
                DataHelper.set(wsClient);
                Intent intent = new Intent(mContext, WebBrowserActivity.class);
                intent.putExtra("data", GsonUtil.defaultGson().toJson(media));
                startActivity(intent);
            }
        }

        /**
         * The view id picks the direction: btn_action_up pages up and any other view pages down.
         */
        void actionUpDown(View v) {
            actionUpDown(v.getId() == com.fendatra.screencontrol.R.id.btn_action_up);
        }

        /**
         * Page up/down goes to every program file when nothing is selected, or to the selected one
         * by id; a selected web page (type 4096) gets a scroll message instead. A selected file
         * without media is paged by id.
         */
        void actionUpDown(boolean isUp) {
            ProgramFile mFile = mKommanderEditFragment.getSelect();

            // The page message is built first. The browser branch replaces it; otherwise it is
            // extended with the global flag and, when a file is selected, its id.
            KommanderMsg msg = isUp ? KommanderMsg.prePage() : KommanderMsg.nextPage();
            if (mFile != null && mFile.getMedia() != null && mFile.getMedia().getType() == Media.MT_BROWSER) {
                msg = isUp ? KommanderMsg.webScrollUp(mFile) : KommanderMsg.webScrollDown(mFile);
            } else {
                if (mFile == null) {
                    msg.add("isGlobalTurnPage", true);
                } else {
                    msg.add("isGlobalTurnPage", false).add("id", mFile.getId());
                }
            }
            wsClient.send(msg, Object.class).subscribe((s) -> {
            }, e -> setError(e));
        }

        /**
         * Sends an update-state change; the reply is ignored and only errors are shown.
         */
        void actionUpdateMedia() {
            wsClient.send(KommanderMsg.updateStateChange(), Object.class).subscribe((s) -> {
            }, e -> setError(e));
        }

        /**
         * The file is removed from the local list and the canvas redrawn before the request goes
         * out, so the change shows at once. A failing request only reports the error.
         */
        void actionDelete() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            mProjectInfo.getProgramFiles().remove(mFile);
            mKommanderEditFragment.update(mProjectInfo.getProgramFiles());
            wsClient.send(KommanderMsg.deleteProgFile(mFile.getId()), Object.class).subscribe(o -> {
            }, e -> setError(e));
        }

        @Override
        public void onProgramFileSelect(ProgramFile file) {

        }

        @Override
        public void toggleListMode() {

        }
    }

    /**
     * Pad action bar. It adds a volume seek bar, a global mute button, separate global and
     * per-file play controls, a pvw-copy button, a list-mode toggle and a schedule button.
     */
    class ActionBarPad extends ActionBarHelper {

        ImageButton btnBlackScreen, btnMore;
        ImageButton btnPlay, btnPause, btnStop, btnDelete;
        ImageButton btnActionPlay, btnActionPause, btnActionStop, btnActionMute;
        ImageButton btnMute, btnWeb, btnPvwCopy;
        ImageButton btnSchedule;
        View toggleListMode, actionLine;
        SeekBar mSeekBar;
        View btnPageUp, btnPageDown;
        public ImageView tipPageDown;
        ImageView tipPageUp;

        private void initView(View view) {
            btnBlackScreen = view.findViewById(R.id.btn_screen_black);
            btnMute = view.findViewById(R.id.btn_mute);

            btnDelete = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_delete);

            mSeekBar = view.findViewById(R.id.progress_bar);
            btnPvwCopy = view.findViewById(com.fendatra.screencontrol.R.id.btn_pvw_copy);
            actionLine = view.findViewById(com.fendatra.screencontrol.R.id.action_line);

            btnPageUp = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_up);
            btnPageDown = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_down);
            tipPageDown = view.findViewById(com.fendatra.screencontrol.R.id.action_down_tip);
            tipPageUp = view.findViewById(com.fendatra.screencontrol.R.id.action_up_tip);
            btnActionPlay = view.findViewById(R.id.btn_action_play);
            btnActionPause = view.findViewById(R.id.btn_action_pause);
            btnActionStop = view.findViewById(R.id.btn_action_stop);
            btnActionMute = view.findViewById(R.id.btn_action_mute);
            btnWeb = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_web);
            btnMore = view.findViewById(com.fendatra.screencontrol.R.id.btn_action_more);

            btnPlay = view.findViewById(R.id.btn_play);
            btnPause = view.findViewById(com.fendatra.screencontrol.R.id.btn_pause);
            btnStop = view.findViewById(com.fendatra.screencontrol.R.id.btn_stop);

            toggleListMode = view.findViewById(com.fendatra.screencontrol.R.id.toggle_list_mode);
            btnSchedule = view.findViewById(com.fendatra.screencontrol.R.id.schedule);

        }

        private void bindListener() {
            btnPageUp.setOnClickListener(btnPageUp -> actionUpDown(btnPageUp));
            btnPageDown.setOnClickListener(btnPageDown -> actionUpDown(btnPageDown));

            btnDelete.setOnClickListener(view1 -> actionDelete());

            btnActionPlay.setOnClickListener((v -> actionPlay()));
            btnActionPause.setOnClickListener((v -> actionPause()));
            btnActionStop.setOnClickListener((v -> actionStop()));

            btnActionMute.setOnClickListener((v -> actionMute()));
            btnWeb.setOnClickListener((v) -> actionWeb());

            btnPvwCopy.setOnClickListener(v -> setBtnPvwCopy());
            // This is the fragment's btnShareUpdate, because this class declares no field of that
            // name. The phone bar instead looks up its own.
            btnShareUpdate.setOnClickListener((v) -> actionUpdateMedia());

            btnMore.setOnClickListener((v -> moreInfo(v)));
            btnBlackScreen.setOnClickListener((v -> blackScreen(v)));
            btnPlay.setOnClickListener((v -> action(v)));
            btnPause.setOnClickListener((v -> action(v)));
            btnStop.setOnClickListener((v -> action(v)));
            btnMute.setOnClickListener((v -> mute(v)));

            toggleListMode.setOnClickListener((v -> toggleListMode(v)));

            btnSchedule.setOnClickListener((v) -> schedule(v));
        }

        public ActionBarPad(View view) {
            super(view);
            initView(view);
            bindListener();
            // Volume is sent only when the user lifts the finger and the value differs from the
            // stored one. The "volume" field of the reply becomes the new volume, and mute is
            // derived from it. For example, dragging to 0 stores mute = true and selects the mute
            // button.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar view) {
                }

                @Override
                public void onProgressChanged(SeekBar view, int arg1, boolean arg2) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar view) {
                    int volume = view.getProgress();
                    if (mProjectInfo.getVolume() == volume) return;
                    wsClient.send(KommanderMsg.volume(volume), JSONObject.class).subscribe(s -> {
                        int value = s.get().optInt("volume");
                        mProjectInfo.setVolume(value);
                        mProjectInfo.setMute(value == 0);
                        btnMute.setSelected(mProjectInfo.isMute());
                        mProjectInfo.setVolume(value);
                    }, e -> setError(e));
                }
            });
        }

        @Override
        public View getBlackScreenButton() {
            return btnBlackScreen;
        }

        @Override
        public void updateMute(boolean mute) {
            btnMute.setSelected(mute);
        }

        @Override
        public void updateVolume(int value) {
            mSeekBar.setProgress(value);
        }

        /**
         * Real mode shows the live volume, mute and black-screen controls. Preview mode shows the
         * pvw-copy button and its line instead.
         */
        @Override
        public void updateRealMode(boolean realMode) {
            if (realMode) {
                //调音等信息
                mSeekBar.setVisibility(View.VISIBLE);
                btnMute.setVisibility(View.VISIBLE);
                btnBlackScreen.setVisibility(View.VISIBLE);

                btnPvwCopy.setVisibility(View.GONE);
                actionLine.setVisibility(View.GONE);
            } else {

                mSeekBar.setVisibility(View.GONE);
                btnMute.setVisibility(View.GONE);
                btnBlackScreen.setVisibility(View.GONE);

                btnPvwCopy.setVisibility(View.VISIBLE);
                actionLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Without pre-editing the layout matches real mode, and the mode switch and output button
         * are also hidden.
         */
        @Override
        public void hideForPreediting() {
            mSeekBar.setVisibility(View.VISIBLE);
            btnMute.setVisibility(View.VISIBLE);
            btnBlackScreen.setVisibility(View.VISIBLE);

            btnPvwCopy.setVisibility(View.GONE);
            actionLine.setVisibility(View.GONE);
            rgRealMode.setVisibility(View.GONE);
            btnShuchu.setVisibility(View.GONE);
        }

        /**
         * The per-file mute button mirrors the selected file; with nothing selected it is
         * unselected. The page tips show the single-select icon when the selected file has media
         * and the all-select icon otherwise.
         */
        @Override
        public void onProgramFileSelect(ProgramFile file) {
            btnActionMute.setSelected(file != null && file.isbMute());
            boolean hasMedia = file != null && file.getMedia() != null;
            tipPageUp.setImageResource(hasMedia ? R.drawable.home_icon_singleselect : R.drawable.home_icon_allselect);
            tipPageDown.setImageResource(hasMedia ? R.drawable.home_icon_singleselect : R.drawable.home_icon_allselect);
        }

        void actionUpDown(View v) {
            actionUpDown(v.getId() == com.fendatra.screencontrol.R.id.btn_action_up);
        }

        /**
         * Same targeting rule as the phone bar's paging; add returns the message, so the flag and
         * id chain onto it.
         */
        void actionUpDown(boolean isUp) {
            ProgramFile mFile = mKommanderEditFragment.getSelect();

            KommanderMsg msg = isUp ? KommanderMsg.prePage() : KommanderMsg.nextPage();
            if (mFile != null && mFile.getMedia() != null && mFile.getMedia().getType() == Media.MT_BROWSER) {
                msg = isUp ? KommanderMsg.webScrollUp(mFile) : KommanderMsg.webScrollDown(mFile);
            } else {
                if (mFile == null) {
                    msg.add("isGlobalTurnPage", true);
                } else {
                    msg.add("isGlobalTurnPage", false).add("id", mFile.getId());
                }
            }
            wsClient.send(msg, Object.class).subscribe((s) -> {
            }, e -> setError(e));
        }

        void actionDelete() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            mProjectInfo.getProgramFiles().remove(mFile);
            mKommanderEditFragment.update(mProjectInfo.getProgramFiles());
            wsClient.send(KommanderMsg.deleteProgFile(mFile.getId()), Object.class).subscribe((s) -> {
            }, (e) -> {
                setError(e);
            });
        }

        /**
         * Unlike the phone bar, the per-file buttons do nothing without a selection. Global play,
         * pause and stop are the separate buttons handled by action(View). The state codes 1, 2
         * and 3 are play, pause and stop.
         */
        void actionPlay() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            wsClient.send(KommanderMsg.changeMediaPlayState(mFile.getId(), 1), Object.class).subscribe((s) -> {
            }, (e) -> setError(e));
        }

        void actionPause() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            wsClient.send(KommanderMsg.changeMediaPlayState(mFile.getId(), 2), Object.class).subscribe((s) -> {
            }, (e) -> setError(e));
        }

        void actionStop() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            wsClient.send(KommanderMsg.changeMediaPlayState(mFile.getId(), 3), Object.class).subscribe((s) -> {
            }, (e) -> setError(e));
        }

        /**
         * The next mute state is computed from the local flag and stored on the captured file only
         * after success. The button is then refreshed from the current selection, which may have
         * changed meanwhile.
         */
        void actionMute() {
            final ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            final boolean nextMute = !mFile.isbMute();
            wsClient.send(KommanderMsg.muteMedia(mFile.getId(), nextMute), Object.class).subscribe((s) -> {
                mFile.setbMute(nextMute);
                final ProgramFile file = mKommanderEditFragment.getSelect();
                btnActionMute.setSelected(file != null && file.isbMute());
            }, (e) -> setError(e));
        }

        void actionWeb() {
            ProgramFile mFile = mKommanderEditFragment.getSelect();
            if (mFile == null) return;
            if (mFile.getMedia() != null && mFile.getMedia().getType() == Media.MT_BROWSER) {
                Media media = mFile.getMedia();
                DataHelper.set(wsClient);
                Intent intent = new Intent(mContext, WebBrowserActivity.class);
                intent.putExtra("data", GsonUtil.defaultGson().toJson(media));
                startActivity(intent);
            }
        }

        /**
         * Asks the server to copy the output into the edit view; only errors are reported.
         */
        void setBtnPvwCopy() {
            wsClient.send(KommanderMsg.copyOutPutToEdit(), Object.class).subscribe(optional -> {
            }, e -> setError(e));
        }

        void actionUpdateMedia() {
            wsClient.send(KommanderMsg.updateStateChange(), Object.class).subscribe((s) -> {
            }, e -> setError(e));
        }

        /**
         * Shows the popup to the right of the anchor, 3 pixels past its width, and centred
         * vertically on it. For example, a 48-pixel anchor and a 200-pixel popup give y =
         * -(48+200)/2 = -124. Since the drop-down starts at the anchor's bottom, the popup's top
         * sits 76 pixels above the anchor's top, and its centre lines up with the anchor's centre.
         */
        void moreInfo(View v3) {
            PopupWindow popupWindow = moreInfo();
            int[] widhtHeight = UiHelper.measureWrapContent(popupWindow.getContentView());
            int y = -(v3.getMeasuredHeight() + widhtHeight[1]) / 2;
            popupWindow.showAsDropDown(v3, v3.getMeasuredWidth() + 3, y);
        }

        void blackScreen(View v) {
            v.setEnabled(false);
            wsClient.send(KommanderMsg.blackScreen(!mProjectInfo.isBlackScreen()), JSONObject.class).subscribe(s -> {
            }, e -> {
                setError(e);
                v.setEnabled(true);
            });
        }

        /**
         * Global transport control: the button is disabled until the server replies, whether the
         * reply is success or error.
         */
        void action(View v) {
            v.setEnabled(false);
            KommanderMsg msg;
            switch (v.getId()) {
                case R.id.btn_play:
                    msg = KommanderMsg.play();
                    break;
                case com.fendatra.screencontrol.R.id.btn_pause:
                    msg = KommanderMsg.pause();
                    break;
                case com.fendatra.screencontrol.R.id.btn_stop:
                    msg = KommanderMsg.stop();
                    break;
                default:
                    return;
            }
            wsClient.send(msg, Object.class).subscribe((resp) -> {
                v.setEnabled(true);
            }, (e) -> {
                v.setEnabled(true);
                setError(e);
            });
        }

        /**
         * Requests the opposite of the stored global mute. The "mute" entry of the typed map reply
         * becomes the new state and the button's selected look.
         */
        void mute(View v) {
            v.setEnabled(false);
            wsClient.<Map<String, Boolean>>send(KommanderMsg.mute(!mProjectInfo.isMute()), new TypeToken<Map<String, Boolean>>() {
            }.getType()).subscribe((resp) -> {
                v.setEnabled(true);
                mProjectInfo.setMute((Boolean) resp.get().get("mute"));
                v.setSelected(mProjectInfo.isMute());
            }, (e) -> {
                v.setEnabled(true);
                setError(e);
            });
        }

        /**
         * The resource helper and the button flip together, and the choice is stored as 1 or 0 so
         * initView can restore it next time.
         */
        public void toggleListMode(View v) {
            mMainResourceHelper.toggle();
            v.setSelected(!v.isSelected());
            KommanderMgr.get().setListModeType(v.isSelected() ? 1 : 0);
        }

        @Override
        public void toggleListMode() {
            toggleListMode(toggleListMode);
        }

        void schedule(View v) {
            openSchedule();
        }
    }

    /**
     * User-driven changes pass notify = true and send the selected id, or an empty string when
     * nothing is selected. Changes that come from the server pass false so they are not echoed
     * back. Both paths refresh the action bar and the seek bar.
     */
    public void onSelectChange(ProgramFile file, boolean notify) {
        if (notify) {
            this.wsClient.send(KommanderMsg.setSelectFile(file == null ? "" : file.getId()), Object.class).subscribe(o -> {
            }, e -> {
            });
        }
        actionBarHelper.onProgramFileSelect(file);
        onSelect(file);
    }


    /**
     * Every library's processData is searched for the media id. The break leaves only the inner
     * loop, so a matching media in each library gets the new thumbnail.
     */
    @Override
    public void notifyImageChanged(String mediaId, String imageUrl) {
        for (MediaLib mediaLib : mProjectInfo.getMediaLibs()) {
            for (Media media : mediaLib.getProcessData()) {
                if (media.getId().equals(mediaId)) {
                    media.setThumb(imageUrl);
                    break;
                }
            }
        }
        mMainResourceHelper.notifyImageChanged();
    }

    /**
     * Posted on deviceIp; each run counts one more attempt before onConnectChanged tries again.
     */
    Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            reConnectTimes++;
            onConnectChanged();
        }
    };
    /**
     * Counts player errors since the last successful prepare; only the first one triggers a
     * replay.
     */
    private int videoErrorTimes = 0;
    /**
     * More than 500 counted attempts makes onConnectChanged disconnect; a successful login resets
     * it to 0.
     */
    private int reConnectTimes = 0;
    /**
     * Set once the server-ended session dialog has been shown, which keeps onStart from starting a
     * reconnect.
     */
    private boolean isDisConnectByUser = false;


    /**
     * Cancels the pending reconnect and any delayed black-screen re-enable, whose message code is
     * the button's view id, then stops event delivery.
     */
    @Override
    public void onDestroyView() {
        deviceIp.removeCallbacks(reConnectRunnable);
        handler.removeMessages(actionBarHelper.getBlackScreenButton().getId());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Playback and the reconnect timer stop while the fragment is not visible. onStart restarts
     * the stream, or the reconnect loop when the socket is closed.
     */
    @Override
    public void onStop() {
        super.onStop();
        mVideoPlayer.stopPlayback();
        if (this.wsClient != null && !wsClient.displayMode)
            IjkMediaPlayer.native_profileEnd();
        deviceIp.removeCallbacks(reConnectRunnable);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Media media = GsonUtil.defaultGson().fromJson(data.getStringExtra("data"), Media.class);
                String id = data.getStringExtra("id");
            }
        }
    }

    /**
     * With an open socket only the stream is restarted. A closed socket starts reconnecting unless
     * the server has already ended the session.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (wsClient.isOpen()) {
            playVideo();
        }
        if (wsClient.isClosed() && !isDisConnectByUser) {
            onConnectChanged();
        }
    }

    /**
     * Asks for confirmation before disconnecting; cancel just closes the dialog.
     */
    public void onBackPressed() {
        new AlertDialog(mContext).setMessage(R.string.message_break_connect)
                .setPositiveButton(R.string.title_connect_break_short, (d, i) -> btnDisconnect())
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Retryable drops go straight to the reconnect loop. Otherwise, while the activity is alive,
     * the "discode" of the event picks the message: 0 or no payload gives the plain
     * broken-connection text, 2 the server-closed text, 3 the other-device text with its device
     * id, and anything else the generic server text. Closing the dialog disconnects. Unregistering
     * and setting the flag stop further events and reconnects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(WsDisConnectEvent event) {
        if (event.needRetry) {
            onConnectChanged();
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            int discode = 0;
            String deviceid = "";
            if (event.discode != null) {
                JSONObject jo = (JSONObject) event.discode;
                discode = jo.optInt("discode");
                deviceid = jo.optString("deviceid", "");
            }
            String tipStr;
            switch (discode) {
                case 0:
                    tipStr = getResources().getString(R.string.tip_connect_breaked);
                    break;
                case 2:
                    tipStr = getResources().getString(R.string.tip_server_closed);
                    break;
                case 3:
                    tipStr = getResources().getString(R.string.tip_connect_break_by_other_device_s, deviceid);
                    break;
                default:
                    tipStr = getResources().getString(R.string.tip_break_connect_by_server);
                    break;
            }
            AlertDialog dialog = new AlertDialog(mContext).setMessage(tipStr)
                    .setPositiveButton(R.string.ok, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    btnDisconnect();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            EventBus.getDefault().unregister(this);
            isDisConnectByUser = true;
            mVideoPlayer.stopPlayback();
        }
    }

    /**
     * Each call cancels any pending retry before deciding what to do. After 500 failed retries it
     * disconnects; with no Wi-Fi it retries every 500 ms, so roughly 250 s pass before giving up.
     * Otherwise it logs in again, and on success installs the new client in this fragment and in
     * the activity, saves the server, refreshes the project and resets the counter.
     */
    private void onConnectChanged() {
        ((AnimationDrawable) this.mToolbarHelper.btnRefresh.getDrawable()).start();
        deviceIp.removeCallbacks(reConnectRunnable);
        if (reConnectTimes > 500) {
            btnDisconnect();
        } else if (!TDevice.hasWifi(mContext)) {
            deviceIp.setText("No Wifi");
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
            deviceIp.postDelayed(reConnectRunnable, 500);
        } else {
            deviceIp.setText(R.string.tip_reconnecting);
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
            ToolbarHelper.login(KommanderMgr.get().getServer(), this.mContext).subscribe((server2) -> {
                // The old client is closed before the new one from the login result replaces it.
                wsClient.close();
                KServer server = server2.get();
                wsClient = (WSClient) server.getObj();
                ((BaseConnectActivity) getActivity()).socketClient = wsClient;
                KommanderMgr.get().updateServer(server);
                deviceIp.removeCallbacks(reConnectRunnable);
                UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
                deviceIp.setText(KommanderMgr.get().getServer().getIp());
                mToolbarHelper.btnRefresh();
                reConnectTimes = 0;
            }, e -> {
                // Error code -4 ends the session at once; any other error schedules another
                // attempt after one second.
                if (e instanceof KommanderError && ((KommanderError) e).code == -4) {
                    btnDisconnect();
                } else {
                    deviceIp.postDelayed(reConnectRunnable = () -> {
                        reConnectTimes++;
                        onConnectChanged();
                    }, 1000);
                }

            });
        }
    }

    /**
     * Refreshes the seek bar for the newly selected file, or for none.
     */
    public void onSelect(ProgramFile file) {
        refreshSelectSeekBar(file);
    }

    /**
     * Server-pushed canvas position: stored on the project and passed to the editor view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasPosition(CanvasPosition canvasPosition) {
        this.mProjectInfo.setCanvasPosition(canvasPosition);
        this.mKommanderEditFragment.update(canvasPosition);
    }

    /**
     * Merges a pushed file into the stored file with the same id and redraws only that file; an
     * unknown id changes nothing. Only the first match is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgramPositionCHanged(ProgramFile file) {
        for (int i = 0; i < mProjectInfo.getProgramFiles().size(); i++) {
            ProgramFile progressFile = mProjectInfo.getProgramFiles().get(i);
            if (progressFile.getId().equals(file.getId())) {
                progressFile.update(file);
                mKommanderEditFragment.update(progressFile);
                break;
            }
        }
        mProjectInfo.setProgramFiles(this.mProjectInfo.getProgramFiles());
    }

    /**
     * A pushed full list replaces the stored one. The lottery button is then re-evaluated with the
     * stored state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgFileUpdate(KommanderUpdateProgFileAction action) {
        this.mProjectInfo.setProgramFiles(action.data);
        this.mKommanderEditFragment.update(action.data);
        updateLottery(mProjectInfo.getLotteryState());
        updateOffice();
    }

    private void updateOffice() {
    }

    /**
     * The base class handles the action first; this switch then adds the editor-specific reactions
     * keyed by the action name. Names not listed are left to the base class.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction action) {
        super.onKommanderAction(action);
        switch (action.action) {
            case "KommanderMsg_MediaLibsChanged":
                mMainResourceHelper.needUpdate();
                break;
            // Removes the file only if it is known, but redraws and re-evaluates the lottery
            // either way.
            case "KommanderMsg_DeleteProgFile": {
                String id = action.data.optString("id");
                ProgramFile programFile = mProjectInfo.getProgramFileById(id);
                if (programFile != null)
                    this.mProjectInfo.getProgramFiles().remove(programFile);
                this.mProjectInfo.setProgramFiles(this.mProjectInfo.getProgramFiles());
                this.mKommanderEditFragment.update(this.mProjectInfo.getProgramFiles());
                updateLottery(mProjectInfo.getLotteryState());
                updateOffice();
                break;
            }
            case "KommanderMsg_UpdateLotteryState":
                updateLottery(action.data.optInt("state"));
                break;
            // While switching, the button is disabled with a delayed fallback re-enable. The final
            // state re-enables it, cancels that fallback and stores the new black-screen flag.
            case "KommanderMsg_UpdateBlackScreen": {
                View btnBlackScreen = actionBarHelper.getBlackScreenButton();
                if (action.data.optBoolean("blackscreenSwitching")) {
                    setViewEnable(btnBlackScreen, false);
                } else {
                    setViewEnable(btnBlackScreen, true);
                    mProjectInfo.setBlackScreen(action.data.optBoolean("blackscreen"));
                    btnBlackScreen.setSelected(this.mProjectInfo.isBlackScreen());
                }
                break;
            }
            case "KommanderMsg_UpdateMediaLibs":
                mProjectInfo.setMediaLibs(action.data());
                mMainResourceHelper.updateMediaLibs(mProjectInfo.getMediaLibs());
                break;
            // Only browser media whose id matches get the new URL, and only when both id and url
            // are present.
            case "KommanderMsg_SetBrowserUrl": {
                String id = action.data.optString("id");
                String url = action.data.optString("url");
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                    for (ProgramFile file : mProjectInfo.getProgramFiles()) {
                        Media media = file.getMedia();
                        if (media != null && media.getType() == Media.MT_BROWSER) {
                            if (id.equals(media.getId())) {
                                media.setUrl(url);
                            }
                        }
                    }
                }

                break;
            }
            // The action bar is refreshed only when the changed file is the current selection. An
            // unknown id passes null, which matches only when nothing is selected.
            case "KommanderMsg_SetProgFileMute":
                final ProgramFile file = mProjectInfo.getProgramFileById(action.data.optString("id"));
                if (file != null) {
                    file.setbMute(action.data.optBoolean("bMute"));
                }
                if (mKommanderEditFragment.getSelect() == file) {
                    actionBarHelper.onProgramFileSelect(file);
                }
                break;
            case "KommanderMsg_Mute": {
                boolean mute = action.data.optBoolean("mute");
                mProjectInfo.setMute(mute);
                actionBarHelper.updateMute(mute);
                break;
            }
            case "KommanderMsg_Volume": {
                int volume = action.data.optInt("volume");
                mProjectInfo.setVolume(volume);
                actionBarHelper.updateVolume(volume);
                break;
            }
            case "KommanderMsg_SetCurSelectFile": {
                String id = action.data.optString("id");
                onSelectChange(mKommanderEditFragment.select(id), false);
                break;
            }
            // The raw "realMode" value is cast to Boolean before it reaches updateRealMode.
            case "KommanderMsg_SetPretidingMode":
                updateRealMode((Boolean) action.data.opt("realMode"));
                break;
            // Stores which preset is being edited and which is being output, and notifies the
            // preset list only when it is on screen.
            case "KommanderMsg_UpdatePrePlanUsingMark": {
                String editPrePlanId = action.data.optString("editingPrePlanId");
                mProjectInfo.setEditingPrePlanId(editPrePlanId);
                String outPutPrePlanId = action.data.optString("outPutingPrePlanId");
                mProjectInfo.setOutPutingPrePlanId(outPutPrePlanId);
                if (mTagAdapter.isPreset()) {
                    mMainResourceHelper.notifyPresetChanged();
                }
                break;
            }
        }
    }

    /**
     * The state is stored first. Outside real mode the lottery button is hidden. In real mode it
     * shows only when the project has a lottery, and it is enabled only for states 0 and 2.
     */
    private void updateLottery(int lotteryState) {
        mProjectInfo.setLotteryState(lotteryState);
        View lotteryButton = actionBarHelper.getLotteryButton();
        if (!mProjectInfo.isRealMode()) {
            lotteryButton.setVisibility(View.GONE);
            return;
        }
        lotteryButton.setVisibility(mProjectInfo.hasLottery() ? View.VISIBLE : View.GONE);
        lotteryButton.setEnabled(lotteryState == 0 || lotteryState == 2);
    }

    /**
     * Assigned once in initView to the pad or phone variant; the outer fragment calls only the
     * base class methods on it.
     */
    ActionBarHelper actionBarHelper;

    /**
     * Built with the looper of the thread that creates the fragment. It runs the delayed playVideo
     * retry and the delayed re-enable messages, whose obj is a WeakReference to the view; the view
     * is re-enabled only if it is still reachable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof WeakReference) {
                WeakReference<View> ref = (WeakReference<View>) msg.obj;
                if (ref.get() != null) ref.get().setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The message code is the view's id, so a later enable for the same view removes the pending
     * re-enable. The weak reference keeps the queued message from holding the view.
     */
    private void setViewEnable(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            handler.removeMessages(view.getId());
        } else {
            // re-enable the view after 3s if no answer arrives
            Message message = Message.obtain();
            message.what = view.getId();
            message.obj = new WeakReference<View>(view);
            handler.sendMessageDelayed(message, 3000);
        }
    }

    /**
     * Passes the progress values straight to the seek bar, together with the client it needs to
     * send requests.
     */
    @Override
    public void notifySeekBar(String programId, int prog, int all, int play) {
        seekBarLayout.update(wsClient, programId, prog, all, play);
    }
}
