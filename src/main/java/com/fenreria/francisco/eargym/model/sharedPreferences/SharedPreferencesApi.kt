/*
 * Stores any object in a private SharedPreferences file as a Gson JSON string and reads it back
 * through a SharedPrefListener. The key is either a string the caller gives or the object's
 * canonical class name. Both saves and three of the loads run in GlobalScope coroutines, and the
 * async loads post their result to the main looper. loadObjectSync with a key and loadArrayObject
 * run and call back on the caller's thread. One editor, created at construction, is shared by
 * every save, and each save commits after its put.
 */
package com.fenreria.francisco.eargym.model.sharedPreferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.fenreria.francisco.eargym.utils.AppLog

import com.google.gson.Gson
import com.google.gson.JsonParseException

import app.callbacks.SharedPrefListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.lang.reflect.Type

class SharedPreferencesApi @SuppressLint("CommitPrefEdits") constructor(context: Context, mPreferencesName: String) {


    var context : Context = context
    var mSharedPrefs : SharedPreferences? = context.getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE)
    /**
     * Created once and reused by both saveObject overloads rather than calling edit() per save.
     */
    var mEditor : SharedPreferences.Editor? = mSharedPrefs!!.edit()

    /**
     * Reads on a GlobalScope coroutine, like loadObject without a key, so the callback arrives
     * later on the main thread, not before this returns.
     */
    fun loadObjectSync(obj : Any, typeToken: Type, callback : SharedPrefListener)
    {
        GlobalScope.launch {
            var x : Any = obj;
            try
            {
                // A missing entry returns the "" default, so x stays as obj; with no saved entry,
                // the listener gets obj itself back as the fallback.
                var json : String? = mSharedPrefs!!.getString (obj::class.java.canonicalName, "")

                if (json != "") {
                    x = Gson().fromJson(json, typeToken)
                }
                AppLog.debug("Retrieved object <${x}>")

            } catch (exc: JsonParseException) {
                AppLog.debug(exc.toString())
                // After this, execution still reaches the post below, so the listener receives
                // onDataNotAvailable on the worker thread and then onSharedPrefLoaded with the
                // unchanged obj on the main thread.
                callback.onDataNotAvailable()
            }

            // Posting to the main looper lets the listener touch UI state even though the read ran
            // on a coroutine thread.
            Handler(Looper.getMainLooper()).post {
                callback.onSharedPrefLoaded(x)
            }

        }

    }


    /**
     * Reads the entry under the given key and reports the key along with the value, so one
     * listener can tell several loads apart.
     */
    fun loadObject(key : String, obj : Any, typeToken: Type, callback : SharedPrefListener)
    {
        GlobalScope.launch {
            var x : Any = obj
            try
            {
                var json : String? = mSharedPrefs!!.getString (key, "")

                if (json != "") {
                    x = Gson().fromJson(json, typeToken)
                }
                AppLog.debug("Retrieved object <${key}> <${x}>")

            } catch (exc: JsonParseException) {
                AppLog.debug(exc.toString())
                callback.onDataNotAvailable()
            }

            Handler(Looper.getMainLooper()).post {
                callback.onSharedPrefLoaded(key, x)
            }

        }

    }

    fun loadObject(obj : Any, typeToken: Type, callback : SharedPrefListener)
    {
        GlobalScope.launch {
            var x : Any = obj;
            try
            {
                var json : String? = mSharedPrefs!!.getString (obj::class.java.canonicalName, "")

                if (json != "") {
                    x = Gson().fromJson(json, typeToken)
                }
                AppLog.debug("Retrieved object <${x}>")

            } catch (exc: JsonParseException) {
                AppLog.debug(exc.toString())
                callback.onDataNotAvailable()
            }

            Handler(Looper.getMainLooper()).post {
                callback.onSharedPrefLoaded(x)
            }

        }

    }

    /**
     * No coroutine is used here, so the read and both callbacks happen on the calling thread
     * before it returns.
     */
    fun loadObjectSync(key : String, obj : Any, typeToken: Type, callback : SharedPrefListener)
    {
        var x : Any = obj;
        try
        {
            var json : String? = mSharedPrefs!!.getString (key, "")

            if (json != "") {
                x = Gson().fromJson(json, typeToken)
            }
            AppLog.debug("Retrieved object <${key}> <${x}>")

        } catch (exc: JsonParseException) {
            AppLog.debug(exc.toString())
            callback.onDataNotAvailable()
        }

        callback.onSharedPrefLoaded(key, x)

    }

    /**
     * The stored value, or obj when nothing is stored, must be an ArrayList, because the result is
     * cast to one before the callback.
     */
    fun loadArrayObject(obj : Any, typeToken: Type, callback : SharedPrefListener, defaultValue: Any)
    {
        var x : Any = obj;
        try
        {
            var json : String? = mSharedPrefs!!.getString (obj::class.java.canonicalName, "")

            if (json != "") {
                x = Gson().fromJson(json, typeToken)
            }
            AppLog.debug("Retrieved object <${x}>")

        } catch (exc: JsonParseException) {
            AppLog.debug(exc.toString())
            callback.onDataNotAvailable()
        }

        // an empty stored list falls back to the default value
        if ((x as ArrayList<*>).isEmpty())
        {
            // A stored "[]" parses to an empty list, so the listener gets defaultValue instead.
            callback.onSharedPrefLoaded(defaultValue)
        }
        else
        {
            callback.onSharedPrefLoaded(x)
        }

    }

    fun saveObject(obj : Any)
    {
            // stored under the object's canonical class name
            GlobalScope.launch {
                // The save returns right away, and this runs later on a coroutine, so a load
                // issued at once may still see the old value.
                var json: String = Gson().toJson(obj)
                AppLog.debug("Object converted to JSON <${json}>")
                mEditor!!.putString(obj::class.java.canonicalName, json)
                // commit writes synchronously, which is acceptable here because it runs off the
                // calling thread.
                mEditor!!.commit()
            }

    }

    /**
     * The same key must be passed to loadObject or loadObjectSync to read this entry back.
     */
    fun saveObject(key: String, obj : Any)
    {
        GlobalScope.launch {
            var json: String = Gson().toJson(obj)
            AppLog.debug("Object converted to JSON <${json}>")
            mEditor!!.putString(key, json)
            mEditor!!.commit()
        }

    }

}
