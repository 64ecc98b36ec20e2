package com.soldevex.mone.common.data;

import java.util.List;

/**
 * A result code in res and, in data, the ids of the items on one page, as strings.
 */
public class OneList {
    private List<String> data;
    private int res;

    public List<String> getData() {
        return data;
    }
}
