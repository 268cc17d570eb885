package com.tellerix.flying.stickerview.message;

import android.graphics.Bitmap;

/**
 * The one message type on the default EventBus; messageType says which fields are set.
 */
public class UserSelectBean {
    public String messageType;
    public int penMode;
    public int[] penWidth;
    public float bitMapX;
    public float bitMapY;
    public Bitmap colorBitmap;
}
