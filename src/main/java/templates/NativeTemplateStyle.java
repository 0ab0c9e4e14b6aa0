package templates;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Look of a native-ad TemplateView: the background drawn behind the ad. Built with
 * {@link Builder}; a style built without choices gives a white card.
 */
public class NativeTemplateStyle {
    private ColorDrawable mainBackgroundColor = new ColorDrawable(Color.WHITE);

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
