/*
 * Builds a popup panel for choosing a brush type, its color swatches and the width of each of four
 * brushes, and exchanges these choices with the rest of the app as sticky EventBus messages of
 * UserSelectBean. The constructor registers with EventBus and inflates the panel, and show()
 * displays it. Tapping a brush row posts a pen mode and swaps the grid's drawables, and each seek
 * bar change posts all four widths and saves them to preferences. When a
 * "user_select_bitmap_color" message arrives, the panel closes and the received bitmap opens in a
 * centered popup, where a single tap posts the tap position and bitmap back. The owner calls
 * unregisterEventBus when finished.
 */
package com.garmezo.view;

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

import com.codingending.popuplayout.PopupLayout;
import com.dingmouren.colorpicker.ColorPickerDialog;
import com.dingmouren.colorpicker.OnColorPickerListener;
import com.heima.easysp.SharedPreferencesUtils;
import com.tellerix.flying.stickerview.MyApplication;
import com.tellerix.flying.stickerview.R;
import com.tellerix.flying.stickerview.adapter.ColorAdapter;
import com.tellerix.flying.stickerview.adapter.ResourceConstant;
import com.tellerix.flying.stickerview.message.UserSelectBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PenSelectUI implements View.OnClickListener{

    public static final String TAG = "PenSelectUI";

    private View viewRoot;
    /**
     * Root of the bitmap color popup, inflated again on every showPopUpColorSelect call.
     */
    private View popViewRoot;

    private LinearLayout linearLayoutShuiCai;
    private LinearLayout linearLayoutYouHua;
    private LinearLayout linearLayoutShuiMo;
    private LinearLayout linearLayoutQianBi;
    /**
     * Holds the four width seek bars; only the settings row makes it visible, and it then hides
     * the color grid.
     */
    private LinearLayout linearLayoutColorWidthSetting;
    private LinearLayout linearLayoutSetting;
    /**
     * Row currently highlighted red, null until the first click; unCheckPrevious clears its
     * background before another row is highlighted.
     */
    private LinearLayout linearLayoutPrevious;
    private GridView gridViewColor;

    private SeekBar seekBarShuiCai;
    private SeekBar seekBarYouHua;
    private SeekBar seekBarShuiMo;
    private SeekBar seekBarQianBi;
    /**
     * Created by show(), so it stays null until the panel has been shown once; onGetUserMessage
     * checks for that.
     */
    private PopupLayout popupLayoutColor;
    /**
     * Created in showPopUpColorSelect; onSingleTapUp dismisses it, which can only happen after
     * touches on the image inside this popup.
     */
    private PopupLayout popupLayoutColorPop;
    private ImageView popImageView;

    private Activity activity;

    /**
     * Bitmap from the latest "user_select_bitmap_color" message; the previous one is recycled when
     * a new one arrives, and the current one is attached to every tap message.
     */
    private Bitmap popBitmap;
    /**
     * Fed only by touches on popImageView, so its tap coordinates are relative to that image view.
     */
    private GestureDetector gestureDetector;

    /**
     * Preference keys for the saved progress of each brush's seek bar, in the same order as the
     * penWidth array posted by changePenWidth.
     */
    public static final String SHUI_CAI_WID_PREFRENCE = "shui_cai_prefrence";
    public static final String YOU_HUA_WID_PREFRENCE = "you_hua_prefrence";
    public static final String SHUI_MO_WID_PREFRENCE = "shui_mo_prefrence";
    public static final String QIAN_BII_WID_PREFRENCE = "qian_bi_prefrence";

    private ColorAdapter colorAdapter;
    public PenSelectUI(Activity activity) {
        gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The popup closes first, then the message carries the view-local tap position and
                // the bitmap, so a subscriber can look up the tapped color.
                Log.i(TAG, "onSingleTapUp color select x is "+e.getX()+", y is "+e.getY());
                popupLayoutColorPop.dismiss();
                UserSelectBean userSelectBean = new UserSelectBean();
                userSelectBean.messageType = "pop_up_user_select_color";
                userSelectBean.bitMapX = e.getX();
                userSelectBean.bitMapY = e.getY();
                userSelectBean.colorBitmap = popBitmap;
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
        });
        // The subscriber method is not marked sticky, so sticky messages posted earlier are not
        // replayed here; only later posts reach onGetUserMessage.
        EventBus.getDefault().register(this);
        this.activity = activity;
        initView();
    }


    private void initView(){
        viewRoot = View.inflate(activity, R.layout.brush_select, null);
        gridViewColor = viewRoot.findViewById(R.id.gv_color_pick);

        colorAdapter = new ColorAdapter(activity);
        // The grid starts with the first brush's swatches; refreshByMode may replace them straight
        // after.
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
        // Runs after the listeners are attached, so any setProgress that changes a bar's value
        // calls changePenWidth, which posts and saves widths during construction.
        setSeekBar();

        refreshByMode();
    }

    /**
     * The progress argument is passed on, but changePenWidth reads all four bars itself.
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
     * Builds a new PopupLayout on each call around the same viewRoot, with a fixed height of 400
     * and the library's flag for that height set.
     */
    public void show(){
        popupLayoutColor = PopupLayout.init(activity, viewRoot);
        popupLayoutColor.setUseRadius(false);
        popupLayoutColor.setHeight(400, true);
        popupLayoutColor.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // The old highlight is cleared before the switch, so at most one row is red at a time.
        unCheckPrevious();
        switch (v.getId()){
            case  R.id.ll_shui_cai:
                // Pen modes 1 to 4 follow the row order shui cai, you hua, shui mo, qian bi; they
                // are separate from the application mode read in refreshByMode.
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
            // The settings row posts no pen mode; it only swaps the color grid for the width
            // controls.
            case R.id.ll_seting:
                linearLayoutSetting.setBackground(activity.getDrawable(R.color.red));
                linearLayoutPrevious = linearLayoutSetting;
                gridViewColor.setVisibility(View.GONE);
                linearLayoutColorWidthSetting.setVisibility(View.VISIBLE);
                break;

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void unCheckPrevious(){
        if(linearLayoutPrevious != null){
            linearLayoutPrevious.setBackground(null);
        }
    }

    /**
     * Opens the picker with the theme's primary color as its starting color.
     */
    private void showColorPickDialog(){
        new ColorPickerDialog(activity, activity.getResources().getColor(R.color.colorPrimary), true, new OnColorPickerListener() {
            @Override
            public void onColorChange(ColorPickerDialog dialog, int color) {

            }

            @Override
            public void onColorCancel(ColorPickerDialog dialog) {

            }

            @Override
            public void onColorConfirm(ColorPickerDialog dialog, int color, int oldColor) {

            }
        }).show();
    }

    /**
     * Runs on the main thread, so it may change views. This class also posts UserSelectBean
     * messages itself and receives them here; the switch ignores every type other than
     * "user_select_bitmap_color".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserMessage(UserSelectBean userSelectBean){
        switch(userSelectBean.messageType) {
            case "user_select_bitmap_color":
                if(popupLayoutColor != null){
                    popupLayoutColor.dismiss();
                }
                // The old bitmap is recycled before the reference is replaced.
                if(popBitmap != null) {
                    popBitmap.recycle();
                }
                popBitmap = userSelectBean.colorBitmap;
                showPopUpColorSelect();
        }
    }

    /**
     * Posted sticky, so a subscriber that registers later still gets the latest mode.
     */
    private void setPenMode(int mode){
        UserSelectBean userSelectBean = new UserSelectBean();
        userSelectBean.messageType = "user_select_pen_mode";
        userSelectBean.penMode = mode;
        EventBus.getDefault().postSticky(userSelectBean);
    }

    /**
     * Reads all four bars, not just the one that moved, so every message carries a full array; for
     * example, moving the you hua bar to 25 while the others are at 40 posts {40, 25, 40, 40}.
     */
    private void changePenWidth(int width){
        int shuiCaiWidth = seekBarShuiCai.getProgress();
        int youHuaWidth = seekBarYouHua.getProgress();
        int shuiMoWidth = seekBarShuiMo.getProgress();
        int qianBiWidth = seekBarQianBi.getProgress();

        UserSelectBean userSelectBean = new UserSelectBean();
        userSelectBean.messageType = "pen_width_change";
        userSelectBean.penWidth = new int[]{shuiCaiWidth, youHuaWidth, shuiMoWidth, qianBiWidth};
        EventBus.getDefault().postSticky(userSelectBean);

        // All four widths are saved on every change, not just the one that moved.
        SharedPreferencesUtils.init(activity).put(SHUI_CAI_WID_PREFRENCE, shuiCaiWidth)
                .put(YOU_HUA_WID_PREFRENCE, youHuaWidth)
                .put(SHUI_MO_WID_PREFRENCE, shuiMoWidth)
                .put(QIAN_BII_WID_PREFRENCE, qianBiWidth);
    }


    private void setSeekBar(){
        // A value of zero read back is treated as unset and becomes 40, so a bar left at 0 reopens
        // at 40.
        int shuiCaiWidth = SharedPreferencesUtils.init(activity).getInt(SHUI_CAI_WID_PREFRENCE);
        int youHuaWidth = SharedPreferencesUtils.init(activity).getInt(YOU_HUA_WID_PREFRENCE);
        int shuiMoWidth = SharedPreferencesUtils.init(activity).getInt(SHUI_MO_WID_PREFRENCE);
        int qianBiWidth = SharedPreferencesUtils.init(activity).getInt(QIAN_BII_WID_PREFRENCE);

        if(shuiCaiWidth == 0){
            shuiCaiWidth = 40;
        }

        if(youHuaWidth == 0){
            youHuaWidth = 40;
        }

        if(shuiMoWidth == 0){
            shuiMoWidth = 40;
        }

        if(qianBiWidth == 0){
            qianBiWidth = 40;
        }

        seekBarShuiCai.setProgress(shuiCaiWidth);
        seekBarYouHua.setProgress(youHuaWidth);
        seekBarShuiMo.setProgress(shuiMoWidth);
        seekBarQianBi.setProgress(qianBiWidth);

    }

    /**
     * Application mode 3 leaves only the shui cai row, whose swatches the grid already shows; mode
     * 4 leaves only shui mo and mode 5 only you hua, each with its own swatches; any other mode
     * keeps all four rows. Case 5 falls into default, which only breaks.
     */
    private void refreshByMode(){
        int mode = MyApplication.getInstance().getMode();
        switch (mode){
            case 3:
                linearLayoutYouHua.setVisibility(View.GONE);
                linearLayoutShuiMo.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                break;
            case 4:
                linearLayoutShuiCai.setVisibility(View.GONE);
                linearLayoutYouHua.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                colorAdapter.setDrawables(ResourceConstant.shuiMoDrawable);
                colorAdapter.notifyDataSetChanged();
                break;
            case 5:
                linearLayoutShuiMo.setVisibility(View.GONE);
                linearLayoutQianBi.setVisibility(View.GONE);
                linearLayoutShuiCai.setVisibility(View.GONE);
                colorAdapter.setDrawables(ResourceConstant.youHuaDrawable);
                colorAdapter.notifyDataSetChanged();
            default:break;
        }
    }
    /**
     * show popup color select view
     */
    public void showPopUpColorSelect(){
        Log.i(TAG, "showPopUpColorSelect");
        // Each call inflates a new view and shows the current popBitmap in its iv_head image.
        popViewRoot = View.inflate(activity, R.layout.grid_color_item, null);
        popImageView = popViewRoot.findViewById(R.id.iv_head);
        popImageView.setImageBitmap(popBitmap);
        popImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the whole touch sequence, so the detector also gets the up
                // event that single-tap detection needs.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // The bitmap popup is 350 by 350 and centered, unlike the bottom panel built in show().
        popupLayoutColorPop = PopupLayout.init(activity, popViewRoot);
        popupLayoutColorPop.setUseRadius(false);
        popupLayoutColorPop.setHeight(350, true);
        popupLayoutColorPop.setWidth(350, true);
        popupLayoutColorPop.show(PopupLayout.POSITION_CENTER);
    }

    /**
     * Until this runs, EventBus keeps a reference to this object and, through it, to the activity.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
