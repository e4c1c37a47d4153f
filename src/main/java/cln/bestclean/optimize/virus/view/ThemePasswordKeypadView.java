/*
 * Applies theme drawables to the PIN pad that PasswordKeypadView builds, reusing its keys,
 * indicators and deleteView. Key and delete images become state lists keyed on the pressed state.
 * showIndicators is overridden so each indicator shows its pair's selected drawable while that
 * position is typed. The parent constructor calls showIndicators before passwordImages is
 * assigned, so the override falls back to the plain dots until setPasswordImages supplies enough
 * images.
 */
package cln.bestclean.optimize.virus.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import cln.bestclean.optimize.virus.app.lock.c.ThemeDrawables;

import java.util.List;

/**
 * The PIN pad with a theme's images: keys and delete show their pressed image when pressed, the
 * indicators their selected image once a digit is typed.
 */
public class ThemePasswordKeypadView extends PasswordKeypadView {
    private List<ThemeDrawables.DrawablePair> passwordImages;

    public ThemePasswordKeypadView(Context context) {
        super(context);
    }

    private static StateListDrawable pressed(ThemeDrawables.DrawablePair pair) {
        StateListDrawable d = new StateListDrawable();
        // A state list takes the first entry that matches, so the empty state set must be added
        // last or it would also match while pressed.
        d.addState(new int[]{android.R.attr.state_pressed}, pair.selected);
        d.addState(new int[]{}, pair.normal);
        return d;
    }

    public void setDeleteImage(ThemeDrawables.DrawablePair pair) {
        deleteView.setImageDrawable(pressed(pair));
    }

    public void setPasswordImages(List<ThemeDrawables.DrawablePair> images) {
        passwordImages = images;
        showIndicators(false);
    }

    /** Key images in key order: 1-9, then 0. */
    public void setNumberImages(List<ThemeDrawables.DrawablePair> images) {
        // Stops at the shorter list, and pairs images with keys by grid index rather than by the
        // digit in each tag.
        for (int i = 0; i < keys.size() && i < images.size(); i++) {
            keys.get(i).setBackgroundDrawable(pressed(images.get(i)));
            // The text is cleared so only the image shows; the tag still carries the digit for
            // clicks.
            keys.get(i).setText("");
        }
    }

    @Override
    protected void showIndicators(boolean wrong) {
        // Too few images also falls back, which keeps get(i) below within range.
        if (passwordImages == null || passwordImages.size() < indicators.size()) {
            super.showIndicators(wrong);
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            ThemeDrawables.DrawablePair pair = passwordImages.get(i);
            // The wrong flag plays no part here. onPasswordWrong empties the input first, so all
            // indicators show their normal image.
            indicators.get(i).setImageDrawable(i < getInputLength() ? pair.selected : pair.normal);
        }
    }
}
