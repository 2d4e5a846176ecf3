/*
 * Loads two parallel string arrays from resources, display names and filter keys matched by
 * position. It translates between an index, a key and the filter key currently stored in
 * SettingsStore.
 */
package app.camera;

import android.content.res.Resources;

import com.synelix.vume.R;

public class FilterList {
    private String[] filterNames;
    private String[] filterKeys;

    public FilterList(Resources resources) {
        filterNames = resources.getStringArray(R.array.filters_name);
        filterKeys = resources.getStringArray(R.array.filters_keys);
    }

    public String[] getFilterNames() {
        return filterNames;
    }

    /**
     * Goes through the name of the stored key and returns the first position with an equal name.
     * Returns -1 when the stored key is unknown, since the name is then empty.
     */
    public int getSelectedFilterIndex() {
        final String selectedFilterName = getSelectedFilterName();

        for (int i = 0; i < filterNames.length; i++) {
            if (filterNames[i].equals(selectedFilterName))
                return i;
        }

        return -1;
    }

    public String getSelectedFilterName() {
        String key = SettingsStore.getInstance().getFilterWord();

        for(int i = 0; i < filterKeys.length; i++) {

            // The bounds check keeps a key array longer than the name array from indexing past the
            // names. A key at position 5 with only 5 names is skipped.
            if (filterKeys[i].equals(key) && i < filterNames.length)
                return filterNames[i];
        }

        return "";
    }

    public String getFilterKey(int index) {
        // Returns an empty string for an index at or beyond the key count. A negative index still
        // throws.
        return index < filterKeys.length ? filterKeys[index] : "";
    }
}
