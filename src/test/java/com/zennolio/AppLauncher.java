/*
 * Drives the app from its launcher intent inside one Robolectric test. Each round sets up any
 * activity the previous round started, advances the main looper, then picks up the next started
 * intent. Once the game activity has shown a dialog for ten rounds, the loop taps the -Dtap texts
 * one at a time through find, printing the screen before each tap. printScreen, print and find
 * walk the activity and dialog views, and saveScreen draws the final state only when Host switched
 * on native graphics.
 */
package com.zennolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * README 的启动命令：在宿主 Robolectric 里对着后端替身运行 app（只做宿主该做的：建 Application、
 * 从启动项打开 Activity、转主线程 looper、按 app 的 startActivity 打开下一个 Activity），打印屏幕上的内容。
 * 不在普通测试里跑（surefire 排除 AppLauncher）。
 */
@RunWith(AppLauncher.Host.class)
public class AppLauncher {

    /** 本机有 Robolectric 的原生图形库时用原生图形，才能把屏幕存成 PNG */
    public static class Host extends RobolectricTestRunner {
        static {
            // Maps the JVM's "amd64" name to "x86_64" for the resource path. Example: 64-bit x86
            // Linux checks "native/linux/x86_64/".
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            String os = System.getProperty("os.name").startsWith("Mac") ? "mac" : "linux";
            if (Host.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null) {
                // Done in the static block, so the property is already set before any test in the
                // class is run.
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // 安装时授予清单里的权限（如 adb install -g），启动项来自清单
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Splitting "" yields [""], and removing "" then leaves an empty list when -Dtap is
        // absent. Example: "a,b" gives [a, b].
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        taps.remove("");
        ActivityController<? extends Activity> current = null;
        // 每轮主线程走 100 ms 假时钟、后台线程（网络、X5）跑 20 ms；游戏页有对话框后再走 10 轮算停稳，
        // 停稳后按 -Dtap 依次点一个文字，点完为止，最多 900 轮
        for (int i = 0, settle = 0; i < 900; i++) {
            // An intent with no component resolves outside the app, so it is reported and not
            // launched.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("(an app outside this one would open: " + intent + ")");
            } else if (intent != null) {
                // setup takes the new activity through create, start and resume. The previous one
                // is destroyed only if it called finish; otherwise it is left as it is.
                ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(
                        intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                if (current != null && current.get().isFinishing()) {
                    current.pause().stop().destroy();
                }
                current = next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Taking the started intent consumes it, so each start is handled once. The value is
            // null when the round started nothing.
            intent = shadowOf(current.get()).getNextStartedActivity();
            // settle only counts rounds while the game activity has a dialog open, and it is reset
            // after each tap, so every tap waits ten more rounds.
            if (current.get() instanceof XinxinH5GameActivity && !shownDialogs().isEmpty() && ++settle >= 10) {
                if (taps.isEmpty()) {
                    break;
                }
                printScreen(current.get());
                String text = taps.remove(0);
                View view = null;
                // Only dialog windows are searched, not the activity's own views. The first dialog
                // with a match wins.
                for (Dialog d : shownDialogs()) {
                    view = view != null ? view : find(d.getWindow().getDecorView(), text);
                }
                System.out.println(view == null ? "no \"" + text + "\" on the screen" : "tap: " + text);
                if (view == null) {
                    // A missing text ends the loop, so later taps are dropped and the final screen
                    // is still printed and saved.
                    break;
                }
                view.performClick();
                settle = 0;
            }
        }
        printScreen(current.get());
        saveScreen(current.get());
    }

    private static void printScreen(Activity activity) {
        System.out.println("==== screen ====");
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog d : shownDialogs()) {
            String name = d.getClass().getName();
            // A DialogFragment whose dialog is d replaces the dialog's class name with its own
            // class name.
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                name = f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d ? f.getClass().getName() : name;
            }
            System.out.println("dialog: " + name);
            print(d.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static View find(View v, String text) {
        // isShown also needs every ancestor to be visible, so text inside a hidden parent is never
        // tapped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        // Depth-first in child order, so the first matching view in layout order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<Dialog> shownDialogs() {
        // Filtering by isShowing keeps only the dialogs that are still open.
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.add(d);
            }
        }
        return out;
    }

    /** 可见的文字、按钮、输入框，和网页（隐藏的也列出） */
    private static void print(View v, String indent) {
        // Tested before the visibility check so that hidden web views are still printed. Their
        // children are never walked.
        if (v instanceof WebView) {
            System.out.println(indent + "[web" + (v.getVisibility() == View.VISIBLE ? "] " : ", hidden] ") + ((WebView) v).getUrl());
        } else if (v.getVisibility() != View.VISIBLE) {
            return;
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println(indent + "[input] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")"));
        } else if (v instanceof Button || (v instanceof TextView && v.hasOnClickListeners())) {
            System.out.println(indent + "[button] " + ((TextView) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /** 原生图形下画出 Activity 和居中的对话框，存到 target/screen.png */
    private static void saveScreen(Activity activity) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("(no PNG: Robolectric has no native graphics for this machine)");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which setup gave it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : shownDialogs()) {
            View v = d.getWindow().getDecorView();
            canvas.save();
            // Centres each dialog on the activity. Example: a 1080x1920 root and an 800x600 dialog
            // give an offset of (140, 660).
            canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        // A relative path, so it lands under the working directory of the run.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
