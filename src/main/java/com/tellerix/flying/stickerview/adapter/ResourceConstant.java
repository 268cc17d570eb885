/*
 * Holds fixed swatch lists of three drawable ids for each pen tab. The tests compare these lists
 * with the grid's items with assertArrayEquals, so the order here is the order the grid must show.
 */
package com.tellerix.flying.stickerview.adapter;

import com.tellerix.flying.stickerview.R;

/**
 * The colour swatches of each pen.
 */
public class ResourceConstant {
    public static final int[] shuiCainDrawable = {R.drawable.shui_cai_1, R.drawable.shui_cai_2, R.drawable.shui_cai_3};
    public static final int[] youHuaDrawable = {R.drawable.you_hua_1, R.drawable.you_hua_2, R.drawable.you_hua_3};
    public static final int[] shuiMoDrawable = {R.drawable.shui_mo_1, R.drawable.shui_mo_2, R.drawable.shui_mo_3};
    public static final int[] qianCaiDrawable = {R.drawable.qian_bi_1, R.drawable.qian_bi_2, R.drawable.qian_bi_3};
}
