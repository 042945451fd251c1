// Stand-in for Firebase's FirebaseApp: there is no Firebase project here, so starting it sets nothing up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
