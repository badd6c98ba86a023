/*
 * Single-method listener that receives one value of type T, such as a progress percentage or a
 * ready URL.
 */
package com.torrarel.appbase.Utilities;

public interface ParamAction<T> {
    void Do(T param);
}
