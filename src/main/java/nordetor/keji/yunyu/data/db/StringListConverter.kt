/*
 * Lets Room store a List<String> as one JSON text column and read it back.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {
    private val gson = Gson()
    /**
     * The TypeToken keeps the String element type, which a plain List class would lose.
     */
    private val listType = object : TypeToken<List<String>>() {}.type

    @TypeConverter
    fun fromStringList(list: List<String>): String = gson.toJson(list)

    @TypeConverter
    fun toStringList(value: String): List<String> {
        // Malformed JSON and the literal text null both yield an empty list instead of an error.
        return try { gson.fromJson(value, listType) ?: emptyList() } catch (e: Exception) { emptyList() }
    }
}
