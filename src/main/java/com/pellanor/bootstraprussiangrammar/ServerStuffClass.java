/*
 * Makes fire-and-forget server calls through ServerCallPHPClass, each posting form parameters to a
 * PHP endpoint under the app URL from _GlobalVariables. One shared instance comes from the
 * synchronized getInstance. Both methods return an empty string at once; replies arrive later
 * through listeners, and only the addUser reply changes app state.
 */
package com.pellanor.bootstraprussiangrammar;

public class ServerStuffClass {

    private static ServerStuffClass INSTANCE = null;

    //PRIVATE so that it can  not be called
    private ServerStuffClass() {
    }

    public interface OnServerTaskCompleted {
        void onServerTaskCompleted(int result);
    }

    // static method to create instance of Singleton class
    public static synchronized ServerStuffClass getInstance() {
        // Created lazily; synchronizing on the class stops two threads from both seeing null and
        // creating two instances.
        if (INSTANCE == null) INSTANCE = new ServerStuffClass();
        return(INSTANCE);
    }


    //**************************************************
    //AddUser()
    //**************************************************
    public String addUser( String uuidstring, String udid, String timezone ) {
        try {

            final String _serverURL = _GlobalVariables.getInstance().returnAppURL() + "addUser.php";
            // Values are concatenated as given, with language fixed to russian and platform to
            // android.
            final String strParamsForServer = "userid=" + uuidstring + "&udid=" + udid + "&timezone=" + timezone + "&language=russian&platform=android";
            ServerCallPHPClass scphpc = new ServerCallPHPClass();
            scphpc.setServerTaskListener(new ServerCallPHPClass.OnServerTaskListener() {
                @Override
                public void serverResponse(String resultString) {

                    // Any non-null reply counts as success and records in preferences that the
                    // user was uploaded; a null reply leaves the flag unchanged.
                    if( null != resultString ) {
                        //Server sent a response
                        UserDataClass.getInstance().SetPrefBoolean("cp_useruploaded", true);
                    }
                }
            });

            // The call runs asynchronously, so the try only covers building and starting it, and
            // the empty string is returned before any reply.
            scphpc.execute(_serverURL, strParamsForServer);

        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return("");
    }

    public String incrementNumUses( String uuidstring ) {
        try {

            final String _serverURL = _GlobalVariables.getInstance().returnAppURL() + "incrementUses.php";
            final String strParamsForServer = "userid=" + uuidstring;
            ServerCallPHPClass scphpc = new ServerCallPHPClass();
            scphpc.setServerTaskListener(new ServerCallPHPClass.OnServerTaskListener() {
                // The reply is ignored; only the server-side effect of the call matters here.
                @Override
                public void serverResponse(String resultString) {
                }
            });

            scphpc.execute(_serverURL, strParamsForServer);

        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return("");
    }

}
