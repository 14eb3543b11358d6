/*
 * Keeps fixed app settings (server base URLs, word-file version, grammar language code and display
 * name, in-app product id and book id) in one lazily created shared instance. The fields are
 * private with getters only, so the values cannot change after construction.
 */
package com.pellanor.bootstraprussiangrammar;

public class _GlobalVariables{

    private static _GlobalVariables mInstance= null;

    /**
     * Both base URLs end in a slash, so callers can append a path directly.
     */
    private String appURL="https://www.lexisoft.example/grammar/php/";

    private String wordfilesURL="https://www.lexisoft.example/grammar/wordfiles/";

    private String wordFilesVersion="1.1.7";

    private String appGrammarLanguage = "russian";
    private String appGrammarLanguageName = "Russian";
    private String inappProductID = "grammar_russian";
    private String book_ASIN="0646861433";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized _GlobalVariables getInstance(){
        if(null == mInstance){
            mInstance = new _GlobalVariables();
        }
        return mInstance;
    }

    public String returnAppURL(){
        return this.appURL;
    }

    public String returnWordFilesURL(){
        return this.wordfilesURL;
    }

    public String returnWordFilesVersion(){
        return this.wordFilesVersion;
    }

    public String returnAppGrammarLanguage(){
        return this.appGrammarLanguage;
    }

    public String returnAppGrammarLanguageName(){
        return this.appGrammarLanguageName;
    }

    public String returnInappProductID(){
        return this.inappProductID;
    }

    public String returnBookASIN(){
        return this.book_ASIN;
    }

}
