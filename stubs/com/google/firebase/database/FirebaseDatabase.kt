// A small stand-in for the Firebase Realtime Database client, which is not served. There is no server:
// the database is one JSON tree kept on this device, in a file of the app's files dir.
package com.google.firebase.database

import android.app.ActivityThread
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseDatabase private constructor() {

    val reference: DatabaseReference
        get() = DatabaseReference(this, "")

    /** The tree always lives in its file, so there is nothing to switch on. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    private fun file() = File(ActivityThread.currentApplication().filesDir, "firebase_database.json")

    private fun load() = file().takeIf { it.exists() }?.let { JsonParser.parseString(it.readText()).asJsonObject } ?: JsonObject()

    /** The node at [path], or null when there is none. */
    @Synchronized
    internal fun read(path: String) = load().at(path)

    /** A JSON null removes the node. */
    @Synchronized
    internal fun write(path: String, value: JsonElement) {
        val root = load()
        val keys = keys(path)
        val parent = keys.dropLast(1).fold(root) { node, key ->
            node[key] as? JsonObject ?: JsonObject().also { node.add(key, it) }
        }
        if (value.isJsonNull) parent.remove(keys.last()) else parent.add(keys.last(), value)
        file().writeText(root.toString())
    }

    companion object {
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: String) {

    fun child(pathString: String) = DatabaseReference(database, "$path/$pathString")

    /** Stores a plain value, or an object's fields as children. */
    fun setValue(value: Any?) = database.write(path, Gson().toJsonTree(value))

    /** Reads the node now and hands it to the listener on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(database.read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

internal fun keys(path: String) = path.split('/').filter { it.isNotEmpty() }

internal fun JsonElement.at(path: String) = keys(path).fold(this as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }
