// Stand-in for the Firebase core SDK: no server here; keeps the application context
// for the other stand-ins and logs that the default app was initialized.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp instance;
    private static Context appContext;

    private FirebaseApp() {
    }

    /** Initializes the default app once and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            instance = new FirebaseApp();
            Log.i(TAG, "FirebaseApp initialized");
        }
        return instance;
    }

    /** The application context kept by initializeApp(), or null before initialization. */
    public static synchronized Context applicationContext() {
        return appContext;
    }
}
