/*
 * Builds a bottom popup for choosing a brush type, its color swatches and the stroke width of each
 * brush, plus a second, centered popup where the user taps a point on a bitmap to pick a color. It
 * talks to the rest of the app only through sticky EventBus posts of UserSelectBean. It publishes
 * the pen mode, the array of four widths and the tap coordinates, and it listens for
 * "user_select_bitmap_color" to open the bitmap picker. The constructor registers with the default
 * bus and builds the view, and show() must be called to display it. unregisterEventBus() should be
 * called when the owner is finished, because the default bus keeps a reference to every registered
 * subscriber. Widths are saved to SharedPreferences on every change and restored when the object
 * is built.
 */
package com.tellerix.flying.stickerview.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import com.tellerix.flying.stickerview.MyApplication;
import com.tellerix.flying.stickerview.R;
import com.tellerix.flying.stickerview.adapter.ColorAdapter;
import com.tellerix.flying.stickerview.adapter.ResourceConstant;
import com.tellerix.flying.stickerview.message.UserSelectBean;
import com.codingending.popuplayout.PopupLayout;
import com.dingmouren.colorpicker.ColorPickerDialog;
import com.dingmouren.colorpicker.OnColorPickerListener;
import com.heima.easysp.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PenSelectUI implements View.OnClickListener {
    public static final String TAG = "PenSelectUI";
    private View viewRoot ;
    private PopupLayout popupLayoutColor;
    private PopupLayout popupLayoutColorPop;
    private LinearLayout linearLayoutShuiCai;
    private LinearLayout linearLayoutYouHua;
    private LinearLayout linearLayoutShuiMo;
    private LinearLayout linearLayoutQianBi;
    private LinearLayout linearLayoutSetting;
    /**
     * Tab whose background is currently highlighted, so that unCheckPrevious can clear it before
     * another tab is highlighted; it stays null until the first click.
     */
    private LinearLayout linearLayoutPrevious;
    /**
     * Holds the four width seek bars; it is swapped with the color grid, so only one of the two is
     * visible at a time.
     */
    private LinearLayout linearLayoutColorWidthSetting;

    private SeekBar seekBarShuiCai;
    private SeekBar seekBarYouHua;
    private SeekBar seekBarShuiMo;
    private SeekBar seekBarQianBi;
    private Activity activity;
    private GridView gridViewColor;
    private ColorAdapter colorAdapter;
    private View popViewRoot;
    private ImageView popImageView;
    /**
     * Bitmap shown in the picker popup; each newly received bitmap recycles the one before it.
     */
    private Bitmap popBitmap;
    private GestureDetector gestureDetector;
    /**
     * Only a single tap does anything; every other callback is empty or returns false.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here does not stop onSingleTapUp from firing, because the image
            // view's touch listener passes the whole gesture to the detector anyway.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.i(TAG, "onSingleTapUp color select x is "+event.getX()+", y is "+event.getY());
            // The picker popup closes before the result is posted, so each tap picks exactly one
            // point.
            popupLayoutColorPop.dismiss();
            UserSelectBean userSelectBean = new UserSelectBean();
            userSelectBean.messageType = "pop_up_user_select_color";
            // getX and getY are relative to the touched ImageView, not to bitmap pixels, and no
            // scaling between the two is applied here.
            userSelectBean.bitMapX = event.getX();
            userSelectBean.bitMapY = event.getY();
            userSelectBean.colorBitmap = popBitmap;
            // A sticky post stays on the bus and is also delivered to subscribers that register
            // later.
            EventBus.getDefault().postSticky(userSelectBean);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * One preference key per brush. Their order matches the penWidth array built in
     * changePenWidth: index 0 is shui cai, 1 you hua, 2 shui mo, 3 qian bi.
     */
    public static final String SHUI_CAI_WID_PREFRENCE = "shui_cai_prefrence";
    public static final String YOU_HUA_WID_PREFRENCE = "you_hua_prefrence";
    public static final String SHUI_MO_WID_PREFRENCE = "shui_mo_prefrence";
    public static final String QIAN_BII_WID_PREFRENCE = "qian_bi_prefrence";

    public PenSelectUI(Activity activity) {
        // Registration must happen before the first sticky message can reach onGetUserMessage.
        EventBus.getDefault().register(this);
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, gestureListener);
        initView();
    }

    private void initView() {
        viewRoot = View.inflate(activity, R.layout.brush_select, null);
        gridViewColor = viewRoot.findViewById(R.id.gv_color_pick);
        colorAdapter = new ColorAdapter(activity);
        // The grid starts with the shui cai swatches; refreshByMode may replace them right after.
        colorAdapter.setDrawables(ResourceConstant.shuiCainDrawable);
        gridViewColor.setAdapter(colorAdapter);
        linearLayoutShuiCai = viewRoot.findViewById(R.id.ll_shui_cai);
        linearLayoutShuiCai.setOnClickListener(this);
        linearLayoutYouHua = viewRoot.findViewById(R.id.ll_you_hua);
        linearLayoutYouHua.setOnClickListener(this);
        linearLayoutShuiMo = viewRoot.findViewById(R.id.ll_shui_mo);
        linearLayoutShuiMo.setOnClickListener(this);
        linearLayoutQianBi = viewRoot.findViewById(R.id.ll_qian_bi);
        linearLayoutQianBi.setOnClickListener(this);
        linearLayoutSetting = viewRoot.findViewById(R.id.ll_seting);
        linearLayoutSetting.setOnClickListener(this);

        linearLayoutColorWidthSetting = viewRoot.findViewById(R.id.ll_width_seting);
        seekBarShuiCai = viewRoot.findViewById(R.id.sk_shui_cai_width);
        seekBarShuiCai.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBarYouHua = viewRoot.findViewById(R.id.sk_you_hua_width);
        seekBarYouHua.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBarShuiMo = viewRoot.findViewById(R.id.sk_shui_mo_width);
        seekBarShuiMo.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBarQianBi = viewRoot.findViewById(R.id.sk_qian_cai_width);
        seekBarQianBi.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // The listeners are already attached, so each setProgress that changes a bar's value calls
        // changePenWidth. That posts a width message and writes the preferences while the view is
        // still being built, and any bar not yet restored still reports its layout default.
        setSeekBar();
        refreshByMode();
    }



    /**
     * Each call wraps the same viewRoot in a new PopupLayout.
     */
    public void show() {
        popupLayoutColor = PopupLayout.init(activity, viewRoot);
        popupLayoutColor.setUseRadius(false);
        popupLayoutColor.setHeight(400, true);
        popupLayoutColor.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // The old highlight is cleared first, so at most one tab is highlighted at a time.
        unCheckPrevious();
        switch (v.getId()) {
            case R.id.ll_shui_cai:
                // Brush tabs post modes 1 to 4 in the order shui cai, you hua, shui mo, qian bi,
                // and each loads that brush's swatches into the grid.
                setPenMode(1);
                linearLayoutShuiCai.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutShuiCai;
                linearLayoutColorWidthSetting.setVisibility(View.GONE);
                gridViewColor.setVisibility(View.VISIBLE);
                colorAdapter.setDrawables(ResourceConstant.shuiCainDrawable);
                colorAdapter.notifyDataSetChanged();

                break;
            case R.id.ll_you_hua:
                setPenMode(2);
                linearLayoutYouHua.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutYouHua;
                linearLayoutColorWidthSetting.setVisibility(View.GONE);
                gridViewColor.setVisibility(View.VISIBLE);
                colorAdapter.setDrawables(ResourceConstant.youHuaDrawable);
                colorAdapter.notifyDataSetChanged();

                break;
            case R.id.ll_shui_mo:
                setPenMode(3);
                linearLayoutShuiMo.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutShuiMo;
                linearLayoutColorWidthSetting.setVisibility(View.GONE);
                gridViewColor.setVisibility(View.VISIBLE);
                colorAdapter.setDrawables(ResourceConstant.shuiMoDrawable);
                colorAdapter.notifyDataSetChanged();

                break;
            case R.id.ll_qian_bi:
                setPenMode(4);
                linearLayoutQianBi.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutQianBi;
                linearLayoutColorWidthSetting.setVisibility(View.GONE);
                gridViewColor.setVisibility(View.VISIBLE);
                colorAdapter.setDrawables(ResourceConstant.qianCaiDrawable);
                colorAdapter.notifyDataSetChanged();

                break;
            case R.id.ll_seting:
                // The setting tab posts no mode; it only swaps the color grid for the width
                // sliders.
                linearLayoutSetting.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutSetting;
                gridViewColor.setVisibility(View.GONE);
                linearLayoutColorWidthSetting.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void unCheckPrevious() {
        if (linearLayoutPrevious != null) {
            linearLayoutPrevious.setBackground(null);
        }
    }

    private void showColorPickDialog() {
        new ColorPickerDialog(activity,activity.getResources().getColor(R.color.colorPrimary),true,new OnColorPickerListener() {
            @Override
            public void onColorChange(ColorPickerDialog dialog, int color) {

            }

            @Override
            public void onColorConfirm(ColorPickerDialog dialog, int color, int oldColor) {

            }

            @Override
            public void onColorCancel(ColorPickerDialog dialog) {

            }
        }).show();
    }

    /**
     * Runs on the main thread, so it can dismiss and show popups. This object also receives its
     * own UserSelectBean posts, and those fall to the default branch.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onGetUserMessage(UserSelectBean userSelectBean) {
        switch (userSelectBean.messageType) {
            case "user_select_bitmap_color":
                // popupLayoutColor is assigned only in show(), so it is still null if the bitmap
                // message arrives before the brush popup was ever shown.
                if (popupLayoutColor != null) {
                    popupLayoutColor.dismiss();
                }
                if (popBitmap != null) {
                    // The previous bitmap is recycled before it is replaced, so it can no longer
                    // be drawn after this point.
                    popBitmap.recycle();
                }
                popBitmap = userSelectBean.colorBitmap;
                showPopUpColorSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Sticky, so a drawing view that subscribes after the click still receives the latest mode.
     */
    private void setPenMode(int mode) {
        UserSelectBean userSelectBean = new UserSelectBean();
        userSelectBean.messageType = "user_select_pen_mode";
        userSelectBean.penMode = mode;
        EventBus.getDefault().postSticky(userSelectBean);
    }

    /**
     * One listener serves all four bars; it ignores which bar moved and rereads every bar's
     * progress.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            changePenWidth(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Builds the width array from the current progress of all four bars, not from the argument.
     * For example, if the bars stand at 40, 55, 40 and 40, it posts {40, 55, 40, 40} and saves
     * each value under its own key, so the saved state always matches the posted array.
     */
    private void changePenWidth(int width) {
        int shuiCaiWidth = seekBarShuiCai.getProgress();
        int youHuaWidth = seekBarYouHua.getProgress();
        int shuiMoWidth = seekBarShuiMo.getProgress();
        int qianBiWidth = seekBarQianBi.getProgress();

        UserSelectBean userSelectBean = new UserSelectBean();
        userSelectBean.messageType = "pen_width_change";
        userSelectBean.penWidth = new int[]{shuiCaiWidth, youHuaWidth, shuiMoWidth, qianBiWidth};
        EventBus.getDefault().postSticky(userSelectBean);
        SharedPreferencesUtils.init(activity).put(SHUI_CAI_WID_PREFRENCE, shuiCaiWidth).put(YOU_HUA_WID_PREFRENCE, youHuaWidth)
                .put(SHUI_MO_WID_PREFRENCE, shuiMoWidth).put(QIAN_BII_WID_PREFRENCE, qianBiWidth);
    }

    /**
     * A stored value of 0 is treated as unset and replaced by 40. A width deliberately set to 0
     * therefore comes back as 40 after a restart, and so does a key that has never been written.
     */
    private void setSeekBar() {
        int shuiCaiWidth = SharedPreferencesUtils.init(activity).getInt(SHUI_CAI_WID_PREFRENCE);
        int youHuaWidth = SharedPreferencesUtils.init(activity).getInt(YOU_HUA_WID_PREFRENCE);
        int shuiMoWidth = SharedPreferencesUtils.init(activity).getInt(SHUI_MO_WID_PREFRENCE);
        int qianBiWidth = SharedPreferencesUtils.init(activity).getInt(QIAN_BII_WID_PREFRENCE);

        seekBarShuiCai.setProgress(shuiCaiWidth==0? 40:shuiCaiWidth);
        seekBarYouHua.setProgress(youHuaWidth==0?40:youHuaWidth);
        seekBarShuiMo.setProgress(shuiMoWidth==0?40:shuiMoWidth);
        seekBarQianBi.setProgress(qianBiWidth==0?40:qianBiWidth);


    }

    private void refreshByMode() {
        // The mode comes from the application object, not from this class. Mode 5 leaves only the
        // you hua tab, mode 4 only shui mo, and mode 3 only shui cai; any other mode shows all
        // four. The setting tab stays visible in every case.
        int mode = MyApplication.getInstance().getMode();
        switch (mode) {
            case 5:
                linearLayoutShuiCai.setVisibility(View.GONE);
                linearLayoutShuiMo.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                // The swatches must match the single remaining tab, because no click has loaded
                // them yet.
                colorAdapter.setDrawables(ResourceConstant.youHuaDrawable);
                colorAdapter.notifyDataSetChanged();
                break;
            case 4:
                linearLayoutShuiCai.setVisibility(View.GONE);
                linearLayoutYouHua.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                colorAdapter.setDrawables(ResourceConstant.shuiMoDrawable);
                colorAdapter.notifyDataSetChanged();
                break;
            // No swatch swap here, because initView already loaded the shui cai swatches.
            case 3:
                linearLayoutYouHua.setVisibility(View.GONE);
                linearLayoutShuiMo.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    public void showPopUpColorSelect() {
        Log.i(TAG, "showPopUpColorSelect");
        // A fresh view and popup are built on every call, and popupLayoutColorPop is replaced, so
        // onSingleTapUp dismisses only the latest popup.
        popViewRoot = View.inflate(activity, R.layout.grid_color_item, null);
        popImageView = popViewRoot.findViewById(R.id.iv_head);
        popImageView.setImageBitmap(popBitmap);
        popImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event, so the detector sees the up event that
                // follows each down and can report the tap.
                return true;
            }
        });
        popupLayoutColorPop = PopupLayout.init(activity, popViewRoot);
        popupLayoutColorPop.setUseRadius(false);
        popupLayoutColorPop.setHeight(350, true);
        popupLayoutColorPop.setWidth(350,true);
        popupLayoutColorPop.show(PopupLayout.POSITION_CENTER);
    }

    /**
     * Stops all further delivery of UserSelectBean messages to this object.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


}
