package mappers

import com.google.gson.Gson
import com.privalio.ctkit.sdk.data.CTContentModel

/** Parses the JSON text a CMS item carries into its body and pages. */
class ContentMapper {
    fun parse(content: String): CTContentModel =
        Gson().fromJson(content, CTContentModel::class.java) ?: CTContentModel()
}
