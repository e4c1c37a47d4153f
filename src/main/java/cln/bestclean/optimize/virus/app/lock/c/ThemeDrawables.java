package cln.bestclean.optimize.virus.app.lock.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Images of a keypad theme, read from files. A relative path is taken inside the theme's own
 * folder, files/themes/THEME_ID.
 */
public class ThemeDrawables {

    /** An image with its pressed (selected) variant. */
    public static class DrawablePair {
        public final Drawable normal;
        public final Drawable selected;

        DrawablePair(Drawable normal, Drawable selected) {
            this.normal = normal;
            this.selected = selected;
        }
    }

    /** Null when the path is missing or the file is not an image. */
    public static Drawable loadDrawable(Context context, int themeId, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(new File(context.getFilesDir(), "themes/" + themeId), path);
        }
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static DrawablePair createPair(Drawable normal, Drawable selected) {
        return new DrawablePair(normal, selected);
    }
}
