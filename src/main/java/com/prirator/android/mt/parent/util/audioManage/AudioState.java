package com.prirator.android.mt.parent.util.audioManage;

/**
 * 语音播放状态
 */
public enum AudioState {
    /**
     * 尚未播放过
     */
    NONE,
    /**
     * 播放中
     */
    PLAY_ING,
    /**
     * 已停止（手动停止或出错）
     */
    STOP,
    /**
     * 播放完毕
     */
    PLAY_FINISHED
}
