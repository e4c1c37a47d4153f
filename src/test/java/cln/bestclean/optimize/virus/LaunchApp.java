/*
 * Runs the app under Robolectric and reports where it ends up. The launch intent is either the
 * package's default launcher or a launcher entry chosen by the entry property. The splash is
 * pumped in real time until it finishes, and then up to five in-app activity starts are followed
 * in turn. Finally the visible view tree of the last activity is printed, and a PNG of it is
 * written when the screenshot property names a file.
 */
package cln.bestclean.optimize.virus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would, under Robolectric: the launcher activity, then whatever it
 * opens once the splash has moved on. Prints the visible view tree of the screen on top and,
 * with -Dscreenshot=FILE, writes it as a PNG. -Dentry=CLASS (e.g. CallMainActivity) starts that
 * launcher entry of the manifest instead of the first. Not a test: run it with
 * {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String entry = System.getProperty("entry");
        // The 10 s wait applies only to the default launcher. A matched named entry sets it to 0,
        // so the wait loop body never runs.
        long splash = 10000;
        if (entry != null && !entry.isEmpty()) {
            // Another launcher entry of the manifest, named by its activity class.
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
                // Matches on a dot plus the name, so "CallMainActivity" matches a qualified class
                // ending in .CallMainActivity but not one ending in XCallMainActivity. When
                // several entries match, the last wins; when none do, the default intent and the
                // 10 s wait stay.
                if (info.activityInfo.name.endsWith("." + entry)) {
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClassName(app, info.activityInfo.name);
                    splash = 0;
                }
            }
        }
        Activity top = start(intent);
        // The splash measures its wait with System.currentTimeMillis, which runs in real time here.
        for (long end = System.currentTimeMillis() + splash; !top.isFinishing()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        Intent next;
        // Each test of the condition pops one started intent. The chain stops at five hops, at an
        // intent with no component, or at one outside the app's package, and the current top is
        // then reported. Each hop gets 2 s of looper time.
        for (int hops = 0; hops < 5 && (next = shadowOf(app).getNextStartedActivity()) != null
                && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName()); hops++) {
            top = start(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        System.out.println("== " + top.getClass().getName());
        print(top.getWindow().getDecorView(), "");
        String file = System.getProperty("screenshot");
        if (file != null && !file.isEmpty()) {
            View root = top.getWindow().getDecorView();
            // The decor view must already be laid out, which setup().visible() does; with a width
            // or height of 0, createBitmap throws.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> " + cls.getSimpleName());
        // Drives the activity through create, start and resume and makes it visible, so its views
        // are measured and attached.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // The entry name lookup throws for ids without a resource entry, and the numeric id is
            // printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            line.append(" title=\"").append(((Toolbar) view).getTitle()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
