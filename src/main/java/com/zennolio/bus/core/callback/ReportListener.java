package com.zennolio.bus.core.callback;

/**
 * 上报结果回调，在主线程回调
 */
public interface ReportListener {
    /**
     * @param json 心跳接口返回的内容
     */
    void onHeartArrived(String json);

    /**
     * @param instruction 心跳返回里服务端下发的指令
     */
    void onInstruction(String instruction);
}
