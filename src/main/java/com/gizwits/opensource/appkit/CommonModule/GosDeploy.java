package com.gizwits.opensource.appkit.CommonModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置：App ID、网关的产品 key、登录方式
 */
public class GosDeploy {

    /** 应用的 App ID，作为请求头 X-Gizwits-Application-Id 发给云端 */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * 网关的产品 key 列表，获取绑定设备时只取这些产品的设备
     */
    public static List<String> setProductKeyList() {
        List<String> productKeyList = new ArrayList<String>();
        productKeyList.add("YOUR_PRODUCT_KEY");
        return productKeyList;
    }

    /**
     * 是否匿名登录
     */
    public static boolean setAnonymousLogin() {
        return true;
    }
}
