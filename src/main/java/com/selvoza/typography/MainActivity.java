package com.selvoza.typography;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.photoeditor.com.R;
import com.selvoza.typography.cropper.CropImage;
import com.selvoza.typography.cropper.CropImageView;
import com.selvoza.typography.easyphotopicker.DefaultCallback;
import com.selvoza.typography.easyphotopicker.EasyImage;
import com.selvoza.typography.gpuimage.GPUImageFilterTools;
import com.selvoza.typography.gpuimage.utils.RoundImageView;
import com.selvoza.typography.sticker.DrawableSticker;
import com.selvoza.typography.sticker.Sticker;
import com.selvoza.typography.sticker.StickerView;
import com.selvoza.typography.sticker.TextSticker;
import com.selvoza.typography.utils.Database;
import com.selvoza.typography.utils.FontAdapter;
import com.selvoza.typography.utils.MessageModel;
import com.selvoza.typography.utils.PmEvent;
import com.selvoza.typography.utils.SelectEvent;
import com.selvoza.typography.utils.StickerEvent;
import com.selvoza.typography.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Also the click listener for the text, background and sticker tabs; initViews registers it on
 * those three views and onClick dispatches by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Shows a photo background with the chosen GPU filter. Its visibility doubles as the
     * photo-mode flag: onSaveProject and the background-opacity sheet branch on whether it is
     * VISIBLE.
     */
    @BindView(R.id.gpuimage)
    public GPUImageView gpuImageView;
    /**
     * Filter currently set on gpuImageView; setFilter compares its class against a new filter to
     * decide whether to swap.
     */
    public GPUImageFilter currentFilter;
    /**
     * Rebuilt by setFilter each time currentFilter is replaced, so it wraps the filter that is
     * actually on screen.
     */
    public GPUImageFilterTools.FilterAdjuster filterAdjuster;
    /**
     * Target of every text tool (colour, font, size, shadow, opacity, alignment, edit, copy). It
     * stays null until a text is added or a TextSticker is selected or touched, and each tool
     * checks for null before opening its sheet, except the font sheets, which check inside the
     * item click.
     */
    public TextSticker currentTextSticker;

    /**
     * Gradient, effect and opacity tool buttons; each is dimmed to 0.3 alpha and disabled while it
     * does not apply to the current background, and restored to full alpha when it does.
     */
    @BindView(R.id.bgGradient)
    public RelativeLayout bg_Grad;

    @BindView(R.id.bgEffect)
    public RelativeLayout bgEffect;

    @BindView(R.id.action_bg_opacity)
    public RelativeLayout bgOpacity;

    @BindView(R.id.canvasView)
    public StickerView canvasView;
    @BindView(R.id.fullCanvas)
    public FrameLayout fullCanvas;
    public ImageView touchHint;
    /**
     * Last shadow settings, shared by all text stickers: showShadowDialog first copies them onto
     * the current sticker and its seek bars write them back, so a sticker opened later starts with
     * whatever the previous one used. Starting values are radius 1 and an offset of 5 by 5.
     */
    public static int shadowRadius = 1, shadowDx = 5, shadowDy = 5;


    /**
     * Shown while the text tab is active and hidden on the background tab.
     */
    @BindView(R.id.next)
    public ImageView btnNext;



    /**
     * Filter types registered by initFilterList, looked up by thumbnail position in
     * ImageItemClick.
     */
    public GPUImageFilterTools.FilterList filterList = new GPUImageFilterTools.FilterList();
    /**
     * Most recently opened DialogPlus sheet. showDialog overwrites it on each call, so code that
     * reads dialog.getHolderView() has to run right after the showDialog call that created the
     * sheet it wants.
     */
    public DialogPlus dialog;
    /**
     * Check-mark views of the effect thumbnails, one per entry of filterDrawables and in the same
     * order; onEffectClicked clears and refills it whenever the effect sheet opens, and
     * ImageItemClick shows exactly the one at the tapped position.
     */
    public List<ImageView> filterSelectViews = new ArrayList<>();

    /**
     * Placeholder shown while no background exists; setBackgroundImage, the colour OK button and
     * both gradient paths hide it, and the sticker tab refuses to open while it is visible.
     */
    @BindView(R.id.choose_photo)
    public RelativeLayout choose_photo;

    /**
     * Solid-colour background; its background colour is what onSaveProject copies into
     * backgroundColor when no photo is showing.
     */
    @BindView(R.id.color_holder)
    public CustomImageView colorHolder;

    /**
     * Holds the GradientDrawable built by either gradient dialog as its background.
     */
    @BindView(R.id.gradient_holder)
    public FrameLayout gradientHolder;

    /**
     * The three option panels below the canvas; switchOptionPanel shows one of them and hides the
     * other two.
     */
    @BindView(R.id.sticker_option)
    public HorizontalScrollView sticker_option;

    @BindView(R.id.bg_option)
    public LinearLayout bg_option;

    @BindView(R.id.txt_option)
    public HorizontalScrollView txt_option;

    /**
     * Save button whose visibility marks that a background has been chosen. Text tools,
     * newTextClicked and refreshTabs test it, and the tap handlers on the empty canvas, colour
     * holder and GPU view only open the background sheet while it is hidden.
     */
    @BindView(R.id.action_save)
    public LinearLayout action_save;

    /**
     * True when the last selected or touched sticker was not a TextSticker; written by the sticker
     * listener.
     */
    public boolean nonTextSelected;

    /**
     * Tab indicator; onClick and refreshTabs animate its x position so it sits under the active
     * tab.
     */
    @BindView(R.id.line1)
    public LinearLayout line1;

    @BindView(R.id.line2)
    public LinearLayout line2;

    @BindView(R.id.line3)
    public LinearLayout line3;

    /**
     * Tab labels; the active one gets the light colour and the others the grey one.
     */
    @BindView(R.id.text)
    public TextView textTab;
    @BindView(R.id.background)
    public TextView backgroundTab;
    @BindView(R.id.sticker)
    public TextView stickerTab;


    @BindView(R.id.thumbnails)
    public LinearLayout thumbnails;

    @BindView(R.id.imageView)
    public ImageView imageView;


    /**
     * Gradient settings kept across openings of either gradient dialog: each opening builds a
     * fresh GradientDrawable from these fields and seeds the seek bars and swatches from them, and
     * every control writes its change back here.
     */
    public static int gradientStartColor = Color.BLUE,
            gradientEndColor = Color.BLACK;
    public static GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
    public static int gradientAlpha = 255;
    /**
     * Stored as the radius seek bar's progress plus one, so a progress of 0 gives a radius of 1
     * and a progress of 799 gives 800.
     */
    public static float gradientRadius = 800;
    /**
     * One of the GradientDrawable type constants; the mode seek bar maps positions 0, 1 and 2 to
     * linear, radial and sweep.
     */
    public static int gradientType = GradientDrawable.RADIAL_GRADIENT;
    /**
     * Position in filterDrawables whose check mark is shown when the effect sheet opens;
     * ImageItemClick updates it after each tap.
     */
    public int selectedFilterIndex = 0;

    /**
     * Hand-off to ResultActivity: onSaveProject fills these before starting it. resultGpuBitmap
     * and the two layout params are written only on the photo path, so after a colour-background
     * save they hold whatever an earlier photo save left there.
     */
    public static Bitmap resultGpuBitmap = null;
    public static Bitmap resultCanvasBitmap = null;
    public static ViewGroup.LayoutParams gpuImageLayoutParams,
            canvasLayoutParams;

    /**
     * useColorBackground tells ResultActivity which path onSaveProject took; useGradientBackground
     * is set true by the gradient paths, false by setBackgroundImage and showColorDialog, and put
     * back by the colour dialog's Cancel.
     */
    public static boolean useColorBackground = false,
            useGradientBackground = false;

    /**
     * Colour copied from colorHolder on a non-photo save.
     */
    public static int backgroundColor = 0;
    public static int spareIndex = 0;
    /**
     * Thumbnail drawables for the effect sheet, 37 entries. A thumbnail's position is passed to
     * ImageItemClick, which looks up filterList.filters at the same position, so this array and
     * the addFilter calls in initFilterList, also 37, have to stay in the same order; adding to
     * one without the other shifts every later effect.
     */
    public int[] filterDrawables = new int[]{
            R.drawable.filter_normal,
            R.drawable.filter_in1977,
            R.drawable.filter_amaro,
            R.drawable.filter_brannan,
            R.drawable.filter_early_bird,
            R.drawable.filter_hefe,
            R.drawable.filter_hudson,
            R.drawable.filter_inkwell,
            R.drawable.filter_lomofi,
            R.drawable.filter_lord_kelvin,
            R.drawable.filter_nashville,
            R.drawable.filter_rise,
            R.drawable.filter_sierra,
            R.drawable.filter_sutro,
            R.drawable.filter_toaster,
            R.drawable.filter_valencia,
            R.drawable.filter_walden,
            R.drawable.filter_xproii,
            R.drawable.filter_1,
            R.drawable.filter_2,
            R.drawable.filter_3,
            R.drawable.filter_4,
            R.drawable.filter_5,
            R.drawable.filter_6,
            R.drawable.filter_7,
            R.drawable.filter_8,
            R.drawable.filter_9,
            R.drawable.filter_10,
            R.drawable.filter_11,
            R.drawable.filter_12,
            R.drawable.filter_13,
            R.drawable.filter_14,
            R.drawable.filter_15,
            R.drawable.filter_16,
            R.drawable.filter_17,
            R.drawable.filter_18,
            R.drawable.filter_19
    };
    public float touchStartX = 0, touchStartY = 0, touchLastX = 0, touchLastY = 0;
    /**
     * Built once in initFontAdapters; the font sheets read fontPaths from them by list position to
     * load the chosen asset.
     */
    public FontAdapter persianFontAdapter;
    public FontAdapter englishFontAdapter;
    /**
     * Stickers toggled into a multi-selection through onStickerSelectionToggled; onStickerFocused
     * locks the canvas when the focused sticker is a member.
     */
    public List<Sticker> selectedStickers = new ArrayList<>();

    /**
     * Local message store, opened in onCreate before initViews reads the unread count from it for
     * the badge.
     */
    public Database database;
    /**
     * Unread-message counter, set from the database at start and from each PmEvent afterwards.
     */
    @BindView(R.id.badge)
    public NotificationBadge badge;


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread; onActivityResult and the background-thread onSelectEvent use it to get
     * back there.
     */
    public Handler handler = new Handler();

    /**
     * Receives StickerView callbacks. Selecting or touching a TextSticker makes it the current
     * text and enables the nine text tool buttons at full opacity; any other sticker dims them to
     * 0.3 and disables them, the same state initViews starts them in.
     */
    public StickerView.OnStickerOperationListener stickerOperationListener = new StickerView.OnStickerOperationListener() {
        @Override
        public void onStickerSelected(Sticker sticker) {

            canvasView.setLocked(canvasView.locked);
            canvasView.invalidate();
            if (sticker instanceof TextSticker) {

                // Later text tools act on this sticker until another one is selected, touched,
                // created or copied.
                currentTextSticker = (TextSticker) sticker;
                canvasView.updateSticker(sticker);
                canvasView.invalidate();

                nonTextSelected = false;
                findViewById(R.id.colorButton).setAlpha(1.0f);
                findViewById(R.id.colorButton).setEnabled(true);
                findViewById(R.id.fontButton).setAlpha(1.0f);
                findViewById(R.id.fontButton).setEnabled(true);
                findViewById(R.id.fontEngButton).setAlpha(1.0f);
                findViewById(R.id.fontEngButton).setEnabled(true);
                findViewById(R.id.sizeButton).setAlpha(1.0f);
                findViewById(R.id.sizeButton).setEnabled(true);
                findViewById(R.id.shadowButton).setAlpha(1.0f);
                findViewById(R.id.shadowButton).setEnabled(true);
                findViewById(R.id.opacityButton).setAlpha(1.0f);
                findViewById(R.id.opacityButton).setEnabled(true);
                findViewById(R.id.justButton).setAlpha(1.0f);
                findViewById(R.id.justButton).setEnabled(true);
                findViewById(R.id.copyTxtButton).setAlpha(1.0f);
                findViewById(R.id.copyTxtButton).setEnabled(true);
                findViewById(R.id.editTxtButton).setAlpha(1.0f);
                findViewById(R.id.editTxtButton).setEnabled(true);

            } else {
                nonTextSelected = true;
                findViewById(R.id.colorButton).setAlpha(0.3f);
                findViewById(R.id.colorButton).setEnabled(false);
                findViewById(R.id.fontButton).setAlpha(0.3f);
                findViewById(R.id.fontButton).setEnabled(false);
                findViewById(R.id.fontEngButton).setAlpha(0.3f);
                findViewById(R.id.fontEngButton).setEnabled(false);
                findViewById(R.id.sizeButton).setAlpha(0.3f);
                findViewById(R.id.sizeButton).setEnabled(false);
                findViewById(R.id.shadowButton).setAlpha(0.3f);
                findViewById(R.id.shadowButton).setEnabled(false);
                findViewById(R.id.opacityButton).setAlpha(0.3f);
                findViewById(R.id.opacityButton).setEnabled(false);
                findViewById(R.id.justButton).setAlpha(0.3f);
                findViewById(R.id.justButton).setEnabled(false);
                findViewById(R.id.copyTxtButton).setAlpha(0.3f);
                findViewById(R.id.copyTxtButton).setEnabled(false);
                findViewById(R.id.editTxtButton).setAlpha(0.3f);
                findViewById(R.id.editTxtButton).setEnabled(false);
            }
        }

        // Same handling as onStickerSelected, so touching a sticker also retargets the text tools
        // and updates the button states.
        @Override
        public void onStickerTouched(Sticker sticker) {
            canvasView.setLocked(canvasView.locked);
            canvasView.invalidate();
            if (sticker instanceof TextSticker) {
                currentTextSticker = (TextSticker) sticker;
                canvasView.updateSticker(sticker);
                canvasView.invalidate();
                nonTextSelected = false;
                findViewById(R.id.colorButton).setAlpha(1.0f);
                findViewById(R.id.colorButton).setEnabled(true);
                findViewById(R.id.fontButton).setAlpha(1.0f);
                findViewById(R.id.fontButton).setEnabled(true);
                findViewById(R.id.fontEngButton).setAlpha(1.0f);
                findViewById(R.id.fontEngButton).setEnabled(true);
                findViewById(R.id.sizeButton).setAlpha(1.0f);
                findViewById(R.id.sizeButton).setEnabled(true);
                findViewById(R.id.shadowButton).setAlpha(1.0f);
                findViewById(R.id.shadowButton).setEnabled(true);
                findViewById(R.id.opacityButton).setAlpha(1.0f);
                findViewById(R.id.opacityButton).setEnabled(true);
                findViewById(R.id.justButton).setAlpha(1.0f);
                findViewById(R.id.justButton).setEnabled(true);
                findViewById(R.id.copyTxtButton).setAlpha(1.0f);
                findViewById(R.id.copyTxtButton).setEnabled(true);
                findViewById(R.id.editTxtButton).setAlpha(1.0f);
                findViewById(R.id.editTxtButton).setEnabled(true);
            } else {
                nonTextSelected = true;
                findViewById(R.id.colorButton).setAlpha(0.3f);
                findViewById(R.id.colorButton).setEnabled(false);
                findViewById(R.id.fontButton).setAlpha(0.3f);
                findViewById(R.id.fontButton).setEnabled(false);
                findViewById(R.id.fontEngButton).setAlpha(0.3f);
                findViewById(R.id.fontEngButton).setEnabled(false);
                findViewById(R.id.sizeButton).setAlpha(0.3f);
                findViewById(R.id.sizeButton).setEnabled(false);
                findViewById(R.id.shadowButton).setAlpha(0.3f);
                findViewById(R.id.shadowButton).setEnabled(false);
                findViewById(R.id.opacityButton).setAlpha(0.3f);
                findViewById(R.id.opacityButton).setEnabled(false);
                findViewById(R.id.justButton).setAlpha(0.3f);
                findViewById(R.id.justButton).setEnabled(false);
                findViewById(R.id.copyTxtButton).setAlpha(0.3f);
                findViewById(R.id.copyTxtButton).setEnabled(false);
                findViewById(R.id.editTxtButton).setAlpha(0.3f);
                findViewById(R.id.editTxtButton).setEnabled(false);
            }
        }

        @Override
        public void onStickerMoved(Sticker sticker) {
        }

        @Override
        public void onStickerReleased(Sticker sticker) {
        }

        // Opens the edit sheet prefilled with the current text; non-text stickers are ignored. It
        // runs the same save flow as onEditCurrentText but reaches showDialog through the static
        // showBottomDialog helper.
        @Override
        public void onStickerEditRequested(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                // showBottomDialog stores the new sheet in dialog, so the lookups that follow find
                // the edit views of this sheet.
                showBottomDialog(MainActivity.this, R.layout.layout_edit_text, Utils.dpToPx(MainActivity.this, 225));

                final EditText inputText = (EditText) dialog.getHolderView().findViewById(R.id.inputText);

                // The text is taken from currentTextSticker, not from the sticker argument of the
                // callback.
                inputText.setText(getCurrentTextSticker(MainActivity.this).getText());
                dialog.getHolderView().findViewById(R.id.saveEditText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Hides the soft keyboard first, so it closes even when the input is
                        // rejected below.
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        // Blank or whitespace-only input keeps the old text and leaves the sheet
                        // open.
                        if (inputText.getText().toString().trim().length() == 0) {
                            return;
                        }
                        getCurrentTextSticker(MainActivity.this).setText(inputText.getText().toString());
                        getCurrentTextSticker(MainActivity.this).refresh();
                        canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                        // The sheet closes only after a successful update.
                        dialog.dismiss();
                    }
                });

                dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        }

        // Toggles the sticker's membership in selectedStickers and sets the lock from that one
        // toggle rather than from the list size: toggling A on, then B on, then A off leaves B
        // selected with the canvas unlocked.
        @Override
        public void onStickerSelectionToggled(Sticker sticker) {
            if (selectedStickers.contains(sticker)) {
                selectedStickers.remove(sticker);
                canvasView.setLocked(false);
            } else {
                selectedStickers.add(sticker);
                canvasView.setLocked(true);
            }
        }

        @Override
        public void onStickerTransformed(Sticker sticker) {
        }

        // Writes the locked field directly instead of going through setLocked: true when the
        // focused sticker is in the multi-selection, false otherwise, followed by a redraw.
        @Override
        public void onStickerFocused(Sticker sticker) {
            canvasView.setLocked(canvasView.locked);
            canvasView.invalidate();
            if (selectedStickers.contains(sticker)) {
                canvasView.locked = true;
            } else {
                canvasView.locked = false;
            }
            canvasView.invalidate();
        }
    };


    /**
     * Wraps the base context with Calligraphy so views inflated by this activity go through that
     * library's font handling.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Posts a notification whose tap reopens MainActivity, with ticker, title and text taken from
     * escaped literals. It uses notification id 0, so a second call replaces the first instead of
     * stacking, and auto-cancel removes it once tapped.
     */
    public void showNotification(Context context) {


        Intent intent = new Intent(context, MainActivity.class);

        // Request code 0 and no flags; a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder mBuilder =
                new android.support.v7.app.NotificationCompat.Builder(context);
        mBuilder.setTicker("\u0639\u06a9\u0633 \u0646\u0648\u0634\u062a\u0647 \u0633\u0627\u0632");
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle("\u0639\u06a9\u0633 \u0646\u0648\u0634\u062a\u0647 \u0633\u0627\u0632");
        mBuilder.setContentText("\u06cc\u06a9 \u067e\u06cc\u063a\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f");
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        // Vibration and sound are OR-ed into the built notification's defaults rather than set on
        // the builder.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Add as notification
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * Shows a bottom sheet built from layoutId, expanded to h pixels (callers convert from dp
     * first), with a transparent overlay and the app's second colour behind the content, and
     * stores it in dialog. Every sheet from here gets the same click listener, which hands the
     * clicked view's id to onBackgroundOption; ids that method does not test pass through its
     * if-chain with no effect, and callers attach their own listeners to the sheet's views
     * afterwards.
     */
    public final void showDialog(int layoutId, int h) {
        DialogPlusBuilder builder = DialogPlus.newDialog(MainActivity.this);
        builder.setContentHolder(new ViewHolder(layoutId));
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                onBackgroundOption(view.getId());
            }
        });
        // Back closes the sheet.
        builder.setOnBackPressListener(new OnBackPressListener() {
            @Override
            public void onBackPressed(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        builder.setExpanded(true, h);

        builder.setGravity(Gravity.BOTTOM);
        builder.setOverlayBackgroundResource(R.color.color_transperent);
        builder.setContentBackgroundResource(R.color.second_color);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests up to 100 messages from offset 0. The parameters are serialised into one JSON
     * string and sent as the form field named data to TypoGraphy.API_URL; Ion runs the request
     * asynchronously and calls back with either the parsed object or an exception.
     */
    public final void fetchMessages(final Context context) {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put declares JSONException, hence the catch, which only prints the trace.
            params.put("action", "getMessage");

            params.put("limit", 100);
            params.put("offset", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Ion.with(context)
                .load(TypoGraphy.API_URL)
                .setBodyParameter("data", params.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A null object means the request or parsing failed, and e then carries
                        // the cause.
                        if (jsonObject != null) {
                            Log.d("NetworkChangeReceiver", jsonObject.toString());
                            saveMessages(context, jsonObject);
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces the stored messages with the server's list while keeping each message's local read
     * status. The old rows are read first, then cleared, then every incoming message is inserted
     * with the status its id had before, or 0 if the id is new; a stored id 7 with status 1 keeps
     * 1, while a new id 9 gets 0. If the database then reports unread messages, a PmEvent carries
     * the count to the badge and a notification is shown.
     */
    public final void saveMessages(Context context, JsonObject jsonObject) {

        // A false status stops here and leaves the stored messages untouched.
        if (!jsonObject.get("status").getAsBoolean())
            return;

        // Each field below is read with get(...).getAs..., so every message object has to carry
        // all of them; a missing one throws out of the callback partway through the loop, after
        // the old rows were cleared.
        JsonArray messages = jsonObject.get("data").getAsJsonArray();
        Database d = new Database(context);
        // Snapshot taken before clearMessages, because that call removes the statuses this loop
        // needs.
        ArrayList<MessageModel> readedItems = d.getMessages();
        d.clearMessages();
        for (int i = 0; i < messages.size(); i++) {
            JsonObject object = messages.get(i).getAsJsonObject();
            MessageModel model = new MessageModel();
            model.id = object.get("id").getAsInt();
            model.timeLife = object.get("time_life").getAsInt();
            model.like = object.get("like").getAsInt();
            model.view = object.get("view").getAsInt();
            model.status = 0;
            model.title = object.get("title").getAsString();
            model.body = object.get("body").getAsString();
            model.link = object.get("link").getAsString();
            model.linkTitle = object.get("link_title").getAsString();
            model.imageUrl = object.get("image_url").getAsString();
            model.createTime = object.get("create_time").getAsString();
            // Replaces the 0 above with the status remembered for this id.
            model.status = findLocalStatus(readedItems, model);
            d.addMessage(model);
        }

        if (d.getUnreadCount() > 0) {
            PmEvent pmEvent = new PmEvent();
            pmEvent.count = d.getUnreadCount();
            EventBus.getDefault().post(pmEvent);
            showNotification(context);
        }

    }

    /**
     * Linear search of the snapshot by id; returns the first match's status, or 0 when the id was
     * not stored before.
     */
    public final int findLocalStatus(ArrayList<MessageModel> readedItems, MessageModel messageModel) {
        for (int i = 0; i < readedItems.size(); i++) {
            if (readedItems.get(i).id == messageModel.id) {
                return readedItems.get(i).status;
            }
        }
        return 0;
    }

    /**
     * Carries a decoded drawable to setBackgroundImage through the handler, so the background
     * switch runs as a separate main-thread message after onActivityResult returns.
     */
    public class PhotoDecodeRunnable implements Runnable {
        public Drawable image;

        public PhotoDecodeRunnable(Drawable image) {
            this.image = image;
        }

        @Override
        public void run() {
            MainActivity.this.setBackgroundImage(image);
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying. Any other drawable is rasterised into
     * a new ARGB_8888 bitmap at its intrinsic size, or at 1 by 1 when it reports no positive size,
     * as a plain colour drawable does with its intrinsic size of -1. A null drawable fails at the
     * size check with a NullPointerException, which setBackgroundImage's catch turns into the
     * error toast.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds have to be set before draw, otherwise the drawable paints into whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Puts a photo on screen as the background. The bitmap's width-to-height ratio sizes
     * gpuImageView, so 1200 by 800 gives 1.5. Colour and gradient holders are hidden and the
     * canvas and save button shown; the effect and opacity tools are enabled and the gradient tool
     * dimmed, the tabs jump to the text panel, and any open sheet closes. Any exception shows the
     * error toast.
     */
    public final void setBackgroundImage(Drawable image) {
        try {
            Bitmap bitmap = toBitmap(image);

            if (bitmap == null) {
                Toast.makeText(this, getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                return;
            }

            // Cleared because the photo now replaces any gradient.
            useGradientBackground = false;
            gpuImageView.setVisibility(View.VISIBLE);

            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            gpuImageView.setRatio(ratio);
            gpuImageView.setImage(bitmap);

            choose_photo.setVisibility(View.GONE);
            canvasView.setVisibility(View.VISIBLE);
            colorHolder.setVisibility(View.GONE);
            action_save.setVisibility(View.VISIBLE);
            gradientHolder.setVisibility(View.GONE);
            bg_Grad.setAlpha(0.3f);
            bg_Grad.setEnabled(false);
            bgEffect.setAlpha(1.0f);
            bgEffect.setEnabled(true);
            bgOpacity.setAlpha(1.0f);
            bgOpacity.setEnabled(true);
            refreshTabs();
            // dialog is null until the first sheet has opened and may already be closed; both
            // cases are skipped.
            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Shows one of the three option panels: 0 text, 1 background, 2 stickers; any other index
     * changes nothing. For the text panel a scroll to the far right is also posted, running one
     * second later.
     */
    public final void switchOptionPanel(int index) {
        if (index == 0) {
            txt_option.setVisibility(View.VISIBLE);
            bg_option.setVisibility(View.GONE);
            sticker_option.setVisibility(View.GONE);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txt_option.fullScroll(View.FOCUS_RIGHT);
                }
            }, 1000);

        } else if (index == 1) {
            txt_option.setVisibility(View.GONE);
            bg_option.setVisibility(View.VISIBLE);
            sticker_option.setVisibility(View.GONE);
        } else if (index == 2) {
            txt_option.setVisibility(View.GONE);
            bg_option.setVisibility(View.GONE);
            sticker_option.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true on API 22 and below, where permissions are granted at install. From API 23 it
     * checks one runtime permission by type: 0 camera, 1 write storage, 2 read storage; an unknown
     * type or a denied permission returns false.
     */
    public final boolean hasPermission(int type) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else if (type == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                return true;
        } else if (type == 1) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED)
                return true;
        } else if (type == 2) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    /**
     * Handles clicks from the background sheet by view id. The online gallery and colour choices
     * first dim and disable the gradient, effect and opacity tools; the gallery choice opens the
     * image chooser, or asks for the camera permission first; colour and gradient close this sheet
     * and open their own dialog; cancel just closes it.
     */
    public final void onBackgroundOption(int viewId) {

        if (viewId == R.id.selectBackgroundButton) {
            bg_Grad.setAlpha(0.3f);
            bg_Grad.setEnabled(false);
            bgEffect.setAlpha(0.3f);
            bgEffect.setEnabled(false);
            bgOpacity.setAlpha(0.3f);
            bgOpacity.setEnabled(false);

            startActivity(new Intent(MainActivity.this, OnlineGalleryActivity.class));
        } else if (viewId == R.id.selectGalleryButton) {


            // The camera permission is checked because the chooser can offer the camera. Request
            // code 0x65, which is 101, only produces a toast in onRequestPermissionsResult, so the
            // user taps the option again after granting.
            if (!hasPermission(0)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0x65);

            } else
                EasyImage.openChooser(this, getResources().getString(R.string.select_img_dialog_title), REQUEST_CODE_SELECTION);


        } else if (viewId == R.id.selectColorButton) {
            bg_Grad.setAlpha(0.3f);
            bg_Grad.setEnabled(false);
            bgEffect.setAlpha(0.3f);
            bgEffect.setEnabled(false);
            bgOpacity.setAlpha(0.3f);
            bgOpacity.setEnabled(false);

            // When reached from showDialog's listener, dialog is the open background sheet, so
            // this closes it before the colour dialog appears.
            dialog.dismiss();
            showColorDialog();
        } else if (viewId == R.id.cancelBackgroundButton) {
            if (dialog.isShowing())
                dialog.dismiss();
        } else if (viewId == R.id.selectGradientButton) {

            dialog.dismiss();
            showGradientDialog();
        }

    }

    /**
     * Switches to the text tab once a background exists. The work is posted with a 1 ms delay
     * instead of run inline, and repeats what onClick does for the text tab: panel 0, indicator
     * moved to the text tab's width, label colours swapped and the next button shown.
     */
    public final void refreshTabs() {
        if (action_save.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchOptionPanel(0);
                    line1.animate().x(textTab.getWidth());
                    textTab.setTextColor(Color.parseColor("#fafafa"));
                    backgroundTab.setTextColor(Color.parseColor("#818181"));
                    stickerTab.setTextColor(Color.parseColor("#818181"));
                    btnNext.setVisibility(View.VISIBLE);
                }
            }, 1);
        }
    }

    /**
     * Registers the filter types in thumbnail order. ImageItemClick does not look up entry 0,
     * because it handles position 0 with a plain GPUImageFilter; every later position selects the
     * type registered at that position.
     */
    public final void initFilterList() {
        filterList.addFilter("default", GPUImageFilterTools.FilterType.I_1977);
        filterList.addFilter("1977", GPUImageFilterTools.FilterType.I_1977);
        filterList.addFilter("Amaro", GPUImageFilterTools.FilterType.I_AMARO);
        filterList.addFilter("Brannan", GPUImageFilterTools.FilterType.I_BRANNAN);
        filterList.addFilter("Earlybird", GPUImageFilterTools.FilterType.I_EARLYBIRD);
        filterList.addFilter("Hefe", GPUImageFilterTools.FilterType.I_HEFE);
        filterList.addFilter("Hudson", GPUImageFilterTools.FilterType.I_HUDSON);
        filterList.addFilter("Inkwell", GPUImageFilterTools.FilterType.I_INKWELL);
        filterList.addFilter("Lomo", GPUImageFilterTools.FilterType.I_LOMO);
        filterList.addFilter("LordKelvin", GPUImageFilterTools.FilterType.I_LORDKELVIN);
        filterList.addFilter("Nashville", GPUImageFilterTools.FilterType.I_NASHVILLE);
        filterList.addFilter("Rise", GPUImageFilterTools.FilterType.I_RISE);
        filterList.addFilter("Sierra", GPUImageFilterTools.FilterType.I_SIERRA);
        filterList.addFilter("sutro", GPUImageFilterTools.FilterType.I_SUTRO);
        filterList.addFilter("Toaster", GPUImageFilterTools.FilterType.I_TOASTER);
        filterList.addFilter("Valencia", GPUImageFilterTools.FilterType.I_VALENCIA);
        filterList.addFilter("Walden", GPUImageFilterTools.FilterType.I_WALDEN);
        filterList.addFilter("Xproll", GPUImageFilterTools.FilterType.I_XPROII);
        filterList.addFilter("Contrast", GPUImageFilterTools.FilterType.CONTRAST);
        filterList.addFilter("Sepia", GPUImageFilterTools.FilterType.SEPIA);
        filterList.addFilter("Vignette", GPUImageFilterTools.FilterType.VIGNETTE);
        filterList.addFilter("ToneCurve", GPUImageFilterTools.FilterType.TONE_CURVE);
        filterList.addFilter("Lookup (Amatorka)", GPUImageFilterTools.FilterType.LOOKUP_AMATORKA);
        filterList.addFilter("GRAYSCALE", GPUImageFilterTools.FilterType.GRAYSCALE);
        filterList.addFilter("I_RISE", GPUImageFilterTools.FilterType.I_RISE);
        filterList.addFilter("Sharpen", GPUImageFilterTools.FilterType.SHARPEN);
        filterList.addFilter("SOBEL_EDGE_DETECTION", GPUImageFilterTools.FilterType.SOBEL_EDGE_DETECTION);
        filterList.addFilter("THREE_X_THREE_CONVOLUTION", GPUImageFilterTools.FilterType.THREE_X_THREE_CONVOLUTION);
        filterList.addFilter("FILTER_GROUP", GPUImageFilterTools.FilterType.FILTER_GROUP);
        filterList.addFilter("EMBOSS", GPUImageFilterTools.FilterType.EMBOSS);
        filterList.addFilter("POSTERIZE", GPUImageFilterTools.FilterType.POSTERIZE);
        filterList.addFilter("GAMMA", GPUImageFilterTools.FilterType.GAMMA);
        filterList.addFilter("INVERT", GPUImageFilterTools.FilterType.INVERT);
        filterList.addFilter("HUE", GPUImageFilterTools.FilterType.HUE);
        filterList.addFilter("PIXELATION", GPUImageFilterTools.FilterType.PIXELATION);
        filterList.addFilter("MONOCHROME", GPUImageFilterTools.FilterType.MONOCHROME);
        filterList.addFilter("Gaussian Blur", GPUImageFilterTools.FilterType.GAUSSIAN_BLUR);
    }

    /**
     * Sets the starting screen state: plays the touch-hint animation once, dims the background and
     * text tools until they apply, shows the stored unread count, and registers the sticker and
     * tab listeners. It relies on the ButterKnife binding and on database, which onCreate prepares
     * first.
     */
    public final void initViews() {
        touchHint = (ImageView) findViewById(R.id.touch);

        // Timeline in milliseconds, with ABSOLUTE values as pixel offsets from the view's laid-out
        // place: the hint fades in from 500 to 1000 while rising from 1000 px to 200 px below its
        // place (500 to 1100), shrinks to 0.8 at 1100 and grows back from 1300, then from 1500
        // rotates 40 degrees and slides 1000 px left and 300 px down while fading out from 1800 to
        // 2300.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 1000.0f, Animation.ABSOLUTE, 200.0f);
        animation.setDuration(600);
        animation.setStartOffset(500);
        animation.setFillAfter(true);
        set.addAnimation(animation);

        animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setStartOffset(1100);
        animation.setDuration(150);
        set.addAnimation(animation);

        animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setStartOffset(1300);
        animation.setDuration(150);
        set.addAnimation(animation);

        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(500);
        animation.setDuration(500);
        set.addAnimation(animation);

        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(1800);
        animation.setDuration(500);
        set.addAnimation(animation);

        // Pivot at absolute 0,0, the view's top-left corner, rather than its centre.
        animation = new RotateAnimation(0, 40, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setStartOffset(1500);
        animation.setDuration(500);
        animation.setFillAfter(true);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -1000.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 300.0f);

        animation.setStartOffset(1500);
        animation.setDuration(800);
        animation.setFillAfter(true);

        set.addAnimation(animation);
        // Only the end matters: the hint is removed from layout once the whole set has finished.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                touchHint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        touchHint.startAnimation(set);
        // The empty listener still makes the hint clickable, so taps on it are consumed while it
        // is shown instead of reaching the views beneath.
        touchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Gradient, effect and opacity tools start disabled; choosing a background enables the
        // ones that apply to it.
        bg_Grad.setAlpha(0.3f);
        bg_Grad.setEnabled(false);
        bgEffect.setAlpha(0.3f);
        bgEffect.setEnabled(false);
        bgOpacity.setAlpha(0.3f);
        bgOpacity.setEnabled(false);

        // Shows the stored count right away; the PmEvent from fetchMessages updates it later.
        badge.setNumber(database.getUnreadCount());

        // Text tools stay disabled until a TextSticker is created or selected.
        findViewById(R.id.colorButton).setAlpha(0.3f);
        findViewById(R.id.colorButton).setEnabled(false);
        findViewById(R.id.fontButton).setAlpha(0.3f);
        findViewById(R.id.fontButton).setEnabled(false);
        findViewById(R.id.fontEngButton).setAlpha(0.3f);
        findViewById(R.id.fontEngButton).setEnabled(false);
        findViewById(R.id.sizeButton).setAlpha(0.3f);
        findViewById(R.id.sizeButton).setEnabled(false);
        findViewById(R.id.shadowButton).setAlpha(0.3f);
        findViewById(R.id.shadowButton).setEnabled(false);
        findViewById(R.id.opacityButton).setAlpha(0.3f);
        findViewById(R.id.opacityButton).setEnabled(false);
        findViewById(R.id.justButton).setAlpha(0.3f);
        findViewById(R.id.justButton).setEnabled(false);
        findViewById(R.id.copyTxtButton).setAlpha(0.3f);
        findViewById(R.id.copyTxtButton).setEnabled(false);
        findViewById(R.id.editTxtButton).setAlpha(0.3f);
        findViewById(R.id.editTxtButton).setEnabled(false);
        canvasView.setConstrained(true);
        canvasView.setOnStickerOperationListener(stickerOperationListener);
        textTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);

        // Returns false on every path, so the scroll view keeps handling all of its own touches.
        txt_option.setOnTouchListener(new View.OnTouchListener()

        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (txt_option.getScrollX() >= 0 && txt_option.getScrollX() <= 35) {
                    return false;
                } else if (txt_option.getScrollX() > txt_option.getChildAt(0).getMeasuredWidth() - metrics.widthPixels) {

                }
                return false;
            }
        });

    }

    /**
     * One adapter per font list from Utils, created once and reused by every opening of the two
     * font sheets.
     */
    public final void initFontAdapters() {
        persianFontAdapter = new FontAdapter(MainActivity.this, Utils.getPersianFonts(MainActivity.this), true);
        englishFontAdapter = new FontAdapter(MainActivity.this, Utils.getEnglishFonts(MainActivity.this), false);
    }

    @OnClick(R.id.choose_photo)
    public void onChoosePhoto() {
        showDialog(R.layout.layout_edit_bg, Utils.dpToPx(this, 250));
    }

    /**
     * Adds a new text sticker from the edit sheet and needs a background first. On save the
     * keyboard closes and the nine text tools are enabled before the input is checked, so a blank
     * save enables them while adding nothing. A non-blank text becomes a white sticker in the
     * bundled iran2 font, is added to an unlocked canvas and becomes currentTextSticker.
     */
    @OnClick(R.id.newTxtButton)
    public void newTextClicked() {

        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        showDialog(R.layout.layout_edit_text, Utils.dpToPx(this, 225));


        dialog.getHolderView().findViewById(R.id.saveEditText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                findViewById(R.id.colorButton).setAlpha(1.0f);
                findViewById(R.id.colorButton).setEnabled(true);
                findViewById(R.id.fontButton).setAlpha(1.0f);
                findViewById(R.id.fontButton).setEnabled(true);
                findViewById(R.id.fontEngButton).setAlpha(1.0f);
                findViewById(R.id.fontEngButton).setEnabled(true);
                findViewById(R.id.sizeButton).setAlpha(1.0f);
                findViewById(R.id.sizeButton).setEnabled(true);
                findViewById(R.id.shadowButton).setAlpha(1.0f);
                findViewById(R.id.shadowButton).setEnabled(true);
                findViewById(R.id.opacityButton).setAlpha(1.0f);
                findViewById(R.id.opacityButton).setEnabled(true);
                findViewById(R.id.justButton).setAlpha(1.0f);
                findViewById(R.id.justButton).setEnabled(true);
                findViewById(R.id.copyTxtButton).setAlpha(1.0f);
                findViewById(R.id.copyTxtButton).setEnabled(true);
                findViewById(R.id.editTxtButton).setAlpha(1.0f);
                findViewById(R.id.editTxtButton).setEnabled(true);

                EditText inputText = (EditText) dialog.getHolderView().findViewById(R.id.inputText);

                if (inputText.getText().toString().trim().length() == 0) {
                    return;
                }
                // Text, colour and typeface are set and refresh is called before the sticker joins
                // the canvas, so it is added with its final content.
                currentTextSticker = new TextSticker(MainActivity.this);
                currentTextSticker.setText(inputText.getText().toString());
                currentTextSticker.setTextColor(Color.WHITE);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/iran2.ttf");
                currentTextSticker.setTypeface(typeface);
                currentTextSticker.refresh();
                // Clears any lock left by a multi-selection before the new sticker is added.
                canvasView.setLocked(false);
                canvasView.addSticker(currentTextSticker);
                dialog.dismiss();

                // show the touch hint only the first time
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        getPackageName(), Context.MODE_PRIVATE);

                // The preferences file is named after the package; the key defaults to true, so
                // the hint plays on the first text ever added.
                Boolean shouldShowHelper = prefs.getBoolean("showtexthelper", true);

                if (shouldShowHelper) {

                    // Stored as false before the animation starts, so the hint is not replayed
                    // even if the activity goes away mid-animation.
                    prefs.edit().putBoolean("showtexthelper", false).apply();


                    // Second hint timeline in milliseconds: it fades in from 500 while moving from
                    // 1000 px left and 600 px down to 200 px down (500 to 1100), dips to 0.8 at
                    // 1100, recovers at 1200, dips again at 1300, grows to 1.2 at 1400, rotates
                    // -100 degrees from 1400 to 2400, slides 1000 px right and 500 px down from
                    // 1600 to 2600, and fades out from 1900 to 2400.
                    AnimationSet set = new AnimationSet(true);

                    Animation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, -1000.0f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 600.0f,
                            Animation.ABSOLUTE, 200.0f);
                    animation.setDuration(600);
                    animation.setStartOffset(500);
                    animation.setFillAfter(true);
                    set.addAnimation(animation);

                    animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);
                    animation.setStartOffset(1100);
                    animation.setDuration(100);
                    set.addAnimation(animation);

                    animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);
                    animation.setStartOffset(1200);
                    animation.setDuration(100);
                    set.addAnimation(animation);

                    // Creating a new Animation Object for Scaling down
                    animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);
                    animation.setStartOffset(1300);
                    animation.setDuration(100);
                    set.addAnimation(animation);

                    // Creating a new Animation Object for scaling up
                    animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);
                    animation.setStartOffset(1400);
                    animation.setDuration(100);
                    set.addAnimation(animation);

                    animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setStartOffset(500);
                    animation.setDuration(500);
                    set.addAnimation(animation);

                    animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartOffset(1900);
                    animation.setDuration(500);
                    set.addAnimation(animation);

                    animation = new RotateAnimation(0, -100,

                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0);
                    animation.setStartOffset(1400);
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    set.addAnimation(animation);

                    animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 1000.0f,
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 500.0f);
                    animation.setStartOffset(1600);
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    set.addAnimation(animation);

                    // Makes the hint and its label visible at the start, since the animation in
                    // initViews left touchHint GONE, and hides both again at the end.
                    set.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            touchHint.setVisibility(View.VISIBLE);
                            findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            touchHint.setVisibility(View.GONE);
                            findViewById(R.id.textView1).setVisibility(View.GONE);
                        }
                    });
                    touchHint.startAnimation(set);
                }
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Edits the current text in a prefilled sheet; the same save flow as the sticker edit request,
     * but reached from the toolbar and guarded by the background and null-text checks.
     */
    @OnClick(R.id.editTxtButton)
    public void onEditCurrentText() {
        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        // Null until a text has been added, copied, selected or touched.
        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }
        showDialog(R.layout.layout_edit_text, Utils.dpToPx(this, 225));

        final EditText inputText = (EditText) dialog.getHolderView().findViewById(R.id.inputText);

        inputText.setText(currentTextSticker.getText());
        dialog.getHolderView().findViewById(R.id.saveEditText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (inputText.getText().toString().trim().length() == 0) {
                    return;
                }
                getCurrentTextSticker(MainActivity.this).setText(inputText.getText().toString());
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                dialog.dismiss();
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bottom-sheet variant of showGradientDialog: it switches to a gradient background and wires
     * the same mode, radius, angle and colour controls, but inside the shared dialog sheet and
     * without changing the tool buttons or the tabs.
     */
    @OnClick(R.id.bgGradient)
    public void onGradientBg() {
        showDialog(R.layout.layout_edit_gradient, Utils.dpToPx(this, 280));

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Fresh drawable from the static settings, centred in the middle; the radius affects only
        // the radial type.
        final GradientDrawable gradient = new GradientDrawable(gradientOrientation,
                new int[]{gradientStartColor, gradientEndColor});

        gradient.setGradientType(gradientType);
        gradient.setGradientRadius(gradientRadius);
        gradient.setGradientCenter(0.5f, 0.5f);
        gradientHolder.setBackgroundDrawable(gradient);
        gradientHolder.setVisibility(View.VISIBLE);

        gpuImageView.setVisibility(View.GONE);
        colorHolder.setVisibility(View.GONE);
        gradientHolder.setVisibility(View.VISIBLE);
        choose_photo.setVisibility(View.GONE);

        action_save.setVisibility(View.VISIBLE);
        canvasView.setVisibility(View.VISIBLE);


        // Marks gradient mode; onSaveProject chooses its path by gpuImageView's visibility, which
        // is already GONE here.
        useGradientBackground = true;

        final SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.graddegree_seekBar);
        final SeekBar gradseekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.gradmode_seekBar);
        final SeekBar rseekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.gradradius_seekBar);

        // mode: 0 linear (angle enabled), 1 radial (radius enabled), 2 sweep
        gradseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Mode changes apply to the shared drawable at once and are stored in gradientType
            // before the bars are enabled; progress outside 0 to 2 returns without changing
            // anything.
            @Override
            public void onProgressChanged(SeekBar bar, int i, boolean b) {
                if (i == 2) {
                    gradient.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                    gradientType = GradientDrawable.SWEEP_GRADIENT;
                } else if (i == 1) {
                    gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientType = GradientDrawable.RADIAL_GRADIENT;
                } else if (i == 0) {
                    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    gradientType = GradientDrawable.LINEAR_GRADIENT;
                }

                if (i == 1) {
                    rseekBar.setEnabled(true);
                } else if (i == 0) {
                    rseekBar.setEnabled(false);
                    seekBar.setEnabled(true);
                    return;
                } else if (i == 2) {
                    rseekBar.setEnabled(false);
                } else
                    return;

                seekBar.setEnabled(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // SeekBar reports a change only when the progress actually differs, so the enable states
        // are also set directly; if the mode bar already sits at the stored value, its listener
        // does not run.
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            gradseekBar.setProgress(1);
            rseekBar.setEnabled(true);
            seekBar.setEnabled(false);
        } else if (gradientType == GradientDrawable.LINEAR_GRADIENT) {
            gradseekBar.setProgress(0);
            rseekBar.setEnabled(false);
            seekBar.setEnabled(true);
        } else if (gradientType == GradientDrawable.SWEEP_GRADIENT) {
            gradseekBar.setProgress(2);
            rseekBar.setEnabled(false);
            seekBar.setEnabled(false);
        }

        // Restored before the radius listener is attached, so setting it here does not write
        // gradientRadius back.
        rseekBar.setProgress((int) gradientRadius);
        rseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The plus one keeps the radius above zero at progress 0.
                gradient.setGradientRadius(i + 1);
                gradientHolder.setBackgroundDrawable(gradient);
                gradientRadius = i + 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Applies the stored alpha to the drawable just installed as the holder's background.
        gradientHolder.getBackground().setAlpha(gradientAlpha);

        // Orientation to angle-bar position, the inverse of the switch below: bottom-to-top 0,
        // top-to-bottom 1, left-right 2, right-left 3, then the four diagonals 4 to 7. Set before
        // that listener is attached, so restoring does not fire it.
        if (gradientOrientation == GradientDrawable.Orientation.BOTTOM_TOP)
            seekBar.setProgress(0);
        else if (gradientOrientation == GradientDrawable.Orientation.TOP_BOTTOM)
            seekBar.setProgress(1);
        else if (gradientOrientation == GradientDrawable.Orientation.LEFT_RIGHT)
            seekBar.setProgress(2);
        else if (gradientOrientation == GradientDrawable.Orientation.RIGHT_LEFT)
            seekBar.setProgress(3);
        else if (gradientOrientation == GradientDrawable.Orientation.TL_BR)
            seekBar.setProgress(4);
        else if (gradientOrientation == GradientDrawable.Orientation.BL_TR)
            seekBar.setProgress(5);
        else if (gradientOrientation == GradientDrawable.Orientation.BR_TL)
            seekBar.setProgress(6);
        else if (gradientOrientation == GradientDrawable.Orientation.TR_BL)
            seekBar.setProgress(7);

        // Positions 0 to 7 map to the orientations in the same order; other values leave the
        // drawable as it is.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (i) {
                    case 0:
                        gradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
                        gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                        break;
                    case 1:
                        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                        break;
                    case 2:
                        gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                        break;
                    case 3:
                        gradient.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                        gradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                        break;
                    case 4:
                        gradient.setOrientation(GradientDrawable.Orientation.TL_BR);
                        gradientOrientation = GradientDrawable.Orientation.TL_BR;
                        break;
                    case 5:
                        gradient.setOrientation(GradientDrawable.Orientation.BL_TR);
                        gradientOrientation = GradientDrawable.Orientation.BL_TR;
                        break;
                    case 6:
                        gradient.setOrientation(GradientDrawable.Orientation.BR_TL);
                        gradientOrientation = GradientDrawable.Orientation.BR_TL;
                        break;
                    case 7:
                        gradient.setOrientation(GradientDrawable.Orientation.TR_BL);
                        gradientOrientation = GradientDrawable.Orientation.TR_BL;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Start-colour swatch. Tapping opens a separate picker Dialog whose local variable shadows
        // the dialog field, so the gradient sheet stays referenced there. The old panel is seeded
        // from colorHolder's colour, not from the gradient. OK stores the new start colour,
        // repaints the swatch and updates the drawable's colours; Cancel just closes.
        final View colorView1 = dialog.getHolderView().findViewById(R.id.color_1);
        colorView1.setBackgroundColor(gradientStartColor);
        colorView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_edit_color);
                dialog.setCancelable(true);
                dialog.show();

                ColorPickerView colorPickerView = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
                final ColorPanelView newColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_new);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_old);

                oldColorPanelView.setColor(colorHolder.getBackgroundColor());
                colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int i) {
                        newColorPanelView.setColor(i);
                    }
                });

                Button btn_ok = (Button) dialog.findViewById(R.id.fontColorOkButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gradientStartColor = newColorPanelView.getColor();
                        colorView1.setBackgroundColor(gradientStartColor);
                        gradient.setColors(new int[]{gradientStartColor, gradientEndColor});
                        dialog.dismiss();
                    }
                });
                btn_ok = (Button) dialog.findViewById(R.id.fontColorCancelButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // End-colour swatch, the same flow as the start swatch but writing gradientEndColor.
        final View colorView2 = dialog.getHolderView().findViewById(R.id.color_2);
        colorView2.setBackgroundColor(gradientEndColor);
        colorView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_edit_color);
                dialog.setCancelable(true);
                dialog.show();
                ColorPickerView colorPickerView = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
                final ColorPanelView newColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_new);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_old);
                oldColorPanelView.setColor(colorHolder.getBackgroundColor());
                colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int i) {
                        newColorPanelView.setColor(i);
                    }
                });
                Button btn_ok = (Button) dialog.findViewById(R.id.fontColorOkButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gradientEndColor = newColorPanelView.getColor();
                        colorView2.setBackgroundColor(gradientEndColor);
                        gradient.setColors(new int[]{gradientStartColor, gradientEndColor});
                        dialog.dismiss();
                    }
                });
                btn_ok = (Button) dialog.findViewById(R.id.fontColorCancelButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Picks a colour for the current text with live preview: each picker change is applied to the
     * sticker at once. OK commits the new panel's colour; Cancel reapplies the colour the old
     * panel was seeded with at opening, undoing the preview.
     */
    @OnClick(R.id.colorButton)
    public void onTextColorClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }

        showDialog(R.layout.layout_edit_color, Utils.dpToPx(this, 225));

        View view = dialog.getHolderView();
        ColorPickerView colorPickerView = (ColorPickerView) view.findViewById(R.id.colorpickerview__color_picker_view);
        final ColorPanelView newColorPanelView = (ColorPanelView) view.findViewById(R.id.colorpickerview__color_panel_new);
        final ColorPanelView oldColorPanelView = (ColorPanelView) view.findViewById(R.id.colorpickerview__color_panel_old);

        oldColorPanelView.setColor(currentTextSticker.getTextColor());
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                newColorPanelView.setColor(i);
                getCurrentTextSticker(MainActivity.this).setTextColor(i);
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }
        });

        Button btn_ok = (Button) view.findViewById(R.id.fontColorOkButton);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentTextSticker(MainActivity.this).setTextColor(newColorPanelView.getColor());
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                dialog.dismiss();
            }
        });

        btn_ok = (Button) view.findViewById(R.id.fontColorCancelButton);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentTextSticker(MainActivity.this).setTextColor(oldColorPanelView.getColor());
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                dialog.dismiss();
            }
        });

    }

    /**
     * Sets the text size straight from the seek bar progress and mirrors it in the counter. The
     * bar starts at the layout's default position rather than at the sticker's size.
     */
    @OnClick(R.id.sizeButton)
    public void onSizeButtonClicked() {

        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }

        showDialog(R.layout.layout_edit_size, Utils.dpToPx(this, 125));

        final SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.seekBar);
        final TextView counter = (TextView) dialog.getHolderView().findViewById(R.id.counter);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                getCurrentTextSticker(MainActivity.this).setTextSize(i);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                counter.setText("" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The opacity bar is inverted: progress is 255 minus the text alpha. With alpha 255 the bar
     * starts at 0; dragging to 100 sets alpha 155, and the counter then reads 155.
     */
    @OnClick(R.id.opacityButton)
    public void onOpacity() {

        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }

        showDialog(R.layout.layout_edit_opacity, Utils.dpToPx(this, 125));

        final SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.seekBar);
        final TextView counter = (TextView) dialog.getHolderView().findViewById(R.id.counter);

        counter.setText("" + (255 - currentTextSticker.getTextAlpha()));
        seekBar.setProgress(255 - currentTextSticker.getTextAlpha());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                currentTextSticker.setTextAlpha(255 - progress);
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                counter.setText("" + (255 - progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the fonts from persianFontAdapter. Unlike the other text tools, the background and
     * text checks run on each item tap, so the sheet opens regardless and a tap without text only
     * shows a toast.
     */
    @OnClick(R.id.fontButton)
    public void onPersinaFontClicked() {
        showDialog(R.layout.layout_edit_font, Utils.dpToPx(this, 225));


        ListView listView = (ListView) dialog.getHolderView().findViewById(R.id.font_list);
        listView.setAdapter(persianFontAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (action_save.getVisibility() != View.VISIBLE) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
                    return;
                }
                if (getCurrentTextSticker(MainActivity.this) == null) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
                    return;
                }
                // Loads the asset at the tapped position of the adapter's fontPaths, so list
                // positions have to match that list.
                Typeface typeface = Typeface.createFromAsset(getAssets(), getPersianFontAdapter(MainActivity.this).fontPaths.get(i));
                getCurrentTextSticker(MainActivity.this).setTypeface(typeface);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same as the other font sheet, using englishFontAdapter.
     */
    @OnClick(R.id.fontEngButton)
    public void onEnglishFontClicked() {
        showDialog(R.layout.layout_edit_font, Utils.dpToPx(this, 225));

        ListView listView = (ListView) dialog.getHolderView().findViewById(R.id.font_list);
        listView.setAdapter(englishFontAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (action_save.getVisibility() != View.VISIBLE) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
                    return;
                }
                if (getCurrentTextSticker(MainActivity.this) == null) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
                    return;
                }

                Typeface typeface = Typeface.createFromAsset(getAssets(), getEnglishFontAdapter(MainActivity.this).fontPaths.get(i));

                getCurrentTextSticker(MainActivity.this).setTypeface(typeface);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Logo sheet: one button picks an image through EasyImage, the result arriving in
     * onActivityResult under REQUEST_CODE_STICKER; the others add bundled drawables as stickers.
     * The sheet stays open after adding, so several can be placed.
     */
    @OnClick(R.id.logo)
    public void onLogoClicked() {
        showDialog(R.layout.layout_edit_logo, Utils.dpToPx(this, 135));

        dialog.getHolderView().findViewById(R.id.lgImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyImage.pickImage(MainActivity.this, REQUEST_CODE_STICKER);


            }
        });

        dialog.getHolderView().findViewById(R.id.igImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DrawableSticker sticker = new DrawableSticker(getResources().getDrawable(R.drawable.instagram));
                canvasView.addSticker(sticker);
            }
        });

        dialog.getHolderView().findViewById(R.id.tgImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawableSticker sticker = new DrawableSticker(getResources().getDrawable(R.drawable.telegram));
                canvasView.addSticker(sticker);
            }
        });

        dialog.getHolderView().findViewById(R.id.waImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawableSticker sticker = new DrawableSticker(getResources().getDrawable(R.drawable.logotype));
                canvasView.addSticker(sticker);
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two result pipelines. A crop result sets the background through the handler; then EasyImage
     * checks the same result for its own request codes. A gallery pick goes chooser, crop screen,
     * then back here with the crop request code; a sticker pick is added directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // createFromPath returns null for an unreadable file; that null reaches toBitmap
                // and ends in the error toast.
                Drawable d = Drawable.createFromPath(new File(resultUri.getPath()).getAbsolutePath());
                PhotoDecodeRunnable decodeRunnable = new PhotoDecodeRunnable(d);
                handler.post(decodeRunnable);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        }

        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onCanceled(EasyImage.ImageSource imageSource, int type) {
                // On a cancelled camera capture, removes the last camera photo file if there is
                // one.
                if (imageSource == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.getLastCameraPhoto(MainActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

                super.onImagePickerError(e, source, type);
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // type is the request code given to openChooser or pickImage. A selection sends
                // only the first file to the crop screen, with guidelines on.
                if (type == REQUEST_CODE_SELECTION) {
                    if (imageFiles.size() > 0) {
                        Log.d("file : ", imageFiles.get(0).getPath());
                        CropImage.ActivityBuilder activityBuilder = CropImage.activity(Uri.fromFile(imageFiles.get(0)));
                        activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                        activityBuilder.start(MainActivity.this);
                    }
                } else if (type == 2924) {


                } else if (type == REQUEST_CODE_STICKER) {
                    // Only the first picked file becomes a sticker; an empty list throws at get(0)
                    // and ends in the error toast.
                    try {
                        Drawable d = Drawable.createFromPath(imageFiles.get(0).getPath());
                        DrawableSticker sticker = new DrawableSticker(d);
                        canvasView.addSticker(sticker);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();

                    }

                }
            }
        });


    }

    // Static helpers used by the listeners and inner classes.
    public static int setSelectedFilterIndex(MainActivity mainActivity, int i) {
        // Stores the tapped effect position so the next opening of the effect sheet marks it;
        // returns the value unchanged.
        mainActivity.selectedFilterIndex = i;
        return i;
    }

    /**
     * Builds the effect sheet: one inflated thumbnail per filterDrawables entry, each with an
     * ImageItemClick carrying its position. The check-mark list and the row are cleared first, so
     * list indexes match thumbnail positions on every opening.
     */
    @OnClick(R.id.bgEffect)
    public void onEffectClicked() {
        showDialog(R.layout.layout_edit_effect, Utils.dpToPx(this, 150));

        LinearLayout images_layout = (LinearLayout) dialog.getHolderView().findViewById(R.id.images_layout);

        filterSelectViews.clear();
        images_layout.removeAllViews();
        for (int i = 0; i < filterDrawables.length; i++) {
            View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_image, null);

            RoundImageView iv = (RoundImageView) v.findViewById(R.id.image_iv);
            ImageView selectImageView = (ImageView) v.findViewById(R.id.filter_select);
            filterSelectViews.add(selectImageView);
            iv.setImageDrawable(getResources().getDrawable(filterDrawables[i]));

            v.setOnClickListener(new ImageItemClick(i));
            images_layout.addView(v);
        }

        // Marks the previously chosen effect; the index comes from ImageItemClick or its initial
        // 0.
        filterSelectViews.get(selectedFilterIndex).setVisibility(View.VISIBLE);

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Swaps the filter only when none is set yet or the new one is of a different class; a filter
     * of the same class, or a null while one is set, is ignored. Tapping the first thumbnail twice
     * makes two plain GPUImageFilter objects, and the second is skipped.
     */
    public final void setFilter(GPUImageFilter filter) {

        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {

            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        }
    }

    @OnClick(R.id.shadowButton)
    public void onShadowClicked() {

        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }
        showShadowDialog();

    }

    /**
     * Alignment sheet. Layout.Alignment is relative to the paragraph's direction, so for
     * right-to-left text ALIGN_NORMAL sits on the right and ALIGN_OPPOSITE on the left, which is
     * how the right and left buttons are mapped.
     */
    @OnClick(R.id.justButton)
    public void onJustClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }
        showDialog(R.layout.layout_edit_align, Utils.dpToPx(this, 125));

        dialog.getHolderView().findViewById(R.id.rightAlignButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentTextSticker(MainActivity.this).setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                Toast.makeText(MainActivity.this, getResources().getString(R.string.rigth_align), Toast.LENGTH_LONG).show();
            }
        });

        dialog.getHolderView().findViewById(R.id.centerAlignButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentTextSticker(MainActivity.this).setTextAlign(Layout.Alignment.ALIGN_CENTER);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                Toast.makeText(MainActivity.this, getResources().getString(R.string.center_align), Toast.LENGTH_LONG).show();
            }
        });

        dialog.getHolderView().findViewById(R.id.leftAlignButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentTextSticker(MainActivity.this).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
                Toast.makeText(MainActivity.this, getResources().getString(R.string.left_align), Toast.LENGTH_LONG).show();
            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Tapping the empty colour holder, canvas or photo opens the background sheet, but only while
     * no background has been chosen.
     */
    @OnClick(R.id.color_holder)
    public void onColorHolderClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            showDialog(R.layout.layout_edit_bg, Utils.dpToPx(this, 250));
        }
    }

    @OnClick(R.id.canvasView)
    public void onCanvseViewClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            showDialog(R.layout.layout_edit_bg, Utils.dpToPx(this, 250));
        }
    }

    @OnClick(R.id.gpuimage)
    public void onGpuImageClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            showDialog(R.layout.layout_edit_bg, Utils.dpToPx(this, 250));
        }
    }

    /**
     * Opens the background sheet at any time, so the background can be replaced.
     */
    @OnClick(R.id.bgButton)
    public void onBgButtonClicked() {

        showDialog(R.layout.layout_edit_bg, Utils.dpToPx(this, 250));
    }

    /**
     * Background opacity for whichever holder is visible: the colour holder's image alpha from 0
     * to 255, or the photo view's float alpha scaled by 255, so 0.5 shows as 127. With neither
     * visible the sheet stays open without a listener. The holder is checked again on each change.
     */
    @OnClick(R.id.action_bg_opacity)
    public void onActionBackOpacity() {
        showDialog(R.layout.layout_edit_bg_opacity, Utils.dpToPx(this, 125));

        final SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.seekBar);
        final TextView counter = (TextView) dialog.getHolderView().findViewById(R.id.counter);

        if (colorHolder.getVisibility() == View.VISIBLE) {
            counter.setText("" + colorHolder.getImageAlpha());
            seekBar.setProgress(colorHolder.getImageAlpha());
        } else if (gpuImageView.getVisibility() == View.VISIBLE) {
            counter.setText("" + (int) (gpuImageView.getAlpha() * 255));
            seekBar.setProgress((int) (gpuImageView.getAlpha() * 255));
        } else {
            return;
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (colorHolder.getVisibility() == View.VISIBLE) {
                    colorHolder.setImageAlpha(progress);
                } else if (gpuImageView.getVisibility() == View.VISIBLE) {
                    gpuImageView.setAlpha(progress / 255f);
                }
                counter.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Static setters used by the shadow seek bars; each stores its argument and returns it.
     */
    public static int setShadowRadius(int i) {
        shadowRadius = i;
        return i;
    }

    public static int setShadowDx(int i) {
        shadowDx = i;
        return i;
    }

    public static int setShadowDy(int i) {
        shadowDy = i;
        return i;
    }

    /**
     * Replaces the text-tool target without touching the button states.
     */
    public static TextSticker setCurrentTextSticker(MainActivity mainActivity, TextSticker textSticker) {
        mainActivity.currentTextSticker = textSticker;
        return textSticker;
    }

    public static List getSelectedStickers(MainActivity mainActivity) {
        return mainActivity.selectedStickers;
    }

    public static void showBottomDialog(MainActivity mainActivity, int layoutId, int h) {
        mainActivity.showDialog(layoutId, h);
    }

    public static void handleMessages(MainActivity mainActivity, Context context, JsonObject jsonObject) {
        mainActivity.saveMessages(context, jsonObject);
    }

    public static void applyBackgroundImage(MainActivity mainActivity, Drawable image) {
        mainActivity.setBackgroundImage(image);
    }

    public static void applyFilter(MainActivity mainActivity, GPUImageFilter filter) {
        mainActivity.setFilter(filter);
    }

    public static TextSticker getCurrentTextSticker(MainActivity mainActivity) {
        return mainActivity.currentTextSticker;
    }

    public static void handleBackgroundOption(MainActivity mainActivity, int viewId) {
        mainActivity.onBackgroundOption(viewId);
    }

    public static void showOptionPanel(MainActivity mainActivity, int index) {
        mainActivity.switchOptionPanel(index);
    }

    public static GPUImageFilterTools.FilterList getFilterList(MainActivity mainActivity) {
        return mainActivity.filterList;
    }

    public static DialogPlus getDialog(MainActivity mainActivity) {
        return mainActivity.dialog;
    }

    public static void updateTabs(MainActivity mainActivity) {
        mainActivity.refreshTabs();
    }

    /**
     * Colour background with live preview. The previous visibilities of the three holders and the
     * gradient flag are saved, then the colour holder is shown at once and each picker change
     * repaints it. OK keeps the new colour, reveals the canvas and save button and switches to the
     * text tab; Cancel restores the old colour, the saved visibilities and the gradient flag.
     */
    public final void showColorDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_edit_color);
        dialog.setCancelable(true);
        dialog.show();

        final int lastGpuVS = gpuImageView.getVisibility();
        final int lastColorVS = colorHolder.getVisibility();
        final int lastGradientVS = gradientHolder.getVisibility();
        final boolean lastUseGradient = useGradientBackground;

        gpuImageView.setVisibility(View.GONE);
        colorHolder.setVisibility(View.VISIBLE);
        gradientHolder.setVisibility(View.GONE);
        useGradientBackground = false;

        ColorPickerView colorPickerView = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
        final ColorPanelView newColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_new);
        final ColorPanelView oldColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_old);
        oldColorPanelView.setColor(colorHolder.getBackgroundColor());
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                newColorPanelView.setColor(i);
                colorHolder.setBackgroundColor(i);
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.fontColorOkButton);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorHolder.setBackgroundColor(newColorPanelView.getColor());
                choose_photo.setVisibility(View.GONE);
                action_save.setVisibility(View.VISIBLE);
                canvasView.setVisibility(View.VISIBLE);
                dialog.dismiss();
                refreshTabs();
            }
        });
        btn_ok = (Button) dialog.findViewById(R.id.fontColorCancelButton);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorHolder.setBackgroundColor(oldColorPanelView.getColor());
                colorHolder.setVisibility(lastColorVS);
                gpuImageView.setVisibility(lastGpuVS);
                gradientHolder.setVisibility(lastGradientVS);
                useGradientBackground = lastUseGradient;
                dialog.dismiss();
            }
        });



        gpuImageView.requestRender();
    }

    /**
     * Dialog variant of the gradient editor, opened from the background sheet. Besides switching
     * to a gradient background it enables the gradient tool, disables effect and opacity, and
     * moves to the text tab; the controls work as in onGradientBg.
     */
    public final void showGradientDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_edit_gradient);
        dialog.setCancelable(true);
        dialog.show();

        bg_Grad.setAlpha(1f);
        bg_Grad.setEnabled(true);
        bgEffect.setAlpha(0.3f);
        bgEffect.setEnabled(false);
        bgOpacity.setAlpha(0.3f);
        bgOpacity.setEnabled(false);

        final GradientDrawable gradient = new GradientDrawable(gradientOrientation,
                new int[]{gradientStartColor, gradientEndColor});

        gradient.setGradientType(gradientType);
        gradient.setGradientRadius(gradientRadius);
        gradient.setGradientCenter(0.5f, 0.5f);
        gradientHolder.setBackgroundDrawable(gradient);
        gradientHolder.setVisibility(View.VISIBLE);

        gpuImageView.setVisibility(View.GONE);
        colorHolder.setVisibility(View.GONE);
        gradientHolder.setVisibility(View.VISIBLE);
        choose_photo.setVisibility(View.GONE);

        action_save.setVisibility(View.VISIBLE);
        canvasView.setVisibility(View.VISIBLE);





        // action_save was made visible just above, so refreshTabs posts its tab switch.
        refreshTabs();
        useGradientBackground = true;

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.graddegree_seekBar);
        final SeekBar gradseekBar = (SeekBar) dialog.findViewById(R.id.gradmode_seekBar);
        final SeekBar rseekBar = (SeekBar) dialog.findViewById(R.id.gradradius_seekBar);

        // mode: 0 linear (angle enabled), 1 radial (radius enabled), 2 sweep
        gradseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int i, boolean b) {
                if (i == 2) {
                    gradient.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                    gradientType = GradientDrawable.SWEEP_GRADIENT;
                } else if (i == 1) {
                    gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientType = GradientDrawable.RADIAL_GRADIENT;
                } else if (i == 0) {
                    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    gradientType = GradientDrawable.LINEAR_GRADIENT;
                }

                if (i == 1) {
                    rseekBar.setEnabled(true);
                } else if (i == 0) {
                    rseekBar.setEnabled(false);
                    seekBar.setEnabled(true);
                    return;
                } else if (i == 2) {
                    rseekBar.setEnabled(false);
                } else
                    return;

                seekBar.setEnabled(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Enable states set directly for the same reason as in onGradientBg: setProgress does not
        // call the listener when the value is unchanged.
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            gradseekBar.setProgress(1);
            rseekBar.setEnabled(true);
            seekBar.setEnabled(false);
        } else if (gradientType == GradientDrawable.LINEAR_GRADIENT) {
            gradseekBar.setProgress(0);
            rseekBar.setEnabled(false);
            seekBar.setEnabled(true);
        } else if (gradientType == GradientDrawable.SWEEP_GRADIENT) {
            gradseekBar.setProgress(2);
            rseekBar.setEnabled(false);
            seekBar.setEnabled(false);
        }

        // Restored before its listener is attached, so the stored radius is not rewritten.
        rseekBar.setProgress((int) gradientRadius);
        rseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                gradient.setGradientRadius(i + 1);
                gradientHolder.setBackgroundDrawable(gradient);
                gradientRadius = i + 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        gradientHolder.getBackground().setAlpha(gradientAlpha);

        if (gradientOrientation == GradientDrawable.Orientation.BOTTOM_TOP)
            seekBar.setProgress(0);
        else if (gradientOrientation == GradientDrawable.Orientation.TOP_BOTTOM)
            seekBar.setProgress(1);
        else if (gradientOrientation == GradientDrawable.Orientation.LEFT_RIGHT)
            seekBar.setProgress(2);
        else if (gradientOrientation == GradientDrawable.Orientation.RIGHT_LEFT)
            seekBar.setProgress(3);
        else if (gradientOrientation == GradientDrawable.Orientation.TL_BR)
            seekBar.setProgress(4);
        else if (gradientOrientation == GradientDrawable.Orientation.BL_TR)
            seekBar.setProgress(5);
        else if (gradientOrientation == GradientDrawable.Orientation.BR_TL)
            seekBar.setProgress(6);
        else if (gradientOrientation == GradientDrawable.Orientation.TR_BL)
            seekBar.setProgress(7);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (i) {
                    case 0:
                        gradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
                        gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                        break;
                    case 1:
                        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                        break;
                    case 2:
                        gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                        break;
                    case 3:
                        gradient.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                        gradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                        break;
                    case 4:
                        gradient.setOrientation(GradientDrawable.Orientation.TL_BR);
                        gradientOrientation = GradientDrawable.Orientation.TL_BR;
                        break;
                    case 5:
                        gradient.setOrientation(GradientDrawable.Orientation.BL_TR);
                        gradientOrientation = GradientDrawable.Orientation.BL_TR;
                        break;
                    case 6:
                        gradient.setOrientation(GradientDrawable.Orientation.BR_TL);
                        gradientOrientation = GradientDrawable.Orientation.BR_TL;
                        break;
                    case 7:
                        gradient.setOrientation(GradientDrawable.Orientation.TR_BL);
                        gradientOrientation = GradientDrawable.Orientation.TR_BL;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The swatches work as in onGradientBg, with their picker dialogs opened on top of this
        // one.
        final View colorView1 = dialog.findViewById(R.id.color_1);
        colorView1.setBackgroundColor(gradientStartColor);
        colorView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_edit_color);
                dialog.setCancelable(true);
                dialog.show();

                ColorPickerView colorPickerView = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
                final ColorPanelView newColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_new);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_old);

                oldColorPanelView.setColor(colorHolder.getBackgroundColor());
                colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int i) {
                        newColorPanelView.setColor(i);
                    }
                });

                Button btn_ok = (Button) dialog.findViewById(R.id.fontColorOkButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gradientStartColor = newColorPanelView.getColor();
                        colorView1.setBackgroundColor(gradientStartColor);
                        gradient.setColors(new int[]{gradientStartColor, gradientEndColor});
                        dialog.dismiss();
                    }
                });
                btn_ok = (Button) dialog.findViewById(R.id.fontColorCancelButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        final View colorView2 = dialog.findViewById(R.id.color_2);
        colorView2.setBackgroundColor(gradientEndColor);
        colorView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_edit_color);
                dialog.setCancelable(true);
                dialog.show();
                ColorPickerView colorPickerView = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
                final ColorPanelView newColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_new);
                ColorPanelView oldColorPanelView = (ColorPanelView) dialog.findViewById(R.id.colorpickerview__color_panel_old);
                oldColorPanelView.setColor(colorHolder.getBackgroundColor());
                colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int i) {
                        newColorPanelView.setColor(i);
                    }
                });
                Button btn_ok = (Button) dialog.findViewById(R.id.fontColorOkButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gradientEndColor = newColorPanelView.getColor();
                        colorView2.setBackgroundColor(gradientEndColor);
                        gradient.setColors(new int[]{gradientStartColor, gradientEndColor});
                        dialog.dismiss();
                    }
                });
                btn_ok = (Button) dialog.findViewById(R.id.fontColorCancelButton);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shadow sheet for the current text. It first stamps the last-used static radius and offsets
     * onto the sticker, then wires four bars: colour, radius, dx and dy. Radius and offset changes
     * go to both the sticker and the static fields; colour goes only to the sticker.
     */
    public final void showShadowDialog() {
        showDialog(R.layout.layout_edit_shadow, Utils.dpToPx(this, 250));

        currentTextSticker.setShadowRadius(shadowRadius);
        currentTextSticker.setShadowDx(shadowDx);
        currentTextSticker.setShadowDy(shadowDy);
        currentTextSticker.refresh();
        canvasView.updateSticker(currentTextSticker);

        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.color_seekBar);
        final TextView counter = (TextView) dialog.getHolderView().findViewById(R.id.color_counter);

        // Before any drag the counter shows the packed colour integer; after a drag it shows the
        // progress.
        counter.setText("" + currentTextSticker.getShadowColor());
        // seven segments of 256 steps, each sweeping one colour channel
        seekBar.setMax(1791);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                int r = 0;
                int g;
                int b_;

                // Worked values: 100 gives (0,0,100); 300 gives g 44, b 211; 600 gives (0,255,88);
                // 900 gives r 132 with g and b 123; 1100 gives (255,0,76); 1400 gives r 255, g
                // 120, b 135; 1700 gives (255,255,164).
                if (progress < 256) {
                    b_ = progress;
                    g = 0;
                } else if (progress < 512) {
                    g = progress % 256;
                    b_ = 255 - g;
                } else if (progress < 768) {
                    b_ = progress % 256;
                    g = 255;
                } else if (progress < 1024) {
                    r = progress % 256;
                    g = 255 - r;
                    b_ = g;
                } else if (progress < 1280) {
                    b_ = progress % 256;
                    r = 255;
                    g = 0;
                } else if (progress < 1536) {
                    g = progress % 256;
                    b_ = 255 - g;
                    r = 255;
                } else if (progress < 1792) {
                    b_ = progress % 256;
                    r = 255;
                    g = 255;
                } else {
                    g = 0;
                    b_ = 0;
                }

                counter.setText("" + progress);
                // Alpha is fixed at 255, so the shadow colour is opaque.
                currentTextSticker.setShadowColor(Color.argb(255, r, g, b_));
                currentTextSticker.refresh();
                canvasView.updateSticker(currentTextSticker);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The radius bar starts at the sticker's value, which the stamping above has just set from
        // shadowRadius.
        SeekBar radiusSeekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.radius_seekBar);
        final TextView radiusCounter = (TextView) dialog.getHolderView().findViewById(R.id.radius_counter);
        radiusCounter.setText("" + currentTextSticker.getShadowRadius());
        radiusSeekBar.setProgress(currentTextSticker.getShadowRadius());

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                radiusCounter.setText("" + progress);
                // Written to the static field too, so the next shadow sheet stamps this radius
                // onto whatever text is current then.
                setShadowRadius(progress);
                getCurrentTextSticker(MainActivity.this).setShadowRadius(progress);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar dxSeekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.dx_seekBar);
        final TextView dxCounter = (TextView) dialog.getHolderView().findViewById(R.id.dx_counter);

        dxCounter.setText("" + currentTextSticker.getShadowDx());
        dxSeekBar.setProgress(currentTextSticker.getShadowDx());

        dxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                dxCounter.setText("" + progress);
                setShadowDx(progress);
                getCurrentTextSticker(MainActivity.this).setShadowDx(progress);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar dySeekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.dy_seekBar);
        final TextView dyCounter = (TextView) dialog.getHolderView().findViewById(R.id.dy_counter);

        dyCounter.setText("" + currentTextSticker.getShadowDy());
        dySeekBar.setProgress(currentTextSticker.getShadowDy());

        dySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                dyCounter.setText("" + progress);
                setShadowDy(progress);
                getCurrentTextSticker(MainActivity.this).setShadowDy(progress);
                getCurrentTextSticker(MainActivity.this).refresh();
                canvasView.updateSticker(getCurrentTextSticker(MainActivity.this));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.getHolderView().findViewById(R.id.closeEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Tab clicks. Text and background select panels 0 and 1, slide the indicator and recolour the
     * labels; the indicator's x is the text tab's width for text and both widths summed for
     * background, so with 120 px tabs it moves to 120 or 240. The sticker tab opens the sticker
     * groups screen once a background exists, otherwise it shows a toast.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text) {
            switchOptionPanel(0);
            line1.animate().x(textTab.getWidth());
            textTab.setTextColor(Color.parseColor("#fafafa"));
            backgroundTab.setTextColor(Color.parseColor("#818181"));
            stickerTab.setTextColor(Color.parseColor("#818181"));
            btnNext.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.background) {
            switchOptionPanel(1);
            line1.animate().x(backgroundTab.getWidth() + textTab.getWidth());
            textTab.setTextColor(Color.parseColor("#818181"));
            backgroundTab.setTextColor(Color.parseColor("#fafafa"));
            stickerTab.setTextColor(Color.parseColor("#818181"));
            btnNext.setVisibility(View.GONE);
        } else if (view.getId() == R.id.sticker) {
            if (choose_photo.getVisibility() == View.VISIBLE) {
                Toast.makeText(MainActivity.this, "\u0627\u0628\u062a\u062f\u0627 \u06cc\u06a9 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(MainActivity.this, StickerGroupActivity.class));
        }
    }

    /**
     * Delivered on the main thread, as the badge update requires, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPmRecived(PmEvent event) {
        badge.setNumber(event.count);
    }

    @Override
    public void onResume() {


        super.onResume();

    }

    /**
     * Click handler for one effect thumbnail, holding its position. Position 0 sets a plain
     * GPUImageFilter, which leaves the image unchanged; other positions create the filter type
     * stored at the same position in filterList. It then shows only this thumbnail's check mark,
     * re-renders the GPU view and remembers the position.
     */
    public class ImageItemClick implements View.OnClickListener {

        public int position;

        public ImageItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position == 0) {
                setFilter(new GPUImageFilter());
            } else {
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(MainActivity.this, getFilterList(MainActivity.this).filters.get(position));
                setFilter(filter);
            }

            for (int j = 0; j < getFilterSelectViews(MainActivity.this).size(); j++) {
                if (j == position) {
                    ((ImageView) getFilterSelectViews(MainActivity.this).get(j)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) getFilterSelectViews(MainActivity.this).get(j)).setVisibility(View.INVISIBLE);
                }
            }
            gpuImageView.requestRender();

            setSelectedFilterIndex(MainActivity.this, position);
        }
    }

    public static FontAdapter getEnglishFontAdapter(MainActivity mainActivity) {
        return mainActivity.englishFontAdapter;
    }

    public static List getFilterSelectViews(MainActivity mainActivity) {
        return mainActivity.filterSelectViews;
    }

    public static FontAdapter getPersianFontAdapter(MainActivity mainActivity) {
        return mainActivity.persianFontAdapter;
    }

    /**
     * Runs on an EventBus background thread because Glide's get() blocks until loading ends. A
     * sticker is requested at 1000 by 1000 and posted back as a StickerEvent, which
     * onStickerSelected adds on the main thread; a background is downloaded as a file and sent to
     * the crop screen, whose result returns through onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSelectEvent(SelectEvent event) {
        Log.d("Select ", event.url);
        try {
            if (event.isSticker) {
                StickerEvent st = new StickerEvent();
                st.bitmap = Glide.with(MainActivity.this)
                        .load(event.url)
                        .asBitmap()
                        .into(1000, 1000)
                        .get();


                EventBus.getDefault().post(st);

            } else {
                File f = Glide.with(MainActivity.this)
                        .load(event.url)
                        .downloadOnly(2000, 2000)
                        .get();
                CropImage.ActivityBuilder activityBuilder = CropImage.activity(Uri.fromFile(f));
                activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                activityBuilder.start(MainActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A toast needs a thread with a Looper, so the error toast is posted to the
            // main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                }
            });
        }


    }

    /**
     * Back asks for confirmation in a non-cancelable dialog: the positive button finishes the
     * activity, the negative one only closes the dialog, and the neutral one opens this app's page
     * in a store app. If that app is missing, startActivity throws and a toast is shown instead.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
        ab.setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u062e\u0627\u0631\u062c \u0634\u0648\u06cc\u062f\u061f");
        ab.setCancelable(false);
        ab.setPositiveButton("\u0628\u0644\u0647", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        ab.setNegativeButton("\u062e\u06cc\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ab.setNeutralButton("\u062b\u0628\u062a \u0646\u0638\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // Deep link built from this app's package name; setPackage restricts the
                    // intent to that single store app.
                    Uri uri = Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName());
                    intent.setData(uri);
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0646\u0638\u0631 \u0648 \u062f\u0631\u06cc\u0627\u0641\u062a \u0622\u067e\u062f\u06cc\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u06a9\u0627\u0641\u0647 \u0628\u0627\u0632\u0627\u0631 \u0631\u0627 \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG).show();
                }

            }

        });
        ab.create().show();
    }

    /**
     * Request code for the background chooser; onImagesPicked tells it apart from
     * REQUEST_CODE_STICKER by the type argument, so the two values have to differ.
     */
    private static final int REQUEST_CODE_SELECTION = 4972;

    @OnClick(R.id.next)
    public void nextClick() {
    }

    /**
     * Opens the store page for a fixed package id rather than getPackageName(); a missing store
     * app only prints the trace.
     */
    @OnClick(R.id.like)
    public void onLikeClicked() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.parse("bazaar://details?id=com.example.typography");
            intent.setData(uri);
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.inbox)
    public void onInboxClicked() {
        startActivity(new Intent(MainActivity.this, MessageActivity.class));
    }

    /**
     * Duplicates the current text sticker's text, colour, size, typeface, alignment and shadow
     * settings into a new sticker, adds it to the canvas, and makes the copy current so further
     * edits apply to it.
     */
    @OnClick(R.id.copyTxtButton)
    public void onCopyTxtClicked() {
        if (action_save.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getResources().getString(R.string.toast_error_first_bg), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentTextSticker == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_erro_need_text), Toast.LENGTH_LONG).show();
            return;
        }


        TextSticker copy = new TextSticker(this);

        copy.setText(currentTextSticker.getText());
        copy.setTextColor(currentTextSticker.getTextColor());
        copy.setTextSize(currentTextSticker.getTextSize());
        copy.setTypeface(currentTextSticker.getTypeface());
        copy.setTextAlign(currentTextSticker.getTextAlign());
        copy.setShadowRadius(currentTextSticker.getShadowRadius());
        copy.setShadowDx(currentTextSticker.getShadowDx());
        copy.setShadowDy(currentTextSticker.getShadowDy());
        copy.setShadowColor(currentTextSticker.getShadowColor());
        copy.refresh();
        canvasView.addSticker(copy);
        currentTextSticker = copy;
    }

    private static final int REQUEST_CODE_STICKER = 3418;


    /**
     * Saves by handing bitmaps to ResultActivity. Without storage permission it asks with request
     * 102 and returns, so the user saves again after granting. With a photo, the filtered GPU
     * frame and the sticker canvas are captured separately along with both views' layout params;
     * otherwise only the canvas is captured and the colour holder's colour is passed, and that
     * branch is also taken when a gradient is showing.
     */
    @OnClick(R.id.action_save)
    public void onSaveProject() {
        if (!hasPermission(1)) {
            Toast.makeText(this, "\u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u062f\u0627\u062f\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0645\u06a9\u0627\u0646 \u0630\u062e\u06cc\u0631\u0647 \u06a9\u0631\u062f\u0646 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
            return;
        }

        if (gpuImageView.getVisibility() == View.VISIBLE) {
            try {
                useColorBackground = false;
                // GPUImageView.capture declares InterruptedException, one reason this block sits
                // in a try.
                resultGpuBitmap = gpuImageView.capture();

                resultCanvasBitmap = canvasView.createBitmap();
                gpuImageLayoutParams = gpuImageView.getLayoutParams();
                canvasLayoutParams = canvasView.getLayoutParams();

                startActivity(new Intent(MainActivity.this, ResultActivity.class));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            }
        } else {
            useColorBackground = true;
            backgroundColor = colorHolder.getBackgroundColor();

            resultCanvasBitmap = canvasView.createBitmap();
            startActivity(new Intent(MainActivity.this, ResultActivity.class));

        }


    }

    /**
     * Reports the outcome of each request by toast: 0x65 for the camera from the gallery option,
     * 102 for storage from onCreate and save. Each case reads only the first result, and nothing
     * is retried, so the user repeats the action after granting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String toastMsg = "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u06a9\u0627\u0631\u062a \u062d\u0627\u0641\u0638\u0647 \u062f\u0627\u062f\u0647 \u0634\u062f";
        switch (requestCode) {
            case 0x65:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "\u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u062f\u0627\u062f\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0648\u0631\u0628\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0639\u06a9\u0633 \u06af\u0631\u0641\u062a\u0646 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_LONG).show();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toastMsg = "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u0627\u062f\u0647 \u0634\u062f";
                    Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                }
                break;
            case 102:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "\u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u062f\u0627\u062f\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0645\u06a9\u0627\u0646 \u0630\u062e\u06cc\u0631\u0647 \u06a9\u0631\u062f\u0646 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_LONG).show();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                }
                break;
            case 103:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "\u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u062f\u0627\u062f\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0645\u06a9\u0627\u0646 \u0630\u062e\u06cc\u0631\u0647 \u06a9\u0631\u062f\u0646 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_LONG).show();
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unregisters from EventBus so events stop reaching an activity that is being destroyed.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Setup order matters: views are bound before initViews uses them, the database exists before
     * initViews reads the unread count, and the EventBus registration comes before fetchMessages
     * so its PmEvent can reach the badge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        database = new Database(MainActivity.this);
        initViews();
        initFontAdapters();
        initFilterList();

        // Asks for storage access at start so saving can work later; the answer arrives in
        // onRequestPermissionsResult under 102.
        if (!hasPermission(1)) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        }


        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        fetchMessages(MainActivity.this);
    }

    /**
     * Adds a sticker from the bitmap loaded in onSelectEvent; it runs on the main thread because
     * it changes the canvas.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerSelected(StickerEvent event) {
        try {
            BitmapDrawable db = new BitmapDrawable(getResources(), event.bitmap);
            DrawableSticker sticker = new DrawableSticker(db);
            canvasView.addSticker(sticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
