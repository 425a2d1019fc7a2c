/*
 * Public-field holder that pairs a CUser array with a Token string.
 */
package com.norvitix.napi.api.cls;

public class CAuth {
public CUser[] User;  
public String Token;
}
