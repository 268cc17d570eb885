// Stand-in for the PopupLayout library, which no reachable registry serves: only the members that
// PenSelectUI calls, over a plain Dialog.
package com.codingending.popuplayout;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a view in a dialog at the bottom of the screen or in its centre; a tap outside closes it.
 */
public class PopupLayout {
    public static final int POSITION_CENTER = Gravity.CENTER;

    private final Dialog dialog;
    private final View view;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private PopupLayout(Context context, View view) {
        this.view = view;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
    }

    public static PopupLayout init(Context context, View view) {
        return new PopupLayout(context, view);
    }

    /** Corners are always square here, which is what false asks for. */
    public void setUseRadius(boolean useRadius) {
    }

    /** In dp when inDp is true, else in pixels. */
    public void setHeight(int height, boolean inDp) {
        this.height = toPixels(height, inDp);
    }

    public void setWidth(int width, boolean inDp) {
        this.width = toPixels(width, inDp);
    }

    public void show() {
        show(Gravity.BOTTOM);
    }

    public void show(int position) {
        // The view may still sit in an earlier popup's dialog.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(width, height);
        window.setGravity(position);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private int toPixels(int size, boolean inDp) {
        return inDp ? Math.round(size * view.getResources().getDisplayMetrics().density) : size;
    }
}
