/*
 * Image page of the file list. It shows output files ending in png, jpg, jpeg or gif and opens
 * them in the image preview.
 */
package com.velnovex.geshi.fragment.fileList;

import com.velnovex.geshi.R;
import com.velnovex.geshi.databinding.FragmentImgFileBinding;

public class ImgFileFragment extends FileListFragment<FragmentImgFileBinding> {

    public ImgFileFragment() {
        super(true, "png", "jpg", "jpeg", "gif");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_file;
    }
}
