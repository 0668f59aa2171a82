/*
 * Runs every query and write on the content SQLite database through one shared helper. Each call
 * takes readableDatabase from helper, so helper must be set before first use. Read methods hand
 * back raw Cursors, which the caller owns and must close. Writes go through update, execSQL or
 * insertWithOnConflict on the same handle. Sections cover articles, guides with their ordered
 * content rows, benefits, home cards and installation locations.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.LocationById

/**
 * Queries on the content database (modes.sqlite3) through the helper that App hands in. The helper
 * refuses getWritableDatabase, so reads and writes both go through readableDatabase.
 */
object ModesDb {
    /**
     * db dereferences this with !!, so any query while it is null throws NullPointerException.
     */
    var helper: ActsDbHelper? = null

    /**
     * Read on every use; SQLiteOpenHelper returns the same open database while it stays open.
     */
    private val db: SQLiteDatabase
        get() = helper!!.readableDatabase

    /**
     * args bind to the ? placeholders in order, so values never become part of the SQL text.
     */
    private fun query(sql: String, vararg args: String): Cursor? = db.rawQuery(sql, args)

    /**
     * The count of changed rows is dropped, so a where clause that matches nothing passes
     * silently.
     */
    private fun update(table: String, values: ContentValues, where: String, vararg args: String) {
        db.update(table, values, where, args)
    }

    /**
     * Writes integer 1 or 0 to guides and benefits. Articles store the text "1" or "0" instead, as
     * setArticleFavorite shows.
     */
    private fun favoriteValue(favorite: Boolean) = ContentValues().apply { put("Favorite", if (favorite) 1 else 0) }

    /** The version of the database on the device, null when it has none. */
    val dbVersion: String?
        get() = query("SELECT version FROM version LIMIT 1")?.use { if (it.moveToFirst()) it.getString(0) else null }

