package privilin.com.peipei.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import privilin.com.peipei.model.profile.Profile

/** The app's settings, all in one preferences file whichever context reads or writes them. */
class SharedPreferenceUtils {

    companion object {
        private const val FILE_NAME = "peipei_preferences"
        private const val SEARCH_HISTORY = "SEARCH_HISTORY"
        private val gson = Gson()

        private fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun putString(key: String, value: String, context: Context) {
            prefs(context).edit().putString(key, value).apply()
        }

        /** The stored text, or "" when nothing is stored under [key]. */
        @JvmStatic
        fun getString(key: String, context: Context): String = prefs(context).getString(key, "") ?: ""

        @JvmStatic
        fun puBoolean(key: String, value: Boolean, context: Context) {
            prefs(context).edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun getBoolean(key: String, context: Context): Boolean = prefs(context).getBoolean(key, false)

        @JvmStatic
        fun putUser(key: String, user: Profile, context: Context) {
            putString(key, gson.toJson(user), context)
        }

        /**
         * The stored profile. When none is stored (or it can't be read) the profile is an empty
         * one: its numbers are 0 and its texts null.
         */
        @JvmStatic
        fun getUser(key: String, context: Context): Profile {
            val json = getString(key, context)
            val user = try {
                if (json.isEmpty()) null else gson.fromJson(json, Profile::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            return user ?: gson.fromJson("{}", Profile::class.java)
        }

        /** The search history under [key], newest first. */
        @JvmStatic
        fun getSearchHistory(context: Context, key: String): MutableList<String> {
            val json = getString(key, context)
            if (json.isEmpty()) return ArrayList()
            return try {
                gson.fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type) ?: ArrayList()
            } catch (e: JsonSyntaxException) {
                ArrayList()
            }
        }

        /** Puts [content] first in the search history (an earlier equal entry is dropped). */
        @JvmStatic
        fun addSearchHistory(context: Context, content: String) {
            val history = getSearchHistory(context, SEARCH_HISTORY)
            history.remove(content)
            history.add(0, content)
            putString(SEARCH_HISTORY, gson.toJson(history), context)
        }

        @JvmStatic
        fun clearSearchHistory(context: Context) {
            prefs(context).edit().remove(SEARCH_HISTORY).apply()
        }
    }
}
