package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

/**
 * 替身：支付宝 SDK 的工具类 util.i（SDK 在此无法获得），只有 H5AuthActivity 用到的方法。
 */
public class i {

    /** 已安装应用的签名和版本号 */
    public static class a {
        public byte[] a;
        public int b;
    }

    /** 是否为可加载的 http/https 地址 */
    public static boolean b(String url) {
        try {
            URL u = new URL(url);
            String scheme = u.getProtocol();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && u.getHost() != null && u.getHost().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** WebView 的 UA 后缀 */
    public static String c(Context context) {
        return " (AlipaySDK stand-in)";
    }

    /** 取已安装应用的签名，未安装返回 null */
    public static a a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            a result = new a();
            result.a = info.signatures[0].toByteArray();
            result.b = info.versionCode;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** 签名证书里 RSA 公钥模数的十六进制；解析不了返回 ""（与任何正确值都不相等） */
    public static String a(byte[] signature) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature));
            PublicKey key = cert.getPublicKey();
            return ((RSAPublicKey) key).getModulus().toString(16);
        } catch (Exception e) {
            return "";
        }
    }
}
