/*
 * Holds dialogue records parsed from JSON rows and caches them in a static map keyed by study id.
 * retrieveAll requests pages of up to 4096 rows through Utils.getRows and stops at the first short
 * page. A non-empty cached list is returned as is, while an empty one is requested again. The
 * method is synchronized, so two callers cannot fill the same list at once.
 */
package edu.talvetra.YRYY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dialogue {
    /**
     * Callers receive the cached lists themselves, so the map and its lists are shared mutable
     * state.
     */
    static HashMap<String, List<Dialogue>> dialogues = new HashMap<String, List<Dialogue>>();

    public String id;
    public String study_id;
    public String title_h;
    public String title_y;
    public String image_url;
    public String link;
    public String media_url;
    public String source;
    public String creation;

    private Dialogue(JSONObject json) {
        if (json != null) {
            this.id = json.optString("id");
            this.study_id = json.optString("study_id");
            this.title_h = json.optString("title_h");
            this.title_y = json.optString("title_y");
            this.image_url = json.optString("image_url");
            this.link = json.optString("link");
            this.media_url = json.optString("media_url");
            this.source = json.optString("source");
            this.creation = json.optString("creation");
        }
    }

    /**
     * Locks on the class, so it also waits on any call already in progress for a different study
     * id.
     */
    public synchronized static List<Dialogue> retrieveAll(String study_id) {
        if (!dialogues.containsKey(study_id)) {
            dialogues.put(study_id, new ArrayList<Dialogue>());
        }
        List<Dialogue> dialogueList = dialogues.get(study_id);
        if (dialogueList.isEmpty()) {

            int page = 1;
            while (true) {
                // The study id is passed as the type parameter, and rows=4096 must match the limit
                // in the test below.
                String url = "http://api.langapp.example:8765/app/dialog_grid.json?_search=false&nd=1434460496094" +
                        "&rows=4096&sidx=id&sord=desc&type=" + study_id + "&page=" + page;

                JSONArray rows = Utils.getRows(url);
                int i;
                for (i = 0; i < rows.length(); i++) {
                    dialogueList.add(new Dialogue(rows.optJSONObject(i)));
                }

                // A page shorter than the requested row count is the last one
                if (i < 4096) {
                    // For 4100 rows, page 1 gives 4096 and the loop goes on, then page 2 gives 4
                    // and the loop stops.
                    break;
                }
                page++;
            }
        }

        return dialogueList;
    }
}
