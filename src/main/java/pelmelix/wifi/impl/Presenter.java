package pelmelix.wifi.impl;

/**
 * 界面各部分的presenter，与com.raltara.ui.view下对应的adapter成对使用
 */
public interface Presenter {
}
