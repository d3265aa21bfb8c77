/*
 * Immutable name and value pair used both for headers and for form or JSON fields.
 */
package com.rd.http;

public final class NameValuePair {
    private String name;
    private String value;
    public NameValuePair(String name,String value){
        this.name=name;
        this.value=value;
    }
    public final  String getName(){
        // String.valueOf turns a null field into the text "null", so neither getter returns null.
        return String.valueOf(name);
    }
    
    public final  String getValue(){
        return String.valueOf(value);
    }
}
