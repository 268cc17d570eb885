// Stand-in for the colour picker library's listener, which no reachable registry serves.
package com.dingmouren.colorpicker;

public interface OnColorPickerListener {
    void onColorChange(ColorPickerDialog dialog, int color);

    void onColorCancel(ColorPickerDialog dialog);

    void onColorConfirm(ColorPickerDialog dialog, int color, int oldColor);
}
