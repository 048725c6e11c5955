// A small stand-in for Firebase Authentication's Google provider, which is not served: the credential
// carries the Google ID token to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

class AuthCredential internal constructor(internal val idToken: String?)
