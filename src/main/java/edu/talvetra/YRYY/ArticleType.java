/*
 * Lazily builds a fixed list of article categories from "id:label" rows, caching it in a static
 * list shared by every caller.
 */
package edu.talvetra.YRYY;

import java.util.ArrayList;
import java.util.List;

public class ArticleType {
    static List<ArticleType> alldata;

    public String id;
    public String type;

    /**
     * Synchronized so concurrent first calls build the list once; every later call returns that
     * same mutable list.
     */
    public synchronized static List<ArticleType> retrieveAll() {
        if (alldata == null) {
            alldata = new ArrayList<ArticleType>();

            String[] rows = "10:推荐;1:新闻;2:旅行;3:人物;4:音乐;5:风俗;6:美食;7:摄影;12:视频".split(";");

            for (String row : rows) {
                // Splitting "12:..." at ':' yields id "12" and the label.
                String[] fields = row.split(":");
                ArticleType articleType = new ArticleType();
                articleType.id = fields[0];
                articleType.type = fields[1];
                alldata.add(articleType);
            }
        }

        return alldata;
    }
}
