// A small stand-in for the Firebase Realtime Database snapshot, which is not served: a copy of one node of
// the JSON tree that FirebaseDatabase keeps on this device.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DataSnapshot internal constructor(private val node: JsonElement?) {

    val children: Iterable<DataSnapshot>
        get() = (node as? JsonObject)?.entrySet()?.map { DataSnapshot(it.value) } ?: emptyList()

    /** As Firebase gives it: an object as HashMap, a whole number as Long, else Double, String or Boolean. */
    val value: Any?
        get() = node?.let(::plain)

    fun child(path: String) = DataSnapshot(node?.at(path))

    fun exists() = node != null

    /** Maps the node's children onto the fields of [valueType]. */
    fun <T> getValue(valueType: Class<T>): T? = Gson().fromJson(node, valueType)

    private fun plain(element: JsonElement): Any = when {
        element is JsonObject -> HashMap(element.asMap().mapValues { plain(it.value) })
        element.asJsonPrimitive.isNumber -> element.asDouble.let { if (it % 1 == 0.0) element.asLong else it }
        element.asJsonPrimitive.isBoolean -> element.asBoolean
        else -> element.asString
    }
}
