/*
 * Gson fills these fields from a pattern theme JSON, matching keys to field names; keys missing
 * from the JSON leave 0 or null. The nested NumberInfoBean holds a normal/selected image pair and
 * is reused by NumberEntity. DrawlineColorBean holds the line colour as separate channels.
 */
package cln.bestclean.optimize.virus.app.lock.entity;

/**
 * A pattern keypad theme as stored in JSON (read with Gson).
 */
public class PatternEntity {
    private int themeId;
    private String bgImagePath;
    private NumberInfoBean numberInfo;
    /**
     * Null when the JSON has no drawlineColor, so its channels cannot be read without a check.
     */
    private DrawlineColorBean drawlineColor;
    /**
     * 0 when the key is absent.
     */
    private int drawLineSize;

    public int getThemeId() {
        return themeId;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public NumberInfoBean getNumberInfo() {
        return numberInfo;
    }

    public DrawlineColorBean getDrawlineColor() {
        return drawlineColor;
    }

    public int getDrawLineSize() {
        return drawLineSize;
    }

    /** A pair of images, normal and selected: the dots here, and the PIN keys and indicators of NumberEntity. */
    public static class NumberInfoBean {
        private String defaultbgfilePath;
        private String selectedbgfilePath;

        public String getDefaultbgfilePath() {
            return defaultbgfilePath;
        }

        public String getSelectedbgfilePath() {
            return selectedbgfilePath;
        }
    }

    /**
     * Channels are plain ints; nothing here limits them to 0-255.
     */
    public static class DrawlineColorBean {
        private int r;
        private int g;
        private int b;
        private int alpha;

        public int getR() {
            return r;
        }

        public int getG() {
            return g;
        }

        public int getB() {
            return b;
        }

        public int getAlpha() {
            return alpha;
        }
    }
}
