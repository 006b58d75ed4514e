package com.valrodor.uzenith.module.web;

/** 浏览器事件监听器 */
public interface WebEventListener {
    /** 页面装载完毕 */
    void onPageLoaded();

    /**
     * 在Javascript中调用console.log函数后的回调函数
     */
    boolean onConsoleMessage(String message);
}
