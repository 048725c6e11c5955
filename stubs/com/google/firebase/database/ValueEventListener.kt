// A small stand-in for the Firebase Realtime Database listener and error types, which are not served. The
// tree on this device never fails a read, so onCancelled is never called.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String) {
    override fun toString() = "DatabaseError: $message"
}
