/*
 * Holds the state for the article screens and builds one article's details from the local
 * database. `getValue` marks data as loaded and tells observers through `java.util.Observable`.
 * `getArticleDetails` needs `articleId` to be set first. It reads the first row of the cursor that
 * `ModesDb` returns into an `ArticleNew`.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

import android.util.Log

import java.util.Observable

import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

class ArticlesViewModel : Observable(), WebServiceConnectorDelegate {

    var dataLoaded = false
    var articlesList: List<ArticleNew> = ArrayList()
    var selectedArticle: String = ""
    var articleId=""
    var model = ArticlesModel()


    /**
     * `setChanged` must come before `notifyObservers`, or `Observable` skips the notification.
     * Observers receive `dataLoaded`, which is true at that point.
     */
    fun getValue():Unit{
        dataLoaded = true
        setChanged()
        notifyObservers(dataLoaded)
    }
    override fun onSuccess(jsonString: String) {
        TODO("Not yet implemented")
    }

    override fun onError(errorString: String) {
        TODO("Not yet implemented")
    }

    /**
     * Any exception is logged and the object is returned partly filled, with its remaining fields
     * null and favorite false. Exceptions include a null cursor, an empty result or a missing
     * column.
     */
    fun getArticleDetails():ArticleNew{
        var article= ModesDb.getArticle(articleId)
        Log.d("model",articleId)
        var an = ArticleNew(null, null, null, null, null, null, null, null, null, null, null,false,null)
        try {
            article!!.moveToFirst()
            an.id = article!!.getString(article!!.getColumnIndex("id"))
            an.url = article!!.getString(article!!.getColumnIndex("url"))
            an.image = article!!.getString(article!!.getColumnIndex("image"))
            an.date = article!!.getString(article!!.getColumnIndex("date"))
            an.read_time = article!!.getString(article!!.getColumnIndex("read_time"))
            an.views = article!!.getString(article!!.getColumnIndex("views"))
            // The title's encoded ampersand sequence is turned back into a plain `&` before
            // display.
            an.title = article!!.getString(article!!.getColumnIndex("title")).replace("&amp;amp&semi;", "&")
            an.content = article!!.getString(article!!.getColumnIndex("content"))
            an.last_modified = article!!.getString(article!!.getColumnIndex("last_modified"))
            an.thumbnail = article!!.getString(article!!.getColumnIndex("thumbnail"))
            an.classification = article!!.getString(article!!.getColumnIndex("classification"))
            an.favoriteSet = article!!.getString(article!!.getColumnIndex("favorite"))
            mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Log.d("RESULTS", article!!.getString(article!!.getColumnIndex("favorite")))
            // The favorite flag is stored as text. Only the exact value "1" sets favorite to true;
            // any other value leaves it false.
            if (an.favoriteSet == "1") {
                an.favorite = true;
            }
        }catch (e:Exception){
            Log.d("error",e.toString())
        }
        // The cursor is closed after the try/catch, so it is released whether or not reading
        // failed. The safe call covers a null cursor.
        article?.close()
        return an
    }


}
