/*
 * Turns a layout resource id plus an inflated root view into the matching data-binding object, and
 * turns a root view's tag string back into a layout resource id. getDataBinder first translates
 * the resource id through INTERNAL_LAYOUT_ID_LOOKUP into a dense internal id from 1 to 59. It then
 * calls internalGetViewDataBinding0 for ids 1–50 or internalGetViewDataBinding1 for ids 51–59, and
 * that method checks the view's tag before constructing the binding. getLayoutId goes the other
 * way through InnerLayoutIdLookup. All lookup tables are static maps filled once in static
 * initializers when their class loads, and the methods here only read them.
 */
package com.velnovex.geshi;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velnovex.geshi.databinding.ActivityAboutBindingImpl;
import com.velnovex.geshi.databinding.ActivityAudioPickBindingImpl;
import com.velnovex.geshi.databinding.ActivityCropBindingImpl;
import com.velnovex.geshi.databinding.ActivityImagePreviewBindingImpl;
import com.velnovex.geshi.databinding.ActivityImgCropBindingImpl;
import com.velnovex.geshi.databinding.ActivityLoginBindingImpl;
import com.velnovex.geshi.databinding.ActivityMainBindingImpl;
import com.velnovex.geshi.databinding.ActivityMosaicBindingImpl;
import com.velnovex.geshi.databinding.ActivityPrivacyBindingImpl;
import com.velnovex.geshi.databinding.ActivityQraddTextBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrbgBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrcardBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrcodeBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrcolorBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrlogoBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrresultBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrtextBindingImpl;
import com.velnovex.geshi.databinding.ActivityQrurlBindingImpl;
import com.velnovex.geshi.databinding.ActivityShapeBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoAddMusicBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoAddWatermarkBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoChangeSpeedBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoCompressBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoCoverBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoCutBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoExtractSoundBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoFilterBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoFormatBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoMirrorBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoPlayBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoResizeBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoReverseBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoRmWatermarkBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoSplicingBindingImpl;
import com.velnovex.geshi.databinding.ActivityVideoWaterMarkBindingImpl;
import com.velnovex.geshi.databinding.ActivityVipBindingImpl;
import com.velnovex.geshi.databinding.ActivityWatermarkBindingImpl;
import com.velnovex.geshi.databinding.ActivityWatermarkEditBindingImpl;
import com.velnovex.geshi.databinding.ActivityWorkListBindingImpl;
import com.velnovex.geshi.databinding.DialogEditNameBindingImpl;
import com.velnovex.geshi.databinding.DialogLoadingBindingImpl;
import com.velnovex.geshi.databinding.DialogTextWatermarkBindingImpl;
import com.velnovex.geshi.databinding.FragmentAudioFileBindingImpl;
import com.velnovex.geshi.databinding.FragmentFileBindingImpl;
import com.velnovex.geshi.databinding.FragmentHomeBindingImpl;
import com.velnovex.geshi.databinding.FragmentImgFileBindingImpl;
import com.velnovex.geshi.databinding.FragmentMeBindingImpl;
import com.velnovex.geshi.databinding.FragmentVideoFileBindingImpl;
import com.velnovex.geshi.databinding.IncludeBrushBindingImpl;
import com.velnovex.geshi.databinding.IncludeTextBindingImpl;
import com.velnovex.geshi.databinding.ItemColorPickerBindingImpl;
import com.velnovex.geshi.databinding.ItemCropImgThreeBindingImpl;
import com.velnovex.geshi.databinding.ItemCropImgTwoBindingImpl;
import com.velnovex.geshi.databinding.ItemFramesBindingImpl;
import com.velnovex.geshi.databinding.ItemVipMenuBindingImpl;
import com.velnovex.geshi.databinding.ItemWorkBindingImpl;
import com.velnovex.geshi.databinding.LayoutAreaCutBindingImpl;
import com.velnovex.geshi.databinding.LayoutNavigationBindingImpl;
import com.velnovex.geshi.databinding.LayoutSelTypeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps four records in step for every layout it knows: an internal id constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in one of the two dispatch methods, and a tag entry in
 * InnerLayoutIdLookup. Adding or renaming a layout means changing all four together. A layout
 * present in the lookup but lacking its case makes getDataBinder return null, and a tag missing
 * from InnerLayoutIdLookup makes getLayoutId return 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids run from 1 to 59 without gaps, in the same order as the cases below. Zero is
   * never used because SparseIntArray.get returns 0 for an absent key, and getDataBinder treats a
   * result of 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  /**
   * Each id also fixes which dispatch method handles it. The expression (id - 1) / 50 gives 0 for
   * ids 1 through 50 and 1 for ids 51 through 59, so this id 2 lands in
   * internalGetViewDataBinding0.
   */
  private static final int LAYOUT_ACTIVITYAUDIOPICK = 2;

  private static final int LAYOUT_ACTIVITYCROP = 3;

  private static final int LAYOUT_ACTIVITYIMAGEPREVIEW = 4;

  private static final int LAYOUT_ACTIVITYIMGCROP = 5;

  private static final int LAYOUT_ACTIVITYLOGIN = 6;

  private static final int LAYOUT_ACTIVITYMAIN = 7;

  private static final int LAYOUT_ACTIVITYMOSAIC = 8;

  private static final int LAYOUT_ACTIVITYPRIVACY = 9;

  private static final int LAYOUT_ACTIVITYQRADDTEXT = 10;

  private static final int LAYOUT_ACTIVITYQRBG = 11;

  private static final int LAYOUT_ACTIVITYQRCARD = 12;

  private static final int LAYOUT_ACTIVITYQRCODE = 13;

  private static final int LAYOUT_ACTIVITYQRCOLOR = 14;

  private static final int LAYOUT_ACTIVITYQRLOGO = 15;

  private static final int LAYOUT_ACTIVITYQRRESULT = 16;

  private static final int LAYOUT_ACTIVITYQRTEXT = 17;

  private static final int LAYOUT_ACTIVITYQRURL = 18;

  private static final int LAYOUT_ACTIVITYSHAPE = 19;

  private static final int LAYOUT_ACTIVITYVIDEOADDMUSIC = 20;

  private static final int LAYOUT_ACTIVITYVIDEOADDWATERMARK = 21;

  private static final int LAYOUT_ACTIVITYVIDEOCHANGESPEED = 22;

  private static final int LAYOUT_ACTIVITYVIDEOCOMPRESS = 23;

  private static final int LAYOUT_ACTIVITYVIDEOCOVER = 24;

  private static final int LAYOUT_ACTIVITYVIDEOCUT = 25;

  private static final int LAYOUT_ACTIVITYVIDEOEXTRACTSOUND = 26;

  private static final int LAYOUT_ACTIVITYVIDEOFILTER = 27;

  private static final int LAYOUT_ACTIVITYVIDEOFORMAT = 28;

  private static final int LAYOUT_ACTIVITYVIDEOMIRROR = 29;

  private static final int LAYOUT_ACTIVITYVIDEOPLAY = 30;

  private static final int LAYOUT_ACTIVITYVIDEORESIZE = 31;

  private static final int LAYOUT_ACTIVITYVIDEOREVERSE = 32;

  private static final int LAYOUT_ACTIVITYVIDEORMWATERMARK = 33;

  private static final int LAYOUT_ACTIVITYVIDEOSPLICING = 34;

  private static final int LAYOUT_ACTIVITYVIDEOWATERMARK = 35;

  private static final int LAYOUT_ACTIVITYVIP = 36;

  private static final int LAYOUT_ACTIVITYWATERMARK = 37;

  private static final int LAYOUT_ACTIVITYWATERMARKEDIT = 38;

  private static final int LAYOUT_ACTIVITYWORKLIST = 39;

  /**
   * Dialog layouts share the same numbering space as activity layouts; routing and tag checking
   * depend only on the number and the tag, not on what kind of screen the layout belongs to.
   */
  private static final int LAYOUT_DIALOGEDITNAME = 40;

  private static final int LAYOUT_DIALOGLOADING = 41;

  private static final int LAYOUT_DIALOGTEXTWATERMARK = 42;

  private static final int LAYOUT_FRAGMENTAUDIOFILE = 43;

  private static final int LAYOUT_FRAGMENTFILE = 44;

  private static final int LAYOUT_FRAGMENTHOME = 45;

  private static final int LAYOUT_FRAGMENTIMGFILE = 46;

  private static final int LAYOUT_FRAGMENTME = 47;

  private static final int LAYOUT_FRAGMENTVIDEOFILE = 48;

  private static final int LAYOUT_INCLUDEBRUSH = 49;

  private static final int LAYOUT_INCLUDETEXT = 50;

  private static final int LAYOUT_ITEMCOLORPICKER = 51;

  private static final int LAYOUT_ITEMCROPIMGTHREE = 52;

  private static final int LAYOUT_ITEMCROPIMGTWO = 53;

  private static final int LAYOUT_ITEMFRAMES = 54;

  private static final int LAYOUT_ITEMVIPMENU = 55;

  private static final int LAYOUT_ITEMWORK = 56;

  private static final int LAYOUT_LAYOUTAREACUT = 57;

  private static final int LAYOUT_LAYOUTNAVIGATION = 58;

  /**
   * Highest id, 59, which gives (59 - 1) / 50 = 1. A layout numbered 101 or above would give
   * method index 2, for which getDataBinder has no case, so it would return null.
   */
  private static final int LAYOUT_LAYOUTSELTYPE = 59;

  /**
   * Maps R.layout resource ids, which are arbitrary large ints, to the dense internal ids above.
   * SparseIntArray keeps its keys sorted and finds them by binary search, and its get returns 0
   * for a missing key, which is how unknown layouts are detected. The initial capacity of 59
   * equals the number of entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(59);

  static {
    // Runs once when the class is initialised, before any method here can read the table. Each put
    // pairs one layout resource with its internal id; if the same resource id were put twice, the
    // later put would replace the earlier value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_pick, LAYOUT_ACTIVITYAUDIOPICK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_crop, LAYOUT_ACTIVITYCROP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_preview, LAYOUT_ACTIVITYIMAGEPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_img_crop, LAYOUT_ACTIVITYIMGCROP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mosaic, LAYOUT_ACTIVITYMOSAIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_privacy, LAYOUT_ACTIVITYPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qradd_text, LAYOUT_ACTIVITYQRADDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrbg, LAYOUT_ACTIVITYQRBG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrcard, LAYOUT_ACTIVITYQRCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrcode, LAYOUT_ACTIVITYQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrcolor, LAYOUT_ACTIVITYQRCOLOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrlogo, LAYOUT_ACTIVITYQRLOGO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrresult, LAYOUT_ACTIVITYQRRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrtext, LAYOUT_ACTIVITYQRTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qrurl, LAYOUT_ACTIVITYQRURL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_shape, LAYOUT_ACTIVITYSHAPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_add_music, LAYOUT_ACTIVITYVIDEOADDMUSIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_add_watermark, LAYOUT_ACTIVITYVIDEOADDWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_change_speed, LAYOUT_ACTIVITYVIDEOCHANGESPEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_compress, LAYOUT_ACTIVITYVIDEOCOMPRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_cover, LAYOUT_ACTIVITYVIDEOCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_cut, LAYOUT_ACTIVITYVIDEOCUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_extract_sound, LAYOUT_ACTIVITYVIDEOEXTRACTSOUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_filter, LAYOUT_ACTIVITYVIDEOFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_format, LAYOUT_ACTIVITYVIDEOFORMAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_mirror, LAYOUT_ACTIVITYVIDEOMIRROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_play, LAYOUT_ACTIVITYVIDEOPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_resize, LAYOUT_ACTIVITYVIDEORESIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_reverse, LAYOUT_ACTIVITYVIDEOREVERSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_rm_watermark, LAYOUT_ACTIVITYVIDEORMWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_splicing, LAYOUT_ACTIVITYVIDEOSPLICING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_water_mark, LAYOUT_ACTIVITYVIDEOWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vip, LAYOUT_ACTIVITYVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_watermark, LAYOUT_ACTIVITYWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_watermark_edit, LAYOUT_ACTIVITYWATERMARKEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_work_list, LAYOUT_ACTIVITYWORKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_edit_name, LAYOUT_DIALOGEDITNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loading, LAYOUT_DIALOGLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_text_watermark, LAYOUT_DIALOGTEXTWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_file, LAYOUT_FRAGMENTAUDIOFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file, LAYOUT_FRAGMENTFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_img_file, LAYOUT_FRAGMENTIMGFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me, LAYOUT_FRAGMENTME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_file, LAYOUT_FRAGMENTVIDEOFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_brush, LAYOUT_INCLUDEBRUSH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_text, LAYOUT_INCLUDETEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_color_picker, LAYOUT_ITEMCOLORPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_crop_img_three, LAYOUT_ITEMCROPIMGTHREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_crop_img_two, LAYOUT_ITEMCROPIMGTWO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_frames, LAYOUT_ITEMFRAMES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vip_menu, LAYOUT_ITEMVIPMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_work, LAYOUT_ITEMWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_area_cut, LAYOUT_LAYOUTAREACUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_navigation, LAYOUT_LAYOUTNAVIGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_sel_type, LAYOUT_LAYOUTSELTYPE);
  }

  /**
   * Builds the binding for internal ids 1 through 50. Each case accepts only the exact tag string
   * for its layout and throws IllegalArgumentException for any other tag, so a view whose tag
   * names another layout is rejected instead of getting a binding of the wrong class. Every id
   * from 1 to 50 has a case here.
   */
  public final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view, int internalId, Object tag) {
    // The switch uses the internal id, not the resource id, so callers must pass the value taken
    // from INTERNAL_LAYOUT_ID_LOOKUP, as getDataBinder does.
    switch(internalId) {
      case  LAYOUT_ACTIVITYABOUT: {
        // Calling equals on the literal rather than on tag means a null tag compares false and
        // reaches the exception instead of causing a NullPointerException. For example, a root
        // view for activity_about that carries the tag layout/activity_crop_0 fails this test and
        // throws.
        if ("layout/activity_about_0".equals(tag)) {
          return new ActivityAboutBindingImpl(component, view);
        }
        // The message includes the received tag, so the layout that actually produced the view can
        // be read from the exception.
        throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYAUDIOPICK: {
        if ("layout/activity_audio_pick_0".equals(tag)) {
          return new ActivityAudioPickBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_audio_pick is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCROP: {
        if ("layout/activity_crop_0".equals(tag)) {
          return new ActivityCropBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_crop is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYIMAGEPREVIEW: {
        if ("layout/activity_image_preview_0".equals(tag)) {
          return new ActivityImagePreviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_image_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYIMGCROP: {
        if ("layout/activity_img_crop_0".equals(tag)) {
          return new ActivityImgCropBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_img_crop is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLOGIN: {
        if ("layout/activity_login_0".equals(tag)) {
          return new ActivityLoginBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
      }
      // Every case follows the same pattern. The tag must be exactly "layout/", then the layout
      // name, then "_0", and the binding is constructed from the same component and view that were
      // passed in.
      case  LAYOUT_ACTIVITYMAIN: {
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMOSAIC: {
        if ("layout/activity_mosaic_0".equals(tag)) {
          return new ActivityMosaicBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_mosaic is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYPRIVACY: {
        if ("layout/activity_privacy_0".equals(tag)) {
          return new ActivityPrivacyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_privacy is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRADDTEXT: {
        if ("layout/activity_qradd_text_0".equals(tag)) {
          return new ActivityQraddTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qradd_text is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRBG: {
        if ("layout/activity_qrbg_0".equals(tag)) {
          return new ActivityQrbgBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrbg is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRCARD: {
        if ("layout/activity_qrcard_0".equals(tag)) {
          return new ActivityQrcardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrcard is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRCODE: {
        if ("layout/activity_qrcode_0".equals(tag)) {
          return new ActivityQrcodeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrcode is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRCOLOR: {
        if ("layout/activity_qrcolor_0".equals(tag)) {
          return new ActivityQrcolorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrcolor is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRLOGO: {
        if ("layout/activity_qrlogo_0".equals(tag)) {
          return new ActivityQrlogoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrlogo is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRRESULT: {
        if ("layout/activity_qrresult_0".equals(tag)) {
          return new ActivityQrresultBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrresult is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRTEXT: {
        if ("layout/activity_qrtext_0".equals(tag)) {
          return new ActivityQrtextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrtext is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQRURL: {
        if ("layout/activity_qrurl_0".equals(tag)) {
          return new ActivityQrurlBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_qrurl is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSHAPE: {
        if ("layout/activity_shape_0".equals(tag)) {
          return new ActivityShapeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_shape is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOADDMUSIC: {
        if ("layout/activity_video_add_music_0".equals(tag)) {
          return new ActivityVideoAddMusicBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_add_music is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOADDWATERMARK: {
        if ("layout/activity_video_add_watermark_0".equals(tag)) {
          return new ActivityVideoAddWatermarkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_add_watermark is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOCHANGESPEED: {
        if ("layout/activity_video_change_speed_0".equals(tag)) {
          return new ActivityVideoChangeSpeedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_change_speed is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOCOMPRESS: {
        if ("layout/activity_video_compress_0".equals(tag)) {
          return new ActivityVideoCompressBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_compress is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOCOVER: {
        if ("layout/activity_video_cover_0".equals(tag)) {
          return new ActivityVideoCoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOCUT: {
        if ("layout/activity_video_cut_0".equals(tag)) {
          return new ActivityVideoCutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_cut is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOEXTRACTSOUND: {
        if ("layout/activity_video_extract_sound_0".equals(tag)) {
          return new ActivityVideoExtractSoundBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_extract_sound is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOFILTER: {
        if ("layout/activity_video_filter_0".equals(tag)) {
          return new ActivityVideoFilterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_filter is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOFORMAT: {
        if ("layout/activity_video_format_0".equals(tag)) {
          return new ActivityVideoFormatBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_format is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOMIRROR: {
        if ("layout/activity_video_mirror_0".equals(tag)) {
          return new ActivityVideoMirrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_mirror is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOPLAY: {
        if ("layout/activity_video_play_0".equals(tag)) {
          return new ActivityVideoPlayBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_play is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEORESIZE: {
        if ("layout/activity_video_resize_0".equals(tag)) {
          return new ActivityVideoResizeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_resize is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOREVERSE: {
        if ("layout/activity_video_reverse_0".equals(tag)) {
          return new ActivityVideoReverseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_reverse is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEORMWATERMARK: {
        if ("layout/activity_video_rm_watermark_0".equals(tag)) {
          return new ActivityVideoRmWatermarkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_rm_watermark is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIDEOSPLICING: {
        if ("layout/activity_video_splicing_0".equals(tag)) {
          return new ActivityVideoSplicingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_splicing is invalid. Received: " + tag);
      }
      // activity_video_add_watermark, activity_video_water_mark and activity_watermark are
      // distinct layouts with distinct tags. The case is chosen by internal id, and the tag
      // spelling must match that exact layout.
      case  LAYOUT_ACTIVITYVIDEOWATERMARK: {
        if ("layout/activity_video_water_mark_0".equals(tag)) {
          return new ActivityVideoWaterMarkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_water_mark is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYVIP: {
        if ("layout/activity_vip_0".equals(tag)) {
          return new ActivityVipBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_vip is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYWATERMARK: {
        if ("layout/activity_watermark_0".equals(tag)) {
          return new ActivityWatermarkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_watermark is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYWATERMARKEDIT: {
        if ("layout/activity_watermark_edit_0".equals(tag)) {
          return new ActivityWatermarkEditBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_watermark_edit is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYWORKLIST: {
        if ("layout/activity_work_list_0".equals(tag)) {
          return new ActivityWorkListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_work_list is invalid. Received: " + tag);
      }
      // From here on the ids cover dialog, fragment and include layouts. The dispatch rule stays
      // the same, because routing depends only on the number.
      case  LAYOUT_DIALOGEDITNAME: {
        if ("layout/dialog_edit_name_0".equals(tag)) {
          return new DialogEditNameBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_edit_name is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGLOADING: {
        if ("layout/dialog_loading_0".equals(tag)) {
          return new DialogLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGTEXTWATERMARK: {
        if ("layout/dialog_text_watermark_0".equals(tag)) {
          return new DialogTextWatermarkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_text_watermark is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAUDIOFILE: {
        if ("layout/fragment_audio_file_0".equals(tag)) {
          return new FragmentAudioFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_audio_file is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTFILE: {
        if ("layout/fragment_file_0".equals(tag)) {
          return new FragmentFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_file is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHOME: {
        if ("layout/fragment_home_0".equals(tag)) {
          return new FragmentHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTIMGFILE: {
        if ("layout/fragment_img_file_0".equals(tag)) {
          return new FragmentImgFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_img_file is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTME: {
        if ("layout/fragment_me_0".equals(tag)) {
          return new FragmentMeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVIDEOFILE: {
        if ("layout/fragment_video_file_0".equals(tag)) {
          return new FragmentVideoFileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_video_file is invalid. Received: " + tag);
      }
      case  LAYOUT_INCLUDEBRUSH: {
        if ("layout/include_brush_0".equals(tag)) {
          return new IncludeBrushBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_brush is invalid. Received: " + tag);
      }
      // Id 50 is the boundary. Because (50 - 1) / 50 is 0, include_text stays in this method even
      // though it is the fiftieth layout.
      case  LAYOUT_INCLUDETEXT: {
        if ("layout/include_text_0".equals(tag)) {
          return new IncludeTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for include_text is invalid. Received: " + tag);
      }
    }
    // Reached only when internalId is outside 1 through 50. getDataBinder never sends such an id
    // here, because it routes by the same grouping.
    return null;
  }

  /**
   * Builds the binding for internal ids 51 through 59, using the same exact-tag rule as
   * internalGetViewDataBinding0. Ids below 51 have no case here and fall through to null, so
   * sending an id to the wrong group returns null rather than throwing.
   */
  public final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view, int internalId, Object tag) {
    switch(internalId) {
      // item_color_picker, with id 51, is the first layout in this group; its tag must be
      // layout/item_color_picker_0.
      case  LAYOUT_ITEMCOLORPICKER: {
        if ("layout/item_color_picker_0".equals(tag)) {
          return new ItemColorPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_color_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCROPIMGTHREE: {
        if ("layout/item_crop_img_three_0".equals(tag)) {
          return new ItemCropImgThreeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_crop_img_three is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCROPIMGTWO: {
        if ("layout/item_crop_img_two_0".equals(tag)) {
          return new ItemCropImgTwoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_crop_img_two is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFRAMES: {
        if ("layout/item_frames_0".equals(tag)) {
          return new ItemFramesBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_frames is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMVIPMENU: {
        if ("layout/item_vip_menu_0".equals(tag)) {
          return new ItemVipMenuBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_vip_menu is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMWORK: {
        if ("layout/item_work_0".equals(tag)) {
          return new ItemWorkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_work is invalid. Received: " + tag);
      }
      // layout_area_cut and the two cases after it complete the group with ids 57, 58 and 59.
      case  LAYOUT_LAYOUTAREACUT: {
        if ("layout/layout_area_cut_0".equals(tag)) {
          return new LayoutAreaCutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_area_cut is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTNAVIGATION: {
        if ("layout/layout_navigation_0".equals(tag)) {
          return new LayoutNavigationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_navigation is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSELTYPE: {
        if ("layout/layout_sel_type_0".equals(tag)) {
          return new LayoutSelTypeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_sel_type is invalid. Received: " + tag);
      }
    }
    // Returned for any id not in 51 through 59.
    return null;
  }

  /**
   * Resolves a single-root layout in this order: resource id to internal id, null-tag check, group
   * selection, then the exact-tag check and construction inside the chosen method. It returns null
   * for a layout id not in INTERNAL_LAYOUT_ID_LOOKUP, throws RuntimeException for a null tag, and
   * throws IllegalArgumentException for a tag that does not match the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here, because that is SparseIntArray's default for absent keys.
    // For a known id such as R.layout.fragment_home, the result is 45.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The null-tag check sits only inside this branch, so a view with no tag that is passed with
    // an unknown layout id returns null rather than throwing.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // Thrown before dispatch so that the internal methods never receive a null tag; without
        // it, their own checks would report the null as an invalid tag instead.
        throw new RuntimeException("view must have a tag");
      }
      // layouts are split across the internal methods in groups of 50
      int methodIndex = (localizedLayoutId - 1) / 50;
      // With 59 layouts the index is only ever 0 or 1, so these two cases cover every id that
      // passed the > 0 check.
      switch(methodIndex) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached only when layoutId is not in the lookup table.
    return null;
  }

  /**
   * Overload for layouts whose binding spans several root views. It returns null for a null or
   * empty array and for an unknown layout id. For a known layout it throws if the first view has
   * no tag, and otherwise it also returns null, since no case here constructs a binding from
   * several views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard protects the views[0] access below from an ArrayIndexOutOfBoundsException and the
    // array access itself from a NullPointerException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the remaining views are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its R.layout resource id, using
   * InnerLayoutIdLookup. It returns 0 for a null tag or an unregistered one: for example,
   * layout/item_work_0 gives R.layout.item_work, while layout/item_work_1 gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test must come before unboxing, because returning tmpVal directly for a missing tag
    // would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Translates a binding variable id to its name. Only id 0, mapped to "_all", is registered, so
   * any other id returns null from SparseArray.get rather than throwing.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers this one depends on, which here is only the base adapters mapper from the
   * androidx data binding library. Each call creates a fresh list and a fresh mapper instance, and
   * the initial capacity of 1 matches the single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds binding variable names keyed by id, and convertBrIdToString reads it. As a separate
   * nested class, its table is filled only when the class is first used, not when the outer class
   * loads.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps each tag string to its layout resource id, the reverse of the tag checks in the dispatch
   * methods. Its 59 keys are the same strings those cases compare against, so a renamed layout
   * must be changed in both places, or getLayoutId and getDataBinder will disagree.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(59);

    static {
      // Filled once, when InnerLayoutIdLookup is first accessed, for example on the first
      // getLayoutId call. Each key ends in _0 and names the same layout as its value.
      sKeys.put("layout/activity_about_0", R.layout.activity_about);
      sKeys.put("layout/activity_audio_pick_0", R.layout.activity_audio_pick);
      sKeys.put("layout/activity_crop_0", R.layout.activity_crop);
      sKeys.put("layout/activity_image_preview_0", R.layout.activity_image_preview);
      sKeys.put("layout/activity_img_crop_0", R.layout.activity_img_crop);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_mosaic_0", R.layout.activity_mosaic);
      sKeys.put("layout/activity_privacy_0", R.layout.activity_privacy);
      sKeys.put("layout/activity_qradd_text_0", R.layout.activity_qradd_text);
      sKeys.put("layout/activity_qrbg_0", R.layout.activity_qrbg);
      sKeys.put("layout/activity_qrcard_0", R.layout.activity_qrcard);
      sKeys.put("layout/activity_qrcode_0", R.layout.activity_qrcode);
      sKeys.put("layout/activity_qrcolor_0", R.layout.activity_qrcolor);
      sKeys.put("layout/activity_qrlogo_0", R.layout.activity_qrlogo);
      sKeys.put("layout/activity_qrresult_0", R.layout.activity_qrresult);
      sKeys.put("layout/activity_qrtext_0", R.layout.activity_qrtext);
      sKeys.put("layout/activity_qrurl_0", R.layout.activity_qrurl);
      sKeys.put("layout/activity_shape_0", R.layout.activity_shape);
      sKeys.put("layout/activity_video_add_music_0", R.layout.activity_video_add_music);
      sKeys.put("layout/activity_video_add_watermark_0", R.layout.activity_video_add_watermark);
      sKeys.put("layout/activity_video_change_speed_0", R.layout.activity_video_change_speed);
      sKeys.put("layout/activity_video_compress_0", R.layout.activity_video_compress);
      sKeys.put("layout/activity_video_cover_0", R.layout.activity_video_cover);
      sKeys.put("layout/activity_video_cut_0", R.layout.activity_video_cut);
      sKeys.put("layout/activity_video_extract_sound_0", R.layout.activity_video_extract_sound);
      sKeys.put("layout/activity_video_filter_0", R.layout.activity_video_filter);
      sKeys.put("layout/activity_video_format_0", R.layout.activity_video_format);
      sKeys.put("layout/activity_video_mirror_0", R.layout.activity_video_mirror);
      sKeys.put("layout/activity_video_play_0", R.layout.activity_video_play);
      sKeys.put("layout/activity_video_resize_0", R.layout.activity_video_resize);
      sKeys.put("layout/activity_video_reverse_0", R.layout.activity_video_reverse);
      sKeys.put("layout/activity_video_rm_watermark_0", R.layout.activity_video_rm_watermark);
      sKeys.put("layout/activity_video_splicing_0", R.layout.activity_video_splicing);
      // The key layout/activity_video_water_mark_0 differs from
      // layout/activity_video_add_watermark_0 above. Each maps to its own resource, matching the
      // two separate cases in internalGetViewDataBinding0.
      sKeys.put("layout/activity_video_water_mark_0", R.layout.activity_video_water_mark);
      sKeys.put("layout/activity_vip_0", R.layout.activity_vip);
      sKeys.put("layout/activity_watermark_0", R.layout.activity_watermark);
      sKeys.put("layout/activity_watermark_edit_0", R.layout.activity_watermark_edit);
      sKeys.put("layout/activity_work_list_0", R.layout.activity_work_list);
      sKeys.put("layout/dialog_edit_name_0", R.layout.dialog_edit_name);
      sKeys.put("layout/dialog_loading_0", R.layout.dialog_loading);
      sKeys.put("layout/dialog_text_watermark_0", R.layout.dialog_text_watermark);
      sKeys.put("layout/fragment_audio_file_0", R.layout.fragment_audio_file);
      sKeys.put("layout/fragment_file_0", R.layout.fragment_file);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_img_file_0", R.layout.fragment_img_file);
      sKeys.put("layout/fragment_me_0", R.layout.fragment_me);
      sKeys.put("layout/fragment_video_file_0", R.layout.fragment_video_file);
      sKeys.put("layout/include_brush_0", R.layout.include_brush);
      sKeys.put("layout/include_text_0", R.layout.include_text);
      sKeys.put("layout/item_color_picker_0", R.layout.item_color_picker);
      sKeys.put("layout/item_crop_img_three_0", R.layout.item_crop_img_three);
      sKeys.put("layout/item_crop_img_two_0", R.layout.item_crop_img_two);
      sKeys.put("layout/item_frames_0", R.layout.item_frames);
      sKeys.put("layout/item_vip_menu_0", R.layout.item_vip_menu);
      sKeys.put("layout/item_work_0", R.layout.item_work);
      sKeys.put("layout/layout_area_cut_0", R.layout.layout_area_cut);
      sKeys.put("layout/layout_navigation_0", R.layout.layout_navigation);
      sKeys.put("layout/layout_sel_type_0", R.layout.layout_sel_type);
    }
  }
}
