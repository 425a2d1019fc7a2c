package com.norvitix.napi;

/**
 * Process-wide language, written by ORLang.setLanguage.
 */
public class ORStaticLanguage {
    // -1 until a language is set
    public static int lang = -1; 
}
