/*
 * Screen that lists saved servers in a four-column grid, with a leading add cell outside edit
 * mode. Tapping the add cell opens the login screen, tapping a server logs into it through
 * ToolbarHelper, and a long press enters multi-select edit mode for deleting entries. Server
 * entries come from KommanderMgr and are written back after a deletion or a successful login.
 * Every successful login, whether direct or returned from the login screen, goes through
 * jumpActivity, which records the server, opens the screen chosen for it and finishes this one. On
 * start, intent extras can show an update dialog or open the login screen with fields filled in.
 */
package com.jalrotro.kommander.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.LoadingDialog;
import com.jalrotro.kommander.widget.NewVersionDialog;
import com.jalrotro.kommander.widget.Toast;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import io.reactivex.disposables.Disposable;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.List;

public class ConnectActivity extends BaseActivity {

    /**
     * Marks the login screen's result so onActivityResult can recognise it.
     */
    private static final int CODE_REQUEST_LOGIN = 0x65;

    TextView mAppVersion;

    RecyclerView mRecyclerView;
    ImageView iv_back;

    View layoutEditBar;
    TextView btnSelectAll;
    TextView btnDelete;
    TextView btnCancel;
    Button btnWol;

    private MyAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return com.fendatra.screencontrol.R.layout.activity_connect;
    }

    @Override
    public void initView() {
        TLog.d("-------------",getPackageName(),getLocalClassName());
        // The entry animation pairs with the push_out exit animation played in finish.
        overridePendingTransition(R.anim.push_in, android.R.anim.fade_out);
        // 列表
        mRecyclerView = findViewById(R.id.recycle_view);
        mAppVersion = findViewById(com.fendatra.screencontrol.R.id.app_version);
        iv_back = findViewById(com.fendatra.screencontrol.R.id.iv_back);
        layoutEditBar = findViewById(com.fendatra.screencontrol.R.id.edit_bar);
        btnSelectAll = findViewById(com.fendatra.screencontrol.R.id.btn_select_all);
        btnDelete = findViewById(com.fendatra.screencontrol.R.id.btn_delete);
        btnCancel = findViewById(com.fendatra.screencontrol.R.id.btn_cancel);
        btnWol = findViewById(R.id.btn_wol);
        // App版本信息
        String appVersion = getString(R.string.message_version_s, "4.0.0");
        mAppVersion.setText(appVersion);
        // 列表
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new MyAdapter(KommanderMgr.get().getServerList());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Taps that UiHelper rejects are ignored.
                if (!UiHelper.canClick(view)) {
                    return;
                }
                // In edit mode there is no add cell, so the adapter position equals the data
                // index.
                if (mAdapter.isEdit) {
                    mAdapter.check(position);
                    onCheckedChanged();
                } else if (position == 0) {
                    if (mAdapter.getData().isEmpty()) {
                        enterLoginWithIp(null, null);
                    } else {
                        KServer server = mAdapter.getItem(0);
                        enterLoginWithIp(server.getIp(), server.getUsername());
                    }
                } else {
                    // Subtract one to skip the add cell, e.g. position 3 logs into data index 2.
                    KServer server = mAdapter.getItem(position - 1);
                    login(server);
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // setEdit clears the selection first, so the pressed server, at data index
                // position - 1, becomes the only checked item.
                if (!mAdapter.isEdit && position != 0) {
                    layoutEditBar.setVisibility(View.VISIBLE);
                    mAdapter.setEdit(true);
                    mAdapter.check(position - 1);
                    onCheckedChanged();
                }
            }
        });

        // Update info takes precedence: when present, the dialog is shown and the ip extra is
        // never read.
        UpdateCheckModel info = (UpdateCheckModel) getIntent().getSerializableExtra("data");
        if (info != null) {
            NewVersionDialog dialog = new NewVersionDialog(this, info);
            dialog.show();
            return;
        }

        String ip = getIntent().getStringExtra("ip");
        if (!TextUtils.isEmpty(ip)) {
            enterLoginWithIp(ip, getIntent().getStringExtra("username"));
        }
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(v -> {
            this.onBackPressed();
        });
        btnCancel.setOnClickListener(v -> {
            btnCancel();
        });
        btnDelete.setOnClickListener(v -> {
            btnDelete();
        });
        btnSelectAll.setOnClickListener(v -> {
            setBtnSelectAll();
        });
        btnWol.setOnClickListener(v -> {
            wakeOnLan();
        });
    }


    /**
     * Only a non-blank trimmed value is saved, shown in tv and closes the dialog; blank input
     * returns false and the dialog is not dismissed.
     */
    void changeDeviceId(TextView tv) {
        InputDialog dialog = new InputDialog(mContext, KommanderMgr.get().getDeviceId());
        dialog.setTitle(R.string.title_change_device_id);
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override
            public boolean input(String s) {
                final String value = s.trim();
                if (value.length() == 0) {
                    return false;
                }
                KommanderMgr.get().setDeviceId(value);
                tv.setText(getString(R.string.info_current_device_id_s, value));
                dialog.dismiss();
                return true;
            }
        });
        dialog.show();
    }


    /**
     * The server is recorded and the list refreshed before navigating; if no target screen exists
     * for the server, this screen stays open with the updated list.
     */
    private void jumpActivity(KServer server) {
        KommanderMgr.get().updateServer(server);
        mAdapter.setNewData(KommanderMgr.get().getServerList());
        Intent intent = ToolbarHelper.loadClassByServer(mContext, server);
        if (intent == null) {
            return;
        }
        startActivity(intent);
        finish();
    }

    /**
     * Dismissing the loading dialog for any reason disposes the login subscription, so backing out
     * of the dialog cancels the login; success, error and completion all dismiss it.
     */
    private void login(KServer server) {
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.show();
        final Disposable disposable = ToolbarHelper.login(server, mContext).subscribe(
                serverOptional -> {
                    dialog.dismiss();
                    KServer kServer = serverOptional.get();
                    // The logged-in server's connection object is handed to DataHelper as a
                    // Closeable before leaving this screen.
                    DataHelper.set((Closeable) kServer.getObj());
                    jumpActivity(kServer);
                },
                error -> {
                    dialog.dismiss();
                    // Code -4 fails silently with no toast; code 1 reopens the login screen with
                    // this server's IP and username and still shows the error toast.
                    if (error instanceof KommanderError) {
                        KommanderError kommanderError = (KommanderError) error;
                        if (kommanderError.code == -4) return;
                        if (kommanderError.code == 1) {
                            enterLoginWithIp(server.getIp(), server.getUsername());
                        }
                    }
                    Toast.show(KommanderError.valueOf(error));
                    error.printStackTrace();
                },
                dialog::dismiss
        );
        dialog.setOnDismissListener(dialog1 -> {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        });
    }

    /**
     * The username is added only when an IP is given, and a non-zero modeType from this activity's
     * intent is passed on; the result arrives in onActivityResult under CODE_REQUEST_LOGIN.
     */
    private void enterLoginWithIp(String ip, String username) {
        TLog.e(ip);
        Intent intent = new Intent(mContext, KomanderLoginActivity.class);
        if (ip != null) {
            intent.putExtra("ip", ip);
            intent.putExtra("username", username);
        }
        int modeType = getIntent().getIntExtra("modeType", 0);
        if (modeType != 0) {
            intent.putExtra("modeType", modeType);
        }
        startActivityForResult(intent, CODE_REQUEST_LOGIN);
    }

    /**
     * setEdit(false) also clears the selection, so entering edit mode again starts with nothing
     * checked.
     */
    void btnCancel() {
        mAdapter.setEdit(false);
        layoutEditBar.setVisibility(View.INVISIBLE);
    }


    void btnDelete() {
        // Removing from the end keeps the lower indices that are still to be checked valid, e.g.
        // with bits 1 and 3 set, index 3 is removed first and index 1 still points at the right
        // server.
        for (int i = mAdapter.getData().size() - 1; i >= 0; i--) {
            if (mAdapter.mBitSet.get(i)) {
                mAdapter.getData().remove(i);
            }
        }
        // Leaving edit mode here also clears the bits, which would otherwise no longer line up
        // with the shortened list.
        mAdapter.setEdit(false);
        layoutEditBar.setVisibility(View.INVISIBLE);

        KommanderMgr.get().saveServerList(mAdapter.getData());
        mAdapter.notifyDataSetChanged();
    }

    void setBtnSelectAll() {
        // In edit mode getItemCount equals the number of servers, so this selects every server and
        // no index beyond them.
        mAdapter.mBitSet.set(0, mAdapter.getItemCount());
        mAdapter.notifyDataSetChanged();
        onCheckedChanged();
    }

    /**
     * Counts checked servers to update the delete button: zero disables it with the plain label,
     * otherwise the count is inserted in a coloured HTML font tag, e.g. two selected shows 2 in
     * the label.
     */
    private void onCheckedChanged() {
        int size = mAdapter.getData().size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (mAdapter.mBitSet.get(i)) {
                count++;
            }
        }
        if (count == 0) {
            btnDelete.setEnabled(false);
            btnDelete.setText(R.string.delete);
        } else {
            btnDelete.setEnabled(true);
            String span = "<font color='#FFD33C'>" + count + "</font>";
            String text = getString(R.string.message_delete_select_s, span);
            btnDelete.setText(Html.fromHtml(text));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early and skip the super call.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_LOGIN) {
            // The login screen leaves the logged-in server as KommanderMgr's current server, which
            // is then opened.
            jumpActivity(KommanderMgr.get().getServer());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and closes the screen only on a second press.
        if (mAdapter.isEdit) {
            layoutEditBar.setVisibility(View.INVISIBLE);
            mAdapter.setEdit(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_out);
    }


    /**
     * Adapter with two view types: the add cell (type 0) only at position 0 outside edit mode, and
     * server cells otherwise. mBitSet holds the checked data indices, and the layout id 0 passed
     * to super is unused because onCreateViewHolder picks the layouts itself.
     */
    private static class MyAdapter extends BaseQuickAdapter<KServer> {

        private final BitSet mBitSet;
        private boolean isEdit = false;
        /**
         * Server logos, indexed by the imgId worked out in onBindViewHolder.
         */
        int[] imgs = {R.drawable.history_img_kom_lite, R.drawable.history_img_control_lite,
                R.drawable.history_img_simplify_lite, R.drawable.history_img_stitcher,
                R.drawable.icon_stitcherl_use};
        SimpleDateFormat sf = new SimpleDateFormat(
                AppApplication.Companion.getInstance().getString(R.string.date_formate));

        public MyAdapter(List<KServer> data) {
            super(0, data);
            mBitSet = new BitSet(data.size());
        }

        @Override
        public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VHolder(createView(parent, com.fendatra.screencontrol.R.layout.item_connect_add));
            }
            return new VHolder(createView(parent, com.fendatra.screencontrol.R.layout.item_connect));
        }

        @Override
        public void onBindViewHolder(VHolder holder, int position) {
            // Outside edit mode positions shift down by one for the add cell, which becomes -1 and
            // has nothing to bind.
            if (!isEdit) {
                --position;
            }
            if (position == -1) {
                return;
            }
            KServer server = mData.get(position);
            // 加载服务器logo
            int imgId = 3;
            if (server.getType() == 0) {
                switch (server.getModeType()) {
                    case 1:
                        imgId = 0;
                        break;
                    case 2:
                        imgId = 1;
                        break;
                    case 4:
                        imgId = 2;
                        break;
                }
            } else if (server.getModeType() == 4) {
                imgId = 4;
            }
            TextView itemTextView = holder.getView(com.fendatra.screencontrol.R.id.server_name);
            itemTextView.setCompoundDrawablesWithIntrinsicBounds(
                    imgs[imgId], 0, 0, 0);
            holder.setText(com.fendatra.screencontrol.R.id.server_name, server.getServerName());
            holder.setText(R.id.text_ip, "IP: " + server.getIp());
            holder.setText(com.fendatra.screencontrol.R.id.text_time, AppApplication.Companion.getInstance().getString(R.string.info_last_lgoin_time)
                    + sf.format(server.getLastLoginTime()));
            // The checkbox mirrors mBitSet and is made non-clickable so taps reach the item click
            // handler, which toggles the bit.
            if (isEdit) {
                holder.setGone(R.id.checkbox, true);
                holder.getView(R.id.checkbox).setClickable(false);
                holder.setChecked(R.id.checkbox, mBitSet.get(position));
            } else {
                holder.setGone(R.id.checkbox, false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 only for the first position outside edit mode.
            if (isEdit || position != 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // One extra item outside edit mode for the add cell.
            return isEdit ? mData.size() : mData.size() + 1;
        }

        /**
         * Toggling edit mode changes the item count and view types, so everything is rebound and
         * the selection cleared.
         */
        public void setEdit(boolean edit) {
            isEdit = edit;
            notifyDataSetChanged();
            mBitSet.clear();
        }

        /**
         * Toggles one bit; the position is a data index, which in edit mode is also the adapter
         * position.
         */
        public void check(int position) {
            mBitSet.set(position, !mBitSet.get(position));
            notifyItemChanged(position);
        }
    }

    void wakeOnLan() {
        WakeOnLanDialog wakeOnLanDialog = new WakeOnLanDialog(mContext);
        wakeOnLanDialog.show();
    }
}
