/*
 * Drives the app's start-up: the welcome screen must open the main screen and finish, and the main
 * screen must show its five tab labels. The helpers walk the visible view tree to gather text,
 * then draw the decor view into a PNG that the test saves under target/ and prints. Native
 * graphics mode makes that drawing produce real pixels.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivia.activity.MainActivity;
import com.cyvivia.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动：欢迎页 → 主页面；README 的启动命令也是它（存下主页面截图并打印屏幕上的文字）
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void welcomeOpensMainScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Advancing the main looper two seconds lets the welcome screen's delayed hand-off run;
        // without it no next activity is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Built from the recorded intent, so the main screen receives the same extras the welcome
        // screen sent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 首个请求 transfer_list 由后台替身应答，列表出现任务行之前先等它回来
        waitUntil(() -> !main.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        for (String tab : new String[]{"去传递", "广场", "任务", "我的", "发布"}) {
            assertTrue(tab + " 不在主页面上: " + texts, texts.indexOf(tab) >= 0);
        }
        saveScreen(main, new File("target/main-screen.png"));
        System.out.println("主页面显示: " + texts);
    }

    static void collectTexts(View view, StringBuilder out) {
        // An invisible view prunes its whole subtree, so text inside hidden tabs or pages is never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + file.getAbsolutePath());
    }
}
