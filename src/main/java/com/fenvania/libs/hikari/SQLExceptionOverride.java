/*
 * Decides for each SQLException whether the connection is evicted; unless overridden, adjudicate
 * returns CONTINUE_EVICT.
 */
package com.fenvania.libs.hikari;

import java.sql.SQLException;

public interface SQLExceptionOverride {
    enum Override {
        CONTINUE_EVICT,

        DO_NOT_EVICT;
    }

    default Override adjudicate(SQLException sqlException) {
        return Override.CONTINUE_EVICT;
    }
}
