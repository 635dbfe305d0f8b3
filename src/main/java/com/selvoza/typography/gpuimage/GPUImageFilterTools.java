package com.selvoza.typography.gpuimage;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFilterTools {
    public enum FilterType { I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII, CONTRAST, SEPIA, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA, GRAYSCALE, SHARPEN, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA, INVERT, HUE, PIXELATION, MONOCHROME, GAUSSIAN_BLUR }
    public static GPUImageFilter createFilterForType(Context context, FilterType type) { return new GPUImageFilter(); }
    public static class FilterList {
        public List<String> names = new ArrayList<>();
        public List<FilterType> filters = new ArrayList<>();
        public void addFilter(String name, FilterType filter) { names.add(name); filters.add(filter); }
    }
    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {}
    }
}
