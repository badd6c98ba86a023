package com.selvedex.appcenter.Request;

/**
 * One name/value pair: a request or response header, or a query parameter.
 */
public class HttpHeader {
    private String name;
    private String value;

    public HttpHeader(String name, String value){
        this.name = name;
        this.value = value;
    }

    public String Name(){ return this.name; }
    public String Value(){ return this.value; }
}
