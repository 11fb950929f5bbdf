/*
 * Wires an editor fragment's two lists: a horizontal row of media-library tabs and a tree of media
 * or preset rows for the selected tab. Libraries come either from updateMediaLibs or from a server
 * fetch in updateRes, which stores them in the project info and then calls updateMediaLibs. That
 * method relabels the libraries and puts the preset library in tab 0. The selected tab's library
 * is turned into MediaNode trees and shown by NodeAdapter. Row clicks, double clicks, long clicks
 * and child clicks turn into server messages through the fragment's wsClient: play or update a
 * preset, replace a program file's medium, or start a drag. The adapter keeps its own copies of
 * wsClient and projectInfo, so they must be copied again after the fragment replaces them.
 */
package com.jalrotro.kommander.activity.helper;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fendatra.main.AppApplication;
import com.fendatra.main.view.LoadingDialog;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.OnItemDoubleClickListener;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.widget.SystemSettingMenu;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the fragment's fields directly (mTagRecyclerView, mRecyclerView, mTagAdapter,
 * wsClient, mProjectInfo), so the fragment must have its views and client in place before this
 * helper is built.
 */
public class MainResourceHelper {

    /**
     * Tree adapter for the selected tab; its wsClient and projectInfo fields keep whatever was
     * last copied in, until onNewConnected or updateMediaLibs copies them again.
     */
    private final NodeAdapter mMediaAdapter;

    EditorKommanderFragment aty;
    Context mContext;

