/*
 * Lets a custom view expose a value that JQuery.val reads and writes.
 */
package com.torrarel.appbase.JQuery;

import com.torrarel.appbase.Utilities.ParamAction;

public interface JQueryView {
    void setViewValue(Object value);
    Object getViewValue();
    void addOnChangeListener(ParamAction<Object> action);
}
