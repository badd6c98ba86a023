/*
 * Single-method callback that receives one value of type T.
 */
package com.selvedex.appcenter.Request;

public interface Callback<T>{
    void Do(T param);
}
