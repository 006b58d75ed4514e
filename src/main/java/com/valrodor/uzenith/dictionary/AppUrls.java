/*
 * Holds the API base address, chosen once at class load, and web page addresses built from a
 * shared base. The page constants are fixed, while the active ones are plain statics that other
 * code may reassign.
 */
package com.valrodor.uzenith.dictionary;

/**
 * Api接口地址及App页面地址
 */
public class AppUrls {
    /**
     * 获取Api接口地址
     *
     * @return String Api接口地址
     */
    private static String resolveApiUrl() {
        String apiUrl;
        // As written only isRelease returns true, since it compares two equal literals, so the
        // third branch is taken; the final else covers the case where none match.
        if (isDebug()) {
            apiUrl = "http://p.devhost.example/rest/app";
        } else if (isPrerelease()) {
            apiUrl = "http://prereleasep.apphost.example/rest/app";
        } else if (isRelease()) {
            apiUrl = "https://p.releasehost.example/rest/app";
        } else {
            apiUrl = "http://p.devhost.example/rest/app";
        }
        return apiUrl;
    }

    public static boolean isPrerelease() {
        return "prerelease".equals("release");
    }

    public static boolean isDebug() {
        return "debug".equals("release");
    }

    public static boolean isRelease() {
        return "release".equals("release");
    }

    public static String apiUrl = resolveApiUrl();

    public static String webBaseUrl = "browser://http://m.apphost.example";

    /**
     * Computed once from webBaseUrl at class initialization, so later changes to webBaseUrl do not
     * reach these constants.
     */
    public static final String aboutUsUrlBase = webBaseUrl + "/app-wap/aboutus.html";
    public static final String aboutUsUrl = webBaseUrl + "/app-wap/aboutus.html";
    public static String activeAboutUsUrl = aboutUsUrl;

    public static final String qaUrlBase = webBaseUrl + "/app-wap/qa.html";
    public static final String qaUrl = webBaseUrl + "/app-wap/qa.html";
    public static String activeQaUrl = qaUrl;
}
