/*
 * Holds the shared output directory path, under the external storage root.
 */
package com.velnovex.geshi.constant;

import android.os.Environment;

public class Constant {
    /**
     * 作品保存目录（BaseActivity 启动时创建）
     */
    public static final String DEST_FILE_DIR = Environment.getExternalStorageDirectory() + "/视频工具";
}
