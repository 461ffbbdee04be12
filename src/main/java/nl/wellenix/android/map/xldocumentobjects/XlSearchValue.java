/*
 * Holds one long search value, set once by the constructor, in a Serializable object.
 */
package nl.wellenix.android.map.xldocumentobjects;

import java.io.Serializable;

/**
 * One value of a QuerySearchValuesByRule answer.
 */
public class XlSearchValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private long _searchValue;

    public XlSearchValue(long searchValue) {
        _searchValue = searchValue;
    }
}
