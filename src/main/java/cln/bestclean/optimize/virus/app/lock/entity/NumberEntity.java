/*
 * Gson fills these fields from a numeric theme JSON, matching keys to field names, so renaming a
 * field changes which key it reads. Keys missing from the JSON leave 0 or null, so getters can
 * return null paths or lists. The two nested beans reuse PatternEntity.NumberInfoBean's pair of
 * image paths.
 */
package cln.bestclean.optimize.virus.app.lock.entity;

import java.util.List;

/**
 * A numeric keypad theme as stored in JSON (read with Gson).
 */
public class NumberEntity {
    private int themeId;
    private String bgImagePath;
    private NumberInfoBean numberInfo;

    public int getThemeId() {
        return themeId;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public NumberInfoBean getNumberInfo() {
        return numberInfo;
    }

    public static class NumberInfoBean {
        private String cancelNormalfilePath;
        private String cancelPressfilePath;
        /**
         * Order is as in the JSON array; null when the key is absent.
         */
        private List<IndicatorInfosBean> indicatorInfos;
        /**
         * Null when the JSON has no numberInfos key.
         */
        private List<NumberInfosBean> numberInfos;

        public String getCancelNormalfilePath() {
            return cancelNormalfilePath;
        }

        public String getCancelPressfilePath() {
            return cancelPressfilePath;
        }

        public List<IndicatorInfosBean> getIndicatorInfos() {
            return indicatorInfos;
        }

        public List<NumberInfosBean> getNumberInfos() {
            return numberInfos;
        }

        /** One PIN indicator: empty and filled. */
        public static class IndicatorInfosBean extends PatternEntity.NumberInfoBean {
        }

        /** One key: normal and pressed. */
        public static class NumberInfosBean extends PatternEntity.NumberInfoBean {
        }
    }
}
