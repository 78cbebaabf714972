/*
 * Displays a list of image paths as thumbnails, each loaded with Glide into the ivFrame view of an
 * inflated ItemFramesBinding. The caller replaces the whole list with updateList, swaps single
 * paths with updateItem as they become ready, and may force every item's width with setItemWidth.
 * All three go through the adapter's notify calls, so the next bind always reads the current list
 * and width.
 */
package com.velnovex.geshi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnovex.geshi.databinding.ItemFramesBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频缩略帧列表
 */
public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.VH> {

    private final Context context;
    private final List<String> list = new ArrayList<>();
    /**
     * Zero, the default, leaves ivFrame at its layout width; any positive value overrides that
     * width on every bind.
     */
    private int itemWidth;

    public FramesAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateList(List<String> paths) {
        list.clear();
        list.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * The position must already exist, because set only replaces and never appends. So updateList
     * must first have supplied at least position + 1 paths, or ArrayList.set throws
     * IndexOutOfBoundsException.
     */
    public void updateItem(int position, String path) {
        list.set(position, path);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(ItemFramesBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = holder.binding.ivFrame.getLayoutParams();
            params.width = itemWidth;
            holder.binding.ivFrame.setLayoutParams(params);
        }
        Glide.with(context).load(list.get(position)).into(holder.binding.ivFrame);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        final ItemFramesBinding binding;

        public VH(@NonNull ItemFramesBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
