package br.linx.dmscore.util.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Dates of the DMS replies: "yyyy-MM-dd'T'HH:mm:ss", or "HH:mm:ss" for a time of day, which is
 * read on the epoch day. Dates are written in the first form.
 */
class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(SimpleDateFormat(DATA_HORA).format(src))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        val texto = json.asString
        try {
            return SimpleDateFormat(if (texto.length > HORA.length) DATA_HORA else HORA).parse(texto)!!
        } catch (e: ParseException) {
            throw JsonParseException(e)
        }
    }

    private companion object {
        const val DATA_HORA = "yyyy-MM-dd'T'HH:mm:ss"
        const val HORA = "HH:mm:ss"
    }
}
