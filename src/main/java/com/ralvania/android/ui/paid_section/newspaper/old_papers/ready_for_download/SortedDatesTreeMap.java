/*
 * Map from date strings to strings. An empty map is ordered by SortedDatesTreeMapComparator; the
 * copying constructors follow TreeMap's rules instead.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SortedDatesTreeMap extends TreeMap<String, String> {

    public SortedDatesTreeMap() {
        super(new SortedDatesTreeMapComparator());
    }

    public SortedDatesTreeMap(Map<? extends String, ? extends String> map) {
        super(map);
    }

    public SortedDatesTreeMap(SortedMap<String, ? extends String> map) {
        super(map);
    }
}
