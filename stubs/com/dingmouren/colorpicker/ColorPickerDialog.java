// Stand-in for the colour picker library, which no reachable registry serves: a small dialog whose
// bar moves the hue of the colour, and whose buttons confirm or cancel it.
package com.dingmouren.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.SeekBar;

public class ColorPickerDialog {
    private final AlertDialog dialog;
    private int color;

    /** supportAlpha is not offered here: the alpha of the first colour is kept. */
    public ColorPickerDialog(Context context, final int oldColor, boolean supportAlpha, final OnColorPickerListener listener) {
        color = oldColor;
        final float[] hsv = new float[3];
        Color.colorToHSV(oldColor, hsv);
        SeekBar hue = new SeekBar(context);
        hue.setMax(360);
        hue.setProgress((int) hsv[0]);
        hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[0] = progress;
                color = Color.HSVToColor(Color.alpha(oldColor), hsv);
                listener.onColorChange(ColorPickerDialog.this, color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setView(hue)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorConfirm(ColorPickerDialog.this, color, oldColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
