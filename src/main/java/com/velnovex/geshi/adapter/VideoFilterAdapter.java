/*
 * Lists filter choices from a caller-owned list of VideoFilterBean, drawing each preview image and
 * name and coloring the name of the entry at positionIndex. A click only reports the tapped
 * position to the listener. The adapter never changes positionIndex itself, so the caller sets it
 * and then notifies the adapter to move the highlight.
 */
package com.velnovex.geshi.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.geshi.R;
import com.velnovex.geshi.model.VideoFilterBean;

import java.util.List;

/**
 * 滤镜选项，positionIndex 为选中项（默认原画）
 */
public class VideoFilterAdapter extends RecyclerView.Adapter<VideoFilterAdapter.VH> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<VideoFilterBean> list;
    private OnItemClickListener listener;
    /**
     * Index in list of the highlighted entry, where 0 is the first item. It is public so click
     * handlers can update it.
     */
    public int positionIndex = 0;

    public VideoFilterAdapter(List<VideoFilterBean> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        VideoFilterBean bean = list.get(position);
        holder.ivFilter.setImageResource(bean.getDrawable());
        holder.tvName.setText(bean.getName());
        // The selected name gets the highlight color and every other name is reset to dark gray.
        // The reset matters because recycled holders keep the color from their previous bind.
        holder.tvName.setTextColor(position == positionIndex ? Color.parseColor("#FF6A3D") : Color.DKGRAY);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than captured from the bind, so the
                // index stays right if items shift. It can be NO_POSITION (-1) while the holder is
                // being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        ImageView ivFilter;
        TextView tvName;

        public VH(@NonNull View itemView) {
            super(itemView);
            ivFilter = itemView.findViewById(R.id.iv_filter);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
