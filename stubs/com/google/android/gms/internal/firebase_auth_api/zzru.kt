// A small stand-in for firebase-auth's zzru, the three strings its creator ll reads; firebase-auth is not served.
package com.google.android.gms.internal.firebase_auth_api

class zzru(val first: String?, val second: String?, val third: String?)
