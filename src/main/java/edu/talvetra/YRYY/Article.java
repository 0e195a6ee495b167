/*
 * Holds article records parsed from JSON rows and caches them in a static map keyed by type id.
 * retrieveAll fills a type's list by requesting pages of up to 4096 rows through Utils.getRows
 * until a short page arrives. Later calls for that type return the same list object without a new
 * request, unless the list is still empty. The method is synchronized, so two callers cannot fill
 * the same list at once.
 */
package edu.talvetra.YRYY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article {
    /**
     * Callers receive the cached list itself, so every caller for a type shares one mutable list.
     */
    private static HashMap<String, List<Article>> articles = new HashMap<>();

    public String id;
    public String source;
    public String pic;
    public String title;
    public String type;
    public String creation;
    public String author;
    public String lrc;
    public String url;
    public List<LrcContent> lrcContents;
    public String status;

    /**
     * With a null row, every field stays null; with a row, a missing key gives an empty string
     * through optString.
     */
    private Article(JSONObject json) {
        if (json != null) {
            this.id = json.optString("id");
            this.source = json.optString("source");
            this.pic = json.optString("pic_url");
            this.title = json.optString("title");
            this.lrc = json.optString("content");
            this.url = json.optString("content_url");
            this.author = json.optString("auther");
            this.creation = json.optString("creation");
        }
    }

    /**
     * An empty cached list counts as not loaded, so a type that returned no rows is requested
     * again on the next call.
     */
    public synchronized static List<Article> retrieveAll(String typeId) {
        if (!articles.containsKey(typeId)) {
            articles.put(typeId, new ArrayList<Article>());
        }
        List<Article> articleList = articles.get(typeId);
        if (articleList.isEmpty()) {

            int page = 1;
            while (true) {
                // The rows value of 4096 must match the 4096 in the end-of-paging test below.
                String url = "http://api.langapp.example:8765/app/article_grid.json?_search=false&nd=1434464284631" +
                        "&page=" + page + "&rows=4096&sidx=id&sord=desc&type=" + typeId;

                JSONArray rows = Utils.getRows(url);
                int i;
                for (i = 0; i < rows.length(); i++) {
                    articleList.add(new Article(rows.optJSONObject(i)));
                }

                // A page shorter than the requested row count is the last one
                if (i < 4096) {
                    // For 5000 rows, page 1 returns 4096 and the loop goes on, then page 2 returns
                    // 904 and the loop ends; exactly 4096 rows costs one more request that returns
                    // an empty page.
                    break;
                }
                page++;
            }
        }

        return articleList;
    }
}
