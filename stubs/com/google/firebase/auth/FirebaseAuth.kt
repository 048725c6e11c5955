// A small stand-in for Firebase Authentication, which is not served. There is no server: a Google
// credential signs in, on this device, the account its ID token names.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * An ID token is a JWT (header.payload.signature); its payload, base64url JSON, names the account in
     * the claims "email" and "name". The signature is not checked. A token without an email fails the task.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        val payload = credential.idToken!!.split('.')[1]
        val claims = JsonParser.parseString(String(Base64.decode(payload, Base64.URL_SAFE))).asJsonObject
        val user = FirebaseUser(claims["name"]?.asString, claims["email"].asString)
        currentUser = user
        Tasks.forResult(AuthResult(user))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class FirebaseUser(val displayName: String?, val email: String?)

class AuthResult(val user: FirebaseUser)
