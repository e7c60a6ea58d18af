/*
 * Holds one frame of a GIF animation: its bitmap, its delay, and a link to the next frame.
 */
package com.android.view;

import android.graphics.Bitmap;

/**
 * Gif动画的每一帧
 *
 */
public class GifFrame
{
	/**
	 * 当前帧的图片
	 */
    public Bitmap image;
    /**
     * 当前帧所延迟的时间
     */
    public int delay;
    /**
     * 当前帧的下一帧
     */
    public GifFrame nextFrame = null;

    public GifFrame(Bitmap im, int del)
    {
        image = im;
        delay = del;
    }
}
