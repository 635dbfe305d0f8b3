/*
 * Maps each FilterType to a configured GPUImage filter, building a new instance on every call. The
 * seventeen I_ values come from Look, a fixed chain of brightness, contrast, saturation, RGB gain
 * and optional vignette filters that each subclass fills with its own numbers. The other values
 * use single library filters or small groups with set parameters. FilterList pairs display names
 * with FilterType values.
 */
package com.selvoza.typography.gpuimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.photoeditor.com.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.*;

public class GPUImageFilterTools {
    public enum FilterType { I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII, CONTRAST, SEPIA, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA, GRAYSCALE, SHARPEN, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA, INVERT, HUE, PIXELATION, MONOCHROME, GAUSSIAN_BLUR }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // A null type makes the switch itself throw NullPointerException.
        switch (type) {
            case I_1977: return new In1977();
            case I_AMARO: return new Amaro();
            case I_BRANNAN: return new Brannan();
            case I_EARLYBIRD: return new Earlybird();
            case I_HEFE: return new Hefe();
            case I_HUDSON: return new Hudson();
            case I_INKWELL: return new Inkwell();
            case I_LOMO: return new Lomo();
            case I_LORDKELVIN: return new LordKelvin();
            case I_NASHVILLE: return new Nashville();
            case I_RISE: return new Rise();
            case I_SIERRA: return new Sierra();
            case I_SUTRO: return new Sutro();
            case I_TOASTER: return new Toaster();
            case I_VALENCIA: return new Valencia();
            case I_WALDEN: return new Walden();
            case I_XPROII: return new XproII();
            // A contrast of 2.0 doubles each channel's distance from mid-grey, whereas 1.0 would
            // leave the image unchanged.
            case CONTRAST: return new GPUImageContrastFilter(2.0f);
            case SEPIA: return new GPUImageSepiaFilter();
            // A black vignette centred on the image that starts at 0.3 of the distance from the
            // centre and is fully dark by 0.75.
            case VIGNETTE: return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            case TONE_CURVE:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                // The curve through (0.25, 0.2) and (0.75, 0.85) lowers quarter-tones and raises
                // three-quarter tones, steepening the middle for more contrast while the ends stay
                // at 0 and 1.
                curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.25f, 0.2f), new PointF(0.75f, 0.85f), new PointF(1f, 1f)});
                return curve;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup table bitmap is decoded from resources each time this case runs.
                lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookup;
            case GRAYSCALE: return new GPUImageGrayscaleFilter();
            case SHARPEN: return new GPUImageSharpenFilter(2.0f);
            case SOBEL_EDGE_DETECTION: return new GPUImageSobelEdgeDetection();
            // The kernel -1 0 1 / -2 0 2 / -1 0 1 is the horizontal Sobel operator, so flat areas
            // turn dark and vertical edges stand out.
            case THREE_X_THREE_CONVOLUTION: return new GPUImage3x3ConvolutionFilter(new float[]{-1f, 0f, 1f, -2f, 0f, 2f, -1f, 0f, 1f});
            case FILTER_GROUP:
                // Filters in a group run in the order they are added: contrast, then directional
                // Sobel edges, then grayscale of the edge image.
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageContrastFilter());
                group.addFilter(new GPUImageDirectionalSobelEdgeDetectionFilter());
                group.addFilter(new GPUImageGrayscaleFilter());
                return group;
            case EMBOSS: return new GPUImageEmbossFilter();
            case POSTERIZE: return new GPUImagePosterizeFilter();
            case GAMMA: return new GPUImageGammaFilter(2.0f);
            case INVERT: return new GPUImageColorInvertFilter();
            // Rotates hue by 90 degrees.
            case HUE: return new GPUImageHueFilter(90.0f);
            case PIXELATION: return new GPUImagePixelationFilter();
            case MONOCHROME: return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            // GAUSSIAN_BLUR is the only value without its own case, so it lands in this default.
            default: return new GPUImageGaussianBlurFilter();
        }
    }

    // A look: brightness, contrast, saturation, red/green/blue gains, and a vignette starting at
    // the given distance from the centre (0 for none).
    static class Look extends GPUImageFilterGroup {
        /**
         * Stages run in the order they are added, each taking the previous one's output; the RGB
         * gains multiply the channels, so a gain of 1 leaves that channel as it is.
         */
        Look(float brightness, float contrast, float saturation, float r, float g, float b, float vignette) {
            addFilter(new GPUImageBrightnessFilter(brightness));
            addFilter(new GPUImageContrastFilter(contrast));
            addFilter(new GPUImageSaturationFilter(saturation));
            addFilter(new GPUImageRGBFilter(r, g, b));
            // The vignette is centred and black, running from the given start distance to fully
            // dark at 1.
            if (vignette > 0)
                addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, vignette, 1f));
        }
    }

    static class In1977 extends Look { In1977() { super(0.05f, 1.1f, 1.3f, 1.1f, 0.95f, 1f, 0f); } }
    static class Amaro extends Look { Amaro() { super(0.1f, 0.9f, 1.3f, 1f, 1f, 1.1f, 0.5f); } }
    static class Brannan extends Look { Brannan() { super(0f, 1.4f, 0.8f, 1.1f, 1f, 0.9f, 0f); } }
    /**
     * Example: Earlybird brightens by 0.05, lowers contrast to 0.9 and saturation to 0.7, raises
     * red by 15% and cuts blue by 15%, and shades outward from 0.4.
     */
    static class Earlybird extends Look { Earlybird() { super(0.05f, 0.9f, 0.7f, 1.15f, 1f, 0.85f, 0.4f); } }
    static class Hefe extends Look { Hefe() { super(0f, 1.3f, 1.3f, 1.1f, 1f, 0.9f, 0.4f); } }
    static class Hudson extends Look { Hudson() { super(0.05f, 1.1f, 0.9f, 0.9f, 1f, 1.15f, 0.5f); } }
    /**
     * Saturation 0 removes all colour, so Inkwell gives a black-and-white image with contrast 1.1
     * and no vignette.
     */
    static class Inkwell extends Look { Inkwell() { super(0f, 1.1f, 0f, 1f, 1f, 1f, 0f); } }
    static class Lomo extends Look { Lomo() { super(0f, 1.5f, 1.2f, 1f, 1.05f, 0.95f, 0.2f); } }
    static class LordKelvin extends Look { LordKelvin() { super(0.05f, 1.1f, 1.2f, 1.25f, 1f, 0.75f, 0f); } }
    static class Nashville extends Look { Nashville() { super(0.1f, 1.2f, 1.1f, 1.15f, 0.95f, 1.05f, 0f); } }
    static class Rise extends Look { Rise() { super(0.1f, 0.9f, 0.9f, 1.1f, 1.05f, 0.9f, 0f); } }
    static class Sierra extends Look { Sierra() { super(0.05f, 0.8f, 0.8f, 1.05f, 1f, 0.95f, 0.5f); } }
    static class Sutro extends Look { Sutro() { super(-0.1f, 1.2f, 0.6f, 1.05f, 0.95f, 1f, 0.3f); } }
    static class Toaster extends Look { Toaster() { super(0.05f, 1.3f, 1.1f, 1.2f, 0.95f, 0.8f, 0.3f); } }
    static class Valencia extends Look { Valencia() { super(0.05f, 1.05f, 1f, 1.08f, 1f, 0.92f, 0f); } }
    static class Walden extends Look { Walden() { super(0.1f, 0.9f, 0.8f, 1f, 1.05f, 1.1f, 0.6f); } }
    static class XproII extends Look { XproII() { super(0f, 1.4f, 1.2f, 1f, 1.05f, 0.85f, 0.3f); } }

    public static class FilterList {
        /**
         * Parallel lists where the name at an index labels the filter at the same index; addFilter
         * appends to both so they stay the same length, and adding to either list directly breaks
         * the pairing.
         */
        public List<String> names = new ArrayList<>();
        public List<FilterType> filters = new ArrayList<>();

        public void addFilter(String name, FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {}
    }
}
