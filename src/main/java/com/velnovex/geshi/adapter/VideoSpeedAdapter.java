/*
 * Lists playback speed choices from VideoSpeedBean, highlighting the entry at positionIndex with a
 * colored background and white text. A click passes both the tapped position and that entry's
 * speed factor to the listener. Updating positionIndex and refreshing the rows is left to the
 * caller.
 */
package com.velnovex.geshi.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.geshi.R;
import com.velnovex.geshi.model.VideoSpeedBean;

import java.util.List;

/**
 * 速度选项，positionIndex 为选中项（默认 1x）
 */
public class VideoSpeedAdapter extends RecyclerView.Adapter<VideoSpeedAdapter.VH> {

    public interface OnItemClickListener {
        void onItemClick(int position, float speed);
    }

    private final List<VideoSpeedBean> list;
    private OnItemClickListener listener;
    /**
     * Defaults to 2, which in VideoSpeedBean.getVideoSpeedList is the "1x" entry (0.25x, 0.5x, 1x,
     * 1.5x, 2x).
     */
    public int positionIndex = 2;

    public VideoSpeedAdapter(List<VideoSpeedBean> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_speed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        VideoSpeedBean bean = list.get(position);
        holder.tvSpeed.setText(bean.getName());
        boolean selected = position == positionIndex;
        // Background and text color are set on every row, selected or not, so a recycled holder
        // never keeps an old highlight.
        holder.tvSpeed.setBackgroundColor(selected ? Color.parseColor("#FF6A3D") : Color.TRANSPARENT);
        holder.tvSpeed.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // bean is captured at bind time while the position is read at click time. The two
                // refer to the same row unless the list changes without a rebind.
                listener.onItemClick(holder.getAdapterPosition(), bean.getSpeed());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        TextView tvSpeed;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvSpeed = itemView.findViewById(R.id.tv_speed);
        }
    }
}
