// Stand-in for the video editor library's MagicFilterType: the filters the app offers.
package com.example.cj.videoeditor.gpufilter.helper;

public enum MagicFilterType {
    NONE, ANTIQUE, COOL, BRANNAN, FREUD, HEFE, HUDSON, INKWELL, N1977, NASHVILLE
}
