// Stand-in for Firebase's FirebaseOptions (part of the Firebase stand-in): the stand-in needs no
// project settings, so it holds none.
package com.google.firebase;

public class FirebaseOptions {
}
