package com.garrarex.tvlook.ui;

import io.vov.vitamio.demo.VideoViewDemo;

/**
 * 公共实时视频的播放界面，播放由VideoViewDemo完成
 */
public class EvizRealPlayActivity extends VideoViewDemo {
}