    public MainResourceHelper(EditorKommanderFragment aty) {
        this.aty = aty;
        this.mContext = aty.getContext();
        aty.mTagRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mMediaAdapter = NodeAdapter.createMediaAdapter(mContext);
        mMediaAdapter.wsClient = aty.wsClient;
        mMediaAdapter.projectInfo = aty.mProjectInfo;
        // The tag adapter is stored on the fragment before any listener runs, because every
        // listener below reads aty.mTagAdapter to tell whether the preset tab is active.
        aty.mTagAdapter = new TagAdapter();
        aty.mTagRecyclerView.setAdapter(aty.mTagAdapter);
        aty.mRecyclerView.setAdapter(mMediaAdapter);


        // Selecting a tab rebuilds the tree from the cached library; level -1 makes a hidden root,
        // so its children are level 0, start expanded and get zero indent (0 * SPACE).
        aty.mTagRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                MediaLib info = aty.mTagAdapter.getItem(position);
                view.setSelected(true);
                aty.mTagAdapter.select(position);
                // needUpdate is cleared only after a successful fetch, so if the fetch fails the
                // next tab click clears the list and tries again.
                if (needUpdate) {
                    mMediaAdapter.setNewInstance(aty.mTagAdapter.isPreset(), null);
                    updateRes();
                } else {
                    mMediaAdapter.setNewInstance(aty.mTagAdapter.isPreset(), MediaNode.create(info, -1).getChildNode());
                }
            }
        });


        // In the preset tab a long press never starts a drag; in compact mode on a real row it
        // opens a one-entry menu whose choice updates the preset at the pressed position.
        mMediaAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                if (aty.mTagAdapter.isPreset()) {
                    // getItem returns null for the appended save row, which keeps the menu off
                    // that row.
                    if (!mMediaAdapter.isBigMode && mMediaAdapter.getItem(position) != null) {
                        SystemSettingMenu.create(mContext, new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int info_pp) {
                                updatePreplan(position);
                            }
                        }, AppApplication.Companion.getInstance().getString(R.string.menu_update_preset)).showAsDropDown(view, view.getWidth() / 2, -view.getHeight());
                    }
                    return true;
                }

                // Outside the preset tab the adapter adds no save row, so every position here maps
                // to a data node; groups return before a drag starts.
                View image = view.findViewById(com.fendatra.base.R.id.image);
                MediaNode item = (MediaNode) mMediaAdapter.getItem(position);
                if (item.media.isGroup()) return true;
                Intent intent = new Intent();
                intent.putExtra("id", item.media.getId());
                // The drag carries the media id as an intent extra under "id" and passes the
                // MediaNode itself as the drag's local state.
                image.startDrag(ClipData.newIntent("sourceData", intent), new View.DragShadowBuilder(image), item, 0);
                return true;
            }
        });

        mMediaAdapter.setOnItemClickListener(new OnItemDoubleClickListener() {

            @Override
            public boolean needDoubleClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MediaNode item = (MediaNode) mMediaAdapter.getItem(position);
                // A double click (replace the selected window's medium) is waited for only on media
                // outside the preset tab. Groups and other rows get single clicks straight away.
                return item != null && item.media != null && !item.media.isGroup() && !aty.mTagAdapter.isPreset();
            }

            @Override
            public void onItemClick2(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MediaNode item = (MediaNode) mMediaAdapter.getItem(position);

                // A null item is the save row past the end of the data; tapping it saves through
                // the fragment.
                if (item == null) {
                    aty.actionSave();
                    return;
                }
                if (item.media.isGroup()) {
                    mMediaAdapter.expandOrCollapse(position);
                    return;
                }
                // On pads a preset is played only through its btn_play child view; on phones a
                // single tap on the row plays it.
                if (aty.mTagAdapter.isPreset()) {
                    if (item == null || item.media == null) {
                        aty.actionSave();
                    } else {
                        if (!AppApplication.Companion.isPad()) {
                            playPreset(item.media);
                        }
                    }
                }
            }

            @Override
            public void onItemDoubleClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {

                // Double clicks are only waited for outside the preset tab, and this early return
                // also drops any that still arrive in it.
                if (aty.mTagAdapter.isPreset()) {
                    return;
                }
                MediaNode item = (MediaNode) mMediaAdapter.getItem(position);
                if (item.media.isGroup()) return;

                aty.mProjectInfo.getCanvasPosition();

                // The tapped medium replaces the file selected in the edit fragment; with no
                // selection nothing is sent, success is ignored and errors go to setError.
                ProgramFile f = aty.mKommanderEditFragment.getSelect();
                if (f == null) return;
                aty.wsClient.send(KommanderMsg.replaceFile(item.media.getId(), f.getId()), Object.class).subscribe(it -> {
                }, e -> aty.setError(e));
            }
        });

        // Only R.id.update and R.id.btn_play are registered as child click views in
        // createMediaAdapter, so any view other than update is treated as play, which acts only on
        // non-group rows in the preset tab.
        mMediaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Log.e("onItemClick2", "========3");

                if (view.getId() == R.id.update) {
                    updatePreplan(position);
                } else {
                    if (!aty.mTagAdapter.isPreset()) return;
                    MediaNode m = (MediaNode) mMediaAdapter.getItem(position);
                    if (m.media.isGroup()) return;
                    playPreset(m.media);
                }

            }
        });

    }


    /**
     * Must be called after the fragment replaces wsClient or mProjectInfo; the adapter's mark
     * payloads and image loads read these copies.
     */
    public void onNewConnected() {
        mMediaAdapter.wsClient = aty.wsClient;
        mMediaAdapter.projectInfo = aty.mProjectInfo;
    }

    /**
     * Two paths. In display mode the preset's program files are read from a JSON path built from
     * the id (id "p7" gives "kommander/p7.json") on an IO thread and applied on the main thread,
     * with errors ignored. Otherwise the server is asked to play it while a loading dialog shows
     * for at most 5000 ms.
     */
    private void playPreset(Media media) {
        if (aty.wsClient.displayMode) {
            Observable
                    .create((ObservableOnSubscribe<ProjectInfo>) emitter -> {
                        ProjectInfo displayProjectInfo = WSClient.getDisplayProjectInfo("kommander/" + media.getId() + ".json");
                        // Emits one value and never completes; the subscriber only needs the
                        // single ProjectInfo.
                        emitter.onNext(displayProjectInfo);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        aty.mProjectInfo.setProgramFiles(data.getProgramFiles());
                        aty.mKommanderEditFragment.update(data.getProgramFiles());
                    }, e -> {
                    });
        } else {
            LoadingDialog.showLoading(mContext, aty.getLayoutInflater(), mContext.getResources().getString(R.string.loading), 5000L);
            aty.wsClient.send(KommanderMsg.playPrePlan(media.getId()), Object.class).subscribe(it -> {
                // The dialog is closed on both success and error so it does not stay up until its
                // timeout.
                LoadingDialog.closeLoading();
            }, e -> {
                LoadingDialog.closeLoading();
                aty.setError(e);
            });
        }
    }


    /**
     * Callers pass a data-row position: the save row gives a null node. Group rows send nothing,
     * and only failures are reported.
     */
    private void updatePreplan(int position) {
        MediaNode media = (MediaNode) mMediaAdapter.getItem(position);
        if (media.media.isGroup()) return;
        aty.wsClient.send(KommanderMsg.updatePreplan(media.media.getId()), Object.class).subscribe(it -> {
        }, e -> {
            aty.setError(e);
        });
    }

    /**
     * Set from outside through needUpdate(); it is used on the next tab click and cleared after a
     * successful fetch in updateRes.
     */
    private boolean needUpdate;

    public void needUpdate() {
        needUpdate = true;
    }

    /**
     * Keeps at most one media-library request in flight; it is reset on both success and failure,
     * and calls made while it is set are dropped, not queued.
     */
    private boolean isUpdateLock = false;

    private void updateRes() {
        if (isUpdateLock) return;
        isUpdateLock = true;
        // The TypeToken supplies the generic type so the reply is read as a List<MediaLib>; the
        // stored list is then turned into tabs by updateMediaLibs.
        aty.wsClient.<List<MediaLib>>send(KommanderMsg.mediaLibs(), new TypeToken<List<MediaLib>>() {
        }.getType()).subscribe(data -> {
            aty.mProjectInfo.setMediaLibs(data.get());
            isUpdateLock = false;
            needUpdate = false;
            updateMediaLibs(aty.mProjectInfo.getMediaLibs());
        }, throwable -> isUpdateLock = false);
    }

    /**
     * Entry point for a new library list. It copies the list so removing the preset does not
     * change the caller's list, but the MediaLib objects are shared and renamed in place.
     */
    public void updateMediaLibs(List<MediaLib> libs) {
        mMediaAdapter.projectInfo = aty.mProjectInfo;
        onNewConnected();
        // A null list empties both adapters and leaves currentSelect as it was.
        if (libs == null) {
            aty.mTagAdapter.setNewData(null);
            mMediaAdapter.setNewData(null);
            return;
        }
        libs = new ArrayList<>(libs);
        MediaLib preset = null;
        // Walks backwards so remove(i) never shifts an index still to be visited. If several
        // type-8 libraries exist, each is removed and the one with the lowest index ends up as the
        // preset.
        for (int i = libs.size() - 1; i >= 0; i--) {
            MediaLib media = libs.get(i);
            // Types 1, 2 and 8 get localized names; libraries of any other type keep the name they
            // came with.
            switch (media.getType()) {
                case 1:
                    media.setName(AppApplication.Companion.getInstance().getString(R.string.label_item_medias));
                    break;
                case 2:
                    media.setName(AppApplication.Companion.getInstance().getString(R.string.label_item_playlist));
                    break;
                case 8:
                    media.setName(AppApplication.Companion.getInstance().getString(R.string.label_item_preset));
                    break;
            }
            media.process();

            // the preset library is moved to the first tab
            if (media.getType() == 8) {
                libs.remove(i);
                preset = media;
            }
        }
        // With no preset from the server an empty placeholder still fills tab 0, so isPreset
        // (currentSelect == 0) keeps meaning the preset tab.
        if (preset == null) {
            preset = new MediaLib();
            preset.setName(AppApplication.Companion.getInstance().getString(R.string.label_item_preset));
        }
        libs.add(0, preset);
        aty.mTagAdapter.setNewData(libs);
        // The previous tab stays selected while it is still in range. For example, currentSelect 3
        // with 3 tabs is out of range and falls back to 0. After add(0, preset) the list is never
        // empty, so the fallback always applies.
        if (aty.mTagAdapter.currentSelect < libs.size() && aty.mTagAdapter.currentSelect >= 0) {
            mMediaAdapter.setNewInstance(aty.mTagAdapter.isPreset(), MediaNode.create(libs.get(aty.mTagAdapter.currentSelect), -1).getChildNode());
        } else {
            if (!libs.isEmpty()) {
                aty.mTagAdapter.currentSelect = 0;
                mMediaAdapter.setNewInstance(aty.mTagAdapter.isPreset(), MediaNode.create(libs.get(0), -1).getChildNode());
            }
        }
    }

    /**
     * Switches the media list between big and compact row layouts.
     */
    public void toggle() {
        mMediaAdapter.toggle();
    }

    public void notifyPresetChanged() {
        // The "mark" payload rebinds only the output and editing icons through the payload
        // convert, without reloading images.
        mMediaAdapter.notifyItemRangeChanged(0, mMediaAdapter.getItemCount(), "mark");
    }

    public void notifyImageChanged() {
        // The "image" payload reloads only the thumbnails.
        mMediaAdapter.notifyItemRangeChanged(0, mMediaAdapter.getItemCount(), "image");
    }

    public void reload() {
        // Forces a fetch of the libraries; it is ignored while one is already running.
        updateRes();
    }

    /**
     * Tab strip adapter; currentSelect is the selected tab index, and tab 0 is the preset library
     * once updateMediaLibs has run.
     */
    public static class TagAdapter extends QuickAdapter<MediaLib> {

        private int currentSelect = 0;

        public TagAdapter() {
            super(R.layout.item_main_media_tag);
        }

        @Override
        protected void convert(VHolder helper, MediaLib item) {
            // Background shapes apply only when the item view carries a tag: first, last or
            // middle. With 3 tabs, position 0 gets the front shape, position 2 the back and
            // position 1 the middle; a single tab gets the front shape because position 0 is
            // checked first.
            int pos = helper.getAdapterPosition();
            Object tag = helper.itemView.getTag();
            if (tag != null) {
                if (pos == 0) {
                    helper.itemView.setBackgroundResource(R.drawable.bg_media_tag2_f);
                } else if (pos == getItemCount() - 1) {
                    helper.itemView.setBackgroundResource(R.drawable.bg_media_tag2_b);
                } else {
                    helper.itemView.setBackgroundResource(R.drawable.bg_media_tag2_m);
                }
            }
            helper.setText(skin.support.R.id.title, item.getName());
            helper.itemView.setSelected(pos == currentSelect);
        }

        public boolean isPreset() {
            return currentSelect == 0;
        }


        /**
         * Only the old tab is notified, so it rebinds as unselected; the click listener marks the
         * new tab's view selected itself. Selecting the current tab again does nothing.
         */
        private void select(int select) {
            if (currentSelect == select) return;
            notifyItemChanged(currentSelect, "");
            currentSelect = select;
        }
    }

    /**
     * Tree node around a Media; level sets both the indent (SPACE * level) and whether the node
     * starts expanded.
     */
    private static class MediaNode extends BaseExpandNode {
        public final Media media;
        public final int level;
        List<BaseNode> mMediaLibs;


        /**
         * Wraps a library in a synthetic group Media named after it; pads build children from
         * getProcessData(), phones from getData().
         */
        static MediaNode create(MediaLib o, int level) {
            Media m = new Media();
            m.setGroup(true);
            m.setName(o.getName());
            m.setData(AppApplication.Companion.isPad() ? o.getProcessData() : o.getData());
            return new MediaNode(m, level);
        }

        /**
         * Makes one level-0 node per library, so each library becomes an expanded top-level group.
         */
        static List<BaseNode> create(List<MediaLib> list) {
            List<BaseNode> nodes = new ArrayList<>(list.size());
            for (MediaLib data : list) {
                nodes.add(create(data, 0));
            }
            return nodes;
        }

        /**
         * Builds children recursively; only groups with a non-empty child list get one.
         * getChildNode stays null for all other nodes, which hides the group arrow. Only level 0
         * starts expanded.
         */
        public MediaNode(Media media, int level) {
            this.media = media;
            this.level = level;
            setExpanded(level == 0);
            List<Media> children = media.getData();
            if (media.isGroup() && children != null && !children.isEmpty()) {
                mMediaLibs = new ArrayList<>(children.size());
                for (Media c : children) {
                    mMediaLibs.add(new MediaNode(c, level + 1));
                }
            }
        }

        @Nullable
        @Override
        public List<BaseNode> getChildNode() {
            return mMediaLibs;
        }
    }

    /**
     * View types: 0 for groups, 1 and 2 for big and compact preset rows, 3 and 4 for big and
     * compact media rows, and -1 and -2 for the big and compact save row. isBigMode starts true on
     * pads.
     */
    private static class NodeAdapter extends BaseNodeAdapter {


        boolean isBigMode = AppApplication.Companion.isPad();
        boolean isPreset = true;

        ProjectInfo projectInfo;
        WSClient wsClient;


        public static NodeAdapter createMediaAdapter(Context mContext) {
            // Indent per tree level in pixels, 22 dp each; a level-2 node is indented 44 dp.
            int SPACE = TDevice.dpToPixe(mContext, 22);

            NodeAdapter nodeAdapter = new NodeAdapter();
            nodeAdapter.addChildClickViewIds(R.id.update);
            nodeAdapter.addChildClickViewIds(R.id.btn_play);
            // Group rows: the arrow shows only when children exist and is marked selected while
            // expanded.
            nodeAdapter.addNodeProvider(new BProvider(0, R.layout.item_zk_media_group) {
                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
                    vh.setTextColor(skin.support.R.id.title, 0xffffffff);
                    return vh;
                }

                @Override
                public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data) {
                    MediaNode entity = (MediaNode) data;
                    helper.setVisible(R.id.arrow, entity.getChildNode() != null && !entity.getChildNode().isEmpty());
                    helper.getView(R.id.arrow).setSelected(entity.isExpanded());
                    helper.setText(skin.support.R.id.title, entity.media.getName());
                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams p = space.getLayoutParams();
                    p.width = SPACE * entity.level;
                    space.setLayoutParams(p);
                }

                @Override
                public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
                    getAdapter().expandOrCollapse(position);
                }
            });

            // The save rows have fixed layouts with nothing to bind; their taps reach the item
            // click listener as a null item.
            class SavePresetAdapter extends BProvider {
                public SavePresetAdapter(int type, int layoutId) {
                    super(type, layoutId);
                }

                @Override
                public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data) {
                }
            }

            nodeAdapter.addNodeProvider(new SavePresetAdapter(-1, R.layout.item_main_media_save));

            nodeAdapter.addNodeProvider(new SavePresetAdapter(-2, R.layout.item_main_media_save2));


            // Covers the four row types; isPreset is true for types 1 and 2.
            class PresetAdapter extends BProvider {
                final boolean isPreset;

                public PresetAdapter(int type, int layoutId) {
                    super(type, layoutId);
                    isPreset = (type == 1 || type == 2);
                }

                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder vh = super.onCreateViewHolder(parent, viewType);
                    // On pads btn_play is visible only on preset rows; on phones titles are drawn
                    // white instead.
                    if (AppApplication.Companion.isPad()) {
                        vh.setVisible(R.id.btn_play, isPreset);
                    } else {
                        vh.setTextColor(skin.support.R.id.title, 0xffffffff);
                    }
                    // Compact phone preset rows get a fixed one-step indent here, while phone
                    // media rows are indented per level in convert.
                    if (type == 2 && !AppApplication.Companion.isPad()) {
                        View space = vh.getView(R.id.space);
                        ViewGroup.LayoutParams p = space.getLayoutParams();
                        p.width = SPACE;
                        space.setLayoutParams(p);
                    }
                    if (!AppApplication.Companion.isPad()) {
                        vh.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    } else {
                        if (isPreset) {
                            // On a T3 server pad preset rows hide the update button and pick their
                            // index background per row in convert from isInsert; otherwise they
                            // use one fixed index style.
                            if (KommanderMgr.get().getServer().isT3()) {
                                vh.setGone(R.id.update, true);
                            } else {
                                vh.setGone(R.id.update, false);
                                vh.setBackgroundResource(R.id.index, R.drawable.bg_media_index);
                                vh.setTextColor(R.id.index, 0xffeeeeee);
                            }
                        } else {
                            vh.setVisible(R.id.btn_play, false);
                            vh.setVisible(R.id.plan_media_using, false);
                            vh.setGone(R.id.update, true);
                            vh.setBackgroundResource(R.id.index, R.drawable.bg_media_index);
                            vh.setTextColor(R.id.index, 0xffeeeeee);
                        }
                    }

                    return vh;
                }

                @Override
                public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data) {
                    MediaNode item = (MediaNode) data;
                    Media media = item.media;
                    helper.setText(skin.support.R.id.title, item.media.getName());
                    ImageView img = helper.getView(com.fendatra.base.R.id.image);
                    // Sets the using icon from the outputting preset, then the payload convert
                    // runs both steps and can change the icon to output or editing, or hide it.
                    helper.setVisible(R.id.plan_media_using, nodeAdapter.projectInfo != null && item.media.getId().equals(nodeAdapter.projectInfo.getOutPutingPrePlanId()));

                    convert(helper, data, Arrays.asList("mark", "image"));
                    if (AppApplication.Companion.isPad()) {
                        if (isPreset && KommanderMgr.get().getServer().isT3()) {
                            helper.setBackgroundResource(R.id.index, media.isInsert() ? R.drawable.bg_media_index2 : R.drawable.bg_media_index);
                            helper.setTextColor(R.id.index, media.isInsert() ? 0xff242105 : 0xffeeeeee);
                        }
                        // Pads show a 1-based index taken from the adapter position over the
                        // flattened list, so group rows are counted too; the third visible row
                        // shows "3".
                        helper.setText(R.id.index, "" + (helper.getAdapterPosition() + 1));
                    } else if (!isPreset) {
                        View space = helper.getView(R.id.space);
                        ViewGroup.LayoutParams p = space.getLayoutParams();
                        p.width = SPACE * item.level;
                        space.setLayoutParams(p);
                    }
                }

                @Override
                public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode data, @NotNull List<?> payloads) {
                    MediaNode item = (MediaNode) data;
                    Media media = item.media;

                    // The output check runs first, so a medium that is both outputting and being
                    // edited shows the output icon.
                    if (payloads.contains("mark")) {
                        if (media.getId().equals(nodeAdapter.projectInfo.getOutPutingPrePlanId())) {
                            helper.setVisible(R.id.plan_media_using, true);
                            helper.setImageResource(R.id.plan_media_using, R.drawable.icon_shuchu);
                        } else if (media.getId().equals(nodeAdapter.projectInfo.getEditingPrePlanId())) {
                            helper.setVisible(R.id.plan_media_using, true);
                            helper.setImageResource(R.id.plan_media_using, R.drawable.icon_yubianzhong);
                        } else {
                            helper.setVisible(R.id.plan_media_using, false);
                        }
                    }
                    // Preset rows always load through wsClient, with a fallback icon on a red
                    // background on error; other rows try media.loadImage first and use wsClient
                    // only when it returns false.
                    if (payloads.contains("image")) {
                        ImageView img = helper.getView(com.fendatra.base.R.id.image);
                        if (isPreset) {
                            nodeAdapter.wsClient.loadImage(media, img, throwable -> {
                                img.setImageResource(R.drawable.icon_zijiemu_bokong);
                                img.setBackgroundColor(0xffd15858);
                            });
                        } else if (!media.loadImage(nodeAdapter.wsClient, (ImageView) helper.getView(com.fendatra.base.R.id.image))) {
                            nodeAdapter.wsClient.loadImage(media, img);
                        }
                    }
                }
            }

            // Pads use the item_main_media layouts and phones the item_zk layouts, registered for
            // the same four type numbers that getItemType returns.
            if (AppApplication.Companion.isPad()) {
                nodeAdapter.addNodeProvider(new PresetAdapter(1, R.layout.item_main_media));

                nodeAdapter.addNodeProvider(new PresetAdapter(2, R.layout.item_main_media2));

                nodeAdapter.addNodeProvider(new PresetAdapter(3, R.layout.item_main_media));

                nodeAdapter.addNodeProvider(new PresetAdapter(4, R.layout.item_main_media2));
            } else {

                nodeAdapter.addNodeProvider(new PresetAdapter(1, R.layout.item_zk_preset));

                nodeAdapter.addNodeProvider(new PresetAdapter(2, R.layout.item_zk_media));


                nodeAdapter.addNodeProvider(new PresetAdapter(3, R.layout.item_zk_preset));

                nodeAdapter.addNodeProvider(new PresetAdapter(4, R.layout.item_zk_media));
            }

            return nodeAdapter;
        }

        /**
         * isPreset is set before the list is handed over, because getItemType and getItemCount
         * read it when the new rows are laid out.
         */
        public void setNewInstance(boolean isPreset, List<BaseNode> list) {
            this.isPreset = isPreset;
            super.setNewInstance(list);
        }

        @Override
        public BaseNode getItem(int position) {
            // Positions at or past the data size return null instead of failing; the listeners use
            // this to recognize the save row.
            if (position >= getData().size()) {
                return null;
            }
            return super.getItem(position);
        }

        // the row after the data is the save-preset item
        @Override
        public int getItemViewType(int position) {
            if (position == getData().size()) {
                // -1 in big mode and -2 in compact mode; both are registered as SavePresetAdapter
                // providers.
                return isBigMode ? -1 : -2;
            }
            return super.getItemViewType(position);
        }


        @Override
        protected int getItemType(@NotNull List<? extends BaseNode> list, int i) {
            // Group rows use type 0 in every tab and mode.
            if (((MediaNode) list.get(i)).media.isGroup()) return 0;

            if (isPreset) {
                return isBigMode ? 1 : 2;
            } else {
                return isBigMode ? 3 : 4;
            }
        }

        @Override
        public int getItemCount() {
            // The save row is added only in the preset tab when the server is not T3. A preset tab
            // with 4 rows then reports 5, and position 4 is the save row.
            return super.getItemCount() + ((isPreset && !KommanderMgr.get().getServer().isT3()) ? 1 : 0);
        }

        /**
         * Flipping the mode changes the view type of every row, so a full data-set change is sent
         * rather than a range update.
         */
        public void toggle() {
            isBigMode = !isBigMode;
            notifyDataSetChanged();
        }


        /**
         * Binds each provider to one fixed view type and layout; the type must match a value that
         * getItemType or getItemViewType returns.
         */
        abstract static class BProvider extends BaseNodeProvider {
            final int type;
            final int layoutId;

            public BProvider(int type, int layoutId) {
                this.type = type;
                this.layoutId = layoutId;
            }

            @Override
            public final int getItemViewType() {
                return type;
            }

            @Override
            public final int getLayoutId() {
                return layoutId;
            }
        }
    }

}
