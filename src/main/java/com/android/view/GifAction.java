package com.android.view;

public interface GifAction
{
	/**
	 * Gif解码时发送的动作
	 * 
	 * @param parseStatus	解码的状态
	 * @param frameIndex	解码到了多少帧
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
