/*
 * Base class for Robolectric tests that talk to a local TransferServer. Before each test a server
 * starts on a free port and the JVM http proxy properties are pointed at it; after each test it
 * stops. setOnline moves the proxy to a port where nothing listens to cut requests off; waitUntil
 * pumps the main looper until a condition holds; post calls a server action directly; register and
 * login create users without going through the UI.
 */
package com.cyvivia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.utils.SpUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import transfer.server.TransferServer;

/**
 * 测试基类：每个测试起一个本机后台替身，JVM 的 http 代理指向它（AppConfig 不变）
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TransferServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port, which port() reports back for the proxy
        // setting.
        server = TransferServer.start(0);
        // http.proxyHost and http.proxyPort are JVM-wide, so every plain http connection that uses
        // the default proxy settings, post below included, goes to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        // Runs after every test, also after a failing one.
        server.stop();
    }

    /** 断网或恢复：断网时代理指向本机一个没有服务的端口，请求都连不上 */
    protected void setOnline(boolean online) throws Exception {
        int port = server.port();
        if (!online) {
            // Binding port 0 on loopback finds a free port; the socket closes at the end of the
            // try, so nothing listens there and connections are refused.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        // setOnline(true) puts the server's own port back.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** 让主线程消息循环跑起来，直到条件成立（最多 10 秒） */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall clock; each round runs all due main-thread messages,
        // checks the condition, and sleeps 20 ms so background threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when the condition never held within the deadline.
        fail("等待超时");
    }

    /** 直接请求后台接口（经代理），返回 JSON */
    protected JSONObject post(String action, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // keyValues must alternate key and value; only values are URL-encoded, e.g. ("phone",
        // "138", "type", "1") becomes phone=138&type=1.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The action name becomes a path under the base URL, e.g. "user_info" gives BASEURL +
        // "user_info.action".
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.Url.BASEURL + action + ".action").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for an error HTTP status, which fails the calling test.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the response in 4096-byte chunks until read reports the end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // A body that is not a JSON object throws here.
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** 经后台注册一个用户，返回其 Id */
    protected String register(String phone, String password) throws Exception {
        // Type "1" asks for a registration code, which server.smsCode then reads back so
        // registration can succeed without the UI.
        post("regmsg", "phone", phone, "type", "1");
        post("user_regist", "phone", phone, "password", password, "code", server.smsCode(phone, "1"),
                "sex", "1", "regionid", "");
        // Null if no account was created for this phone.
        return server.userIdByPhone(phone);
    }

    /** 注册（密码 123456）并像登录页那样把 user_login 的用户存入 SpUtils，返回 Id */
    protected String login(String phone) throws Exception {
        register(phone, "123456");
        // The password is always 123456; the data object of the login reply is what the login page
        // would store.
        JSONObject data = post("user_login", "phone", phone, "password", "123456").getJSONObject("data");
        // Storing the user in SpUtils makes later pages see a logged-in user.
        SpUtils.getInstance(RuntimeEnvironment.getApplication())
                .saveUserInfo(new Gson().fromJson(data.toString(), UserInfoEntity.class));
        return data.getString("Id");
    }
}
