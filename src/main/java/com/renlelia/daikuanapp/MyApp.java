/*
 * Application subclass that exposes itself through a static instance and holds one shared
 * HttpUtils used for network calls, such as those in Zhuce. onCreate also sets up the global
 * ImageLoader with an unlimited disk cache under the app cache directory.
 */
package com.renlelia.daikuanapp;

import android.app.Application;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class MyApp extends Application {

    private static MyApp instance;
    private HttpUtils httpUtils;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this runs, so getInstance must not be relied on earlier.
        instance = this;
        httpUtils = new HttpUtils();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(getCacheDirs())))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public HttpUtils getHttpUtils() {
        return httpUtils;
    }

    /**
     * 图片缓存目录
     */
    public String getCacheDirs() {
        return new File(getCacheDir(), "imageloader").getPath();
    }

    /**
     * 是否英文数字混合（长度由调用处判断）
     */
    public static boolean isTruePassword(String password) {
        // Needs at least one ASCII letter and one digit anywhere in the string: "abc123" passes,
        // while "abcdef" and "123456" fail; other characters are allowed.
        return password.matches(".*[a-zA-Z].*") && password.matches(".*[0-9].*");
    }
}
