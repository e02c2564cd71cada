package cc.dornelia.cloudterracelibary.filter;

import android.content.Context;

/**
 * Builds the preview filter for a filter type.
 */
public class FilterFactory {

    public enum FilterType {
        Normal
    }

    public static ColorFilter createFilter(FilterType type, Context context) {
        return new ColorFilter(context);
    }
}
