/*
 * Four constants: back press, pause, resume and WEIXIN_LOGIN_END.
 */
package app.web.bridge;

public enum AppLifecycleEvent {

    ANDROID_BACK,

    APP_PAUSE,

    APP_RESUME,

    WEIXIN_LOGIN_END
}