    /** A valid database has its version and every table the app reads. */
    fun checkForValidDb(): Boolean = try {
        // generateSequence stops at the first null, which happens when the cursor has no next row.
        // use closes the cursor even if reading throws.
        val tables = query("SELECT name FROM sqlite_master WHERE type = 'table'")!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }
        // All seven tables are required, and && skips the version query unless every table is
        // there.
        tables.containsAll(listOf("version", "benefits", "guides", "guide_content", "articles", "home_cards", "locations")) &&
            dbVersion != null
    } catch (e: Exception) {
        // Any exception, including a null helper or a null cursor hitting !!, is reported as an
        // invalid database instead of propagating.
        false
    }

    // Articles

    val articlesForUpdate: Cursor?
        get() = query("SELECT id, last_modified FROM articles")

    /**
     * Skips rows whose image is NULL or the empty string; the thumbnail query below does the same.
     */
    val allArticlesImages: Cursor?
        get() = query("SELECT image FROM articles WHERE image IS NOT NULL AND image != ''")

    val allArticlesThumbnails: Cursor?
        get() = query("SELECT thumbnail FROM articles WHERE thumbnail IS NOT NULL AND thumbnail != ''")

    fun getArticle(id: String): Cursor? = query("SELECT * FROM articles WHERE id = ?", id)

    /**
     * Compares favorite with the text '1', the form setArticleFavorite writes.
     */
    fun getArticleFavorites(): Cursor? = query("SELECT id, title FROM articles WHERE favorite = '1' ORDER BY title")

    fun setArticleFavorite(favorite: Boolean, title: String) {
        // Keyed by title, so every article sharing that title changes together.
        update("articles", ContentValues().apply { put("favorite", if (favorite) "1" else "0") }, "title = ?", title)
    }

    fun updateArticle(id: String, content: String, title: String, lastModified: String, image: String, thumbnail: String) {
        // Rewrites the five content columns only. id and favorite stay as they are, and an unknown
        // id changes no row.
        val values = ContentValues().apply {
            put("content", content)
            put("title", title)
            put("last_modified", lastModified)
            put("image", image)
            put("thumbnail", thumbnail)
        }
        update("articles", values, "id = ?", id)
    }

    // Guides

    /** Each guide with its article ids in content order, comma separated (guides without articles left out). */
    val guidesArticles: Cursor?
        get() = query(
            "SELECT g.ID, (SELECT group_concat(ref) FROM (SELECT ref FROM guide_content " +
                "WHERE guide_id = g.ID AND type = 'article' ORDER BY position)) AS articles FROM guides g " +
                "WHERE EXISTS (SELECT 1 FROM guide_content WHERE guide_id = g.ID AND type = 'article') ORDER BY g.ID"
        )

    /** Sets the title of a guide's article at [position] among that guide's articles. */
    fun updateGuideArticlesTitle(guideId: String, position: Int, title: String) {
        // The subquery picks the article row at zero-based rank position among the guide's
        // articles, ordered by their position column. For example, position 2 with articles at
        // positions 1, 4, 7 and 9 updates the row at 7. A rank past the end selects no rowid, so
        // nothing changes.
        db.execSQL(
            "UPDATE guide_content SET title = ? WHERE rowid = (SELECT rowid FROM guide_content " +
                "WHERE guide_id = ? AND type = 'article' ORDER BY position LIMIT 1 OFFSET ?)",
            arrayOf<Any>(title, guideId, position)
        )
    }

    fun getAllGuides(): Cursor? = query("SELECT * FROM guides ORDER BY Guide")

    fun getGuideById(id: String): Cursor? = query("SELECT * FROM guides WHERE ID = ?", id)

    fun getGuideByName(name: String): Cursor? = query("SELECT * FROM guides WHERE Guide = ?", name)

    /**
     * Each category appears once, sorted.
     */
    fun getGuideCategories(): Cursor? = query("SELECT DISTINCT Category FROM guides ORDER BY Category")

    fun getGuidesByCategory(category: String): Cursor? = query("SELECT * FROM guides WHERE Category = ? ORDER BY Guide", category)

    /**
     * Both the stored comma list and the argument are wrapped in commas, so only a whole entry
     * matches. For example, ",ab,cd," contains ",cd," but not ",a,". A stored list with spaces
     * after its commas does not match the bare name. A Branch of 'All' matches any branch.
     */
    fun getGuidesByAudience(audience: String, branch: String): Cursor? = query(
        "SELECT * FROM guides WHERE instr(',' || Audience || ',', ',' || ? || ',') > 0 " +
            "AND (Branch = 'All' OR instr(',' || Branch || ',', ',' || ? || ',') > 0) ORDER BY Guide", audience, branch
    )

    /**
     * Returns rows of every type in position order, not just articles.
     */
    fun getGuideContent(guideId: String): Cursor? =
        query("SELECT type, title, ref FROM guide_content WHERE guide_id = ? ORDER BY position", guideId)

    fun getGuideFavorites(): Cursor? = query("SELECT ID, Guide FROM guides WHERE Favorite = 1 ORDER BY Guide")

    /**
     * Matches by numeric ID, passed as text for the placeholder.
     */
    fun setGuideFavorite(favorite: Boolean, id: Int) {
        update("guides", favoriteValue(favorite), "ID = ?", id.toString())
    }

    /**
     * Matches by name, so every guide with that name changes.
     */
    fun setGuideFavorite(favorite: Boolean, name: String) {
        update("guides", favoriteValue(favorite), "Guide = ?", name)
    }

    // Benefits

    fun getAllBenefits(): Cursor? = query("SELECT * FROM benefits ORDER BY Benefit")

    fun getBenefitById(id: String): Cursor? = query("SELECT * FROM benefits WHERE ID = ?", id)

    fun getBenefitByName(name: String): Cursor? = query("SELECT * FROM benefits WHERE Benefit = ?", name)

    fun getBenefitCategories(): Cursor? = query("SELECT DISTINCT Category FROM benefits ORDER BY Category")

    fun getBenefitsByCategory(category: String): Cursor? =
        query("SELECT * FROM benefits WHERE Category = ? ORDER BY Benefit", category)

    /**
     * Uses the same whole-entry comma matching and 'All' branch rule as getGuidesByAudience.
     */
    fun getBenefitsByAudience(audience: String, branch: String): Cursor? = query(
        "SELECT * FROM benefits WHERE instr(',' || Audience || ',', ',' || ? || ',') > 0 " +
            "AND (Branch = 'All' OR instr(',' || Branch || ',', ',' || ? || ',') > 0) ORDER BY Benefit", audience, branch
    )

    fun getBenefitsFavorites(): Cursor? = query("SELECT ID, Benefit FROM benefits WHERE Favorite = 1 ORDER BY Benefit")

    fun setBenefitsFavorite(favorite: Boolean, id: Int) {
        update("benefits", favoriteValue(favorite), "ID = ?", id.toString())
    }

    /**
     * Matches by name, so every benefit with that name changes.
     */
    fun setBenefitsFavorite(favorite: Boolean, name: String) {
        update("benefits", favoriteValue(favorite), "Benefit = ?", name)
    }

    // Home cards

    /** Pinned cards (position 1-9) first, in order, then the others as stored. */
    fun getHomeCards(): Cursor? =
        query("SELECT * FROM home_cards ORDER BY CASE WHEN position BETWEEN 1 AND 9 THEN position ELSE 10 END, rowid")

    /**
     * The branch name must equal cardTitle exactly, case included.
     */
    fun getBranchCard(branch: String): Cursor? =
        query("SELECT * FROM home_cards WHERE cardType = 'branch' AND cardTitle = ?", branch)

    // Installations

    fun getAllLocations(): Cursor? = query("SELECT * FROM locations ORDER BY Name")

    /**
     * Id is bound as text, and SQLite's column affinity decides how it compares.
     */
    fun getLocationById(id: String): Cursor? = query("SELECT * FROM locations WHERE Id = ?", id)

    /** Stores an installation as the locations service describes it, replacing the row with its id. */
    fun updateLocation(location: LocationById) {
        val l = location
        // Each column name is the field name with its first letter capitalised, except type1,
        // which goes to Type, and stat_id, which goes to State_id. A null field is stored as NULL.
        val values = ContentValues().apply {
            put("Id", l.id)
            put("Name", l.name); put("Branch", l.branch); put("Type", l.type1); put("Descripton", l.descripton)
            put("Phone1", l.phone1); put("Phone2", l.phone2); put("Phone3", l.phone3)
            put("Phone4", l.phone4); put("Phone5", l.phone5); put("Phone6", l.phone6)
            put("Phone_ext1", l.phone_ext1); put("Phone_ext2", l.phone_ext2); put("Phone_ext3", l.phone_ext3)
            put("Phone_ext4", l.phone_ext4); put("Phone_ext5", l.phone_ext5); put("Phone_ext6", l.phone_ext6)
            put("Phone_comment1", l.phone_comment1); put("Phone_comment2", l.phone_comment2); put("Phone_comment3", l.phone_comment3)
            put("Phone_comment4", l.phone_comment4); put("Phone_comment5", l.phone_comment5); put("Phone_comment6", l.phone_comment6)
            put("Phone_type1", l.phone_type1); put("Phone_type2", l.phone_type2); put("Phone_type3", l.phone_type3)
            put("Phone_type4", l.phone_type4); put("Phone_type5", l.phone_type5); put("Phone_type6", l.phone_type6)
            put("Phone_assoc_icon1", l.phone_assoc_icon1); put("Phone_assoc_icon2", l.phone_assoc_icon2)
            put("Phone_assoc_icon3", l.phone_assoc_icon3); put("Phone_assoc_icon4", l.phone_assoc_icon4)
            put("Phone_assoc_icon5", l.phone_assoc_icon5); put("Phone_assoc_icon6", l.phone_assoc_icon6)
            put("Email_aqddress1", l.email_aqddress1); put("Email_aqddress2", l.email_aqddress2); put("Email_aqddress3", l.email_aqddress3)
            put("First_name", l.first_name); put("Hours_of_operation", l.hours_of_operation); put("Last_name", l.last_name)
            put("Position_title", l.position_title); put("Salutation", l.salutation)
            put("Url1", l.url1); put("Url2", l.url2); put("Url3", l.url3)
            put("Contact_type", l.contact_type); put("Expire_date", l.expire_date)
            put("Url1_alt_text", l.url1_alt_text); put("Url2_alt_text", l.url2_alt_text); put("Url3_alt_text", l.url3_alt_text)
            put("Longx", l.longx); put("Laty", l.laty)
            put("Address_type", l.address_type); put("Address_line1", l.address_line1); put("Address_line2", l.address_line2)
            put("Address_line3", l.address_line3); put("Address_line4", l.address_line4)
            put("City", l.city); put("State_id", l.stat_id); put("Province", l.province)
            put("Postal_code", l.postal_code); put("Coun_id", l.coun_id)
            put("Shonotcertifiedbanner", l.shonotcertifiedbanner); put("Jointbase", l.jointbase)
            put("Leadjointbaseid", l.leadjointbaseid); put("Leadjointbasename", l.leadjointbasename)
            put("Leadjointbaseservice", l.leadjointbaseservice); put("Name_seo", l.name_seo)
        }
        // REPLACE deletes any row that clashes on a unique key and inserts this one. Columns of
        // the old row that are not written here get their defaults.
        db.insertWithOnConflict("locations", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
