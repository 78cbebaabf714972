/*
 * Lists saved works of one kind, videos when type is 0 and audio otherwise, loaded from the
 * database on a background thread into workList. Tapping a row opens ImagePreviewActivity for gif
 * files and VideoPlayActivity for the rest. A long press or the right button enters edit mode,
 * where rows gain checkboxes and selWorkList holds the chosen works for deletion. The adapter, the
 * select-all box and the delete flow share both lists, and notifyDataChanged redraws rows and the
 * empty-state text after each change.
 */
package com.velnovex.geshi.activities.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityWorkListBinding;
import com.velnovex.geshi.databinding.ItemWorkBinding;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkListActivity extends BaseActivity<ActivityWorkListBinding> {

    /**
     * 页面标题
     */
    public String title;
    /**
     * 0:视频  其他:音频
     */
    public int type;

    /**
     * Rows shown by the adapter, in the order the DAO returns them; replaced only on the main
     * thread.
     */
    public final List<Work> workList = new ArrayList<>();
    /**
     * Works ticked in edit mode; contains and remove rely on Work.equals, and each call to
     * setEditing empties it.
     */
    public final List<Work> selWorkList = new ArrayList<>();
    public WorkListAdapter workListAdapter;

    /**
     * True while checkboxes and the bottom delete bar are shown; back leaves edit mode before it
     * leaves the screen.
     */
    public boolean editing;

    public static void start(Activity act, String title, int type) {
        Intent intent = new Intent(act, WorkListActivity.class);
        intent.putExtra("param_title", title);
        intent.putExtra("param_work_type", type);
        act.startActivity(intent);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
        type = getIntent().getIntExtra("param_work_type", 0);

        // The query result is applied on the main thread once the background load finishes.
        getWorkListData();
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);

        binding.navigation.btnBack.setVisibility(View.VISIBLE);
        binding.navigation.btnBack.setOnClickListener(v -> onBackPressed());
        binding.navigation.tvTitle.setText(title);
        binding.navigation.btnRight.setVisibility(View.VISIBLE);
        binding.navigation.btnRight.setText("编辑");

        binding.rvWork.setAdapter(workListAdapter = new WorkListAdapter());

        binding.navigation.btnRight.setOnClickListener(v -> setEditing(!editing));

        binding.btnDel.setOnClickListener(v -> deleteSelectWork());

        // Checking copies every loaded work into the selection and unchecking empties it.
        binding.cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selWorkList.clear();
                selWorkList.addAll(workList);
                binding.cbAll.setText("全不选");
            } else {
                selWorkList.clear();
                binding.cbAll.setText("全选");
            }
            notifyDataChanged();
        });
    }

    /**
     * Each call reads the list from the database on a new thread, then replaces workList and
     * refreshes on the main thread.
     */
    public final void getWorkListData() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            List<Work> loaded = new ArrayList<>();
            if (type == 0) {
                // 拉取视频数据
                List<Work> videoList = AppDatabase.getInstance(mActivity).workDao().getWorkVideoList();
                loaded.addAll(videoList);
            } else {
                //拉取音频数据
                List<Work> audioList = AppDatabase.getInstance(mActivity).workDao().getWorkAudioList();
                loaded.addAll(audioList);
            }

            //切换到主线程刷新页面
            runOnUiThread(() -> {
                workList.clear();
                workList.addAll(loaded);
                notifyDataChanged();
            });
        });
        // shutdown lets the submitted query run to the end; each call makes its own executor.
        executorService.shutdown();
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        selWorkList.clear();
        // If the box was checked, this fires its listener, which clears the selection again and
        // restores the select-all label.
        binding.cbAll.setChecked(false);
        binding.navigation.btnRight.setText(editing ? "取消" : "编辑");
        binding.llBot.setVisibility(editing ? View.VISIBLE : View.GONE);
        notifyDataChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void notifyDataChanged() {
        // The null check covers calls made before initView has assigned the adapter.
        if (workListAdapter != null) {
            workListAdapter.notifyDataSetChanged();
        }
        // The empty-state text shows only when no works are loaded, in or out of edit mode.
        binding.tvNoData.setVisibility(workList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public final void deleteSelectWork() {
        // With nothing selected a toast is shown instead of the confirm dialog.
        if (selWorkList.size() <= 0) {
            ToastUtils.showShort("请至少选择一个作品文件");
            return;
        }

        CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_center,
                new int[]{R.id.tv_cancle, R.id.tv_sure}, false);
        centerDialog.setOnCenterClickListener((dialog, view) -> {
            if (view.getId() == R.id.tv_sure) {
                LoadingDialog loadingDialog = new LoadingDialog(mActivity,"请稍等..");
                loadingDialog.show();
                // The loading dialog cannot be cancelled and stays until the main-thread callback
                // dismisses it after every selected work is handled.
                loadingDialog.setCancelable(false);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    // Runs on a background thread: removes each file and its database row; the
                    // in-memory entries go on the main thread. The file delete result is not checked.
                    for (Work work : selWorkList) {
                        // 删除本地文件
                        File localFile = new File(work.getLocalSavePath());
                        localFile.delete();
                        // 删除数据并显示更新
                        AppDatabase.getInstance(mActivity).workDao().deleteWork(work);
                    }
                    // 切换到主线程
                    runOnUiThread(()->{
                        // workList is trimmed rather than reloaded, so the rows drop out without
                        // another query; the selection is then emptied.
                        workList.removeAll(selWorkList);
                        selWorkList.clear();
                        loadingDialog.dismiss();
                        notifyDataChanged();
                    });
                });
                executor.shutdown();
            }
        });
        centerDialog.show();
        centerDialog.setCancelable(false);
        // The count is taken when the dialog opens; with three works selected it asks to confirm
        // deleting 3 files.
        centerDialog.setText(R.id.tv_tips, String.format(Locale.getDefault(), "请确认是否删除选择的%d个文件", selWorkList.size()));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloading here picks up deletions and renames made in the preview screens, which change
        // the database but not this list.
        getWorkListData();
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            setEditing(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work_list;
    }

    /**
     * Holds the row views from the item binding so binding a row does not look them up again.
     */
    public static class WorkVH extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
        public CheckBox cb;
        public FrameLayout flCb;

        public WorkVH(@NonNull ItemWorkBinding itemWorkBinding) {
            super(itemWorkBinding.getRoot());
            tvTitle = itemWorkBinding.tvTitle;
            tvTime = itemWorkBinding.tvTime;
            cb = itemWorkBinding.cb;
            flCb = itemWorkBinding.flCb;
        }
    }

    public class WorkListAdapter extends RecyclerView.Adapter<WorkVH> {

        private WorkListAdapter() {
        }

        @NonNull
        @Override
        public WorkVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemWorkBinding itemWorkBinding = ItemWorkBinding.inflate(LayoutInflater.from(mActivity), parent, false);
            return new WorkVH(itemWorkBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull WorkVH holder, int position) {
            Work work = workList.get(position);
            // 显示文件名称
            holder.tvTitle.setText(work.getFileName());
            // 格式化时间显示
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            String timeStr = formatter.format(work.getTime());
            holder.tvTime.setText(timeStr);

            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                // The test is on the file name from the stored path and is case-sensitive, so
                // ".GIF" files open in the video player, as do mp3 files.
                if (FileUtils.getFileName(work.getLocalSavePath()).endsWith(".gif")) {
                    // 播放gif图片
                    ImagePreviewActivity.start(mActivity, work.getFileName(), work);
                } else {
                    // 播放视频
                    VideoPlayActivity.start(mActivity, work.getFileName(), work);
                }
            });

            // 设置长按事件
            holder.itemView.setOnLongClickListener(v -> {
                // setEditing empties the selection first, so a long press leaves only this work
                // selected.
                setEditing(true);
                selWorkList.add(work);
                return true;
            });

            // Checkbox state is rebuilt from selWorkList on each bind, because recycled holders
            // keep whatever their last row showed.
            holder.flCb.setVisibility(editing ? View.VISIBLE : View.GONE);
            boolean inList = selWorkList.contains(work);
            holder.cb.setChecked(inList);

            // 设置选中事件
            holder.flCb.setOnClickListener(v -> {
                // The toggle reads the box as last bound from selWorkList, and the rebind below
                // redraws it from the updated list.
                if (holder.cb.isChecked()) {
                    // 移除
                    selWorkList.remove(work);
                } else {
                    // 添加
                    if (!selWorkList.contains(work)) {
                        selWorkList.add(work);
                    }
                }
                //更新全选按钮文字
                binding.cbAll.setText(binding.cbAll.isChecked() ? "全不选" : "全选");
                //更新列表
                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            // The row count tracks workList, so that list must change only on the main thread
            // together with a notify.
            return workList.size();
        }
    }
}
