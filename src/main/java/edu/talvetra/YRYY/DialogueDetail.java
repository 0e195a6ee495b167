/*
 * Fetches the dialogue lines for one content id page by page and caches them per id in a static
 * map. Later calls for the same id return the cached list, and each JSON row becomes one
 * DialogueDetail.
 */
package edu.talvetra.YRYY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogueDetail {
	public String id;
	public String title;
	public String dialogue_h;
	public String dialogue_n;
	public String yinbiao;
	public String audio;
	public String study_id;
	public String content_id;
	public String creation;

	private static HashMap<String, List<DialogueDetail>> dialogueDetails = new HashMap<String, List<DialogueDetail>>();

	DialogueDetail(JSONObject jsonObject) {
		// A null row leaves every field null. Missing keys become empty strings through optString.
		if (jsonObject != null) {
			this.id = jsonObject.optString("id");
			this.title = jsonObject.optString("title");
			this.dialogue_h = jsonObject.optString("dialogueH");
			this.dialogue_n = jsonObject.optString("dialogueY");
			yinbiao = jsonObject.optString("yinbiao");
			audio = jsonObject.optString("audio");
			study_id = jsonObject.optString("study_id");
			content_id = jsonObject.optString("content_id");
			creation = jsonObject.optString("creation");
		}
	}

	/**
	 * Synchronized on the class, so two calls for the same id run one after the other and the
	 * second finds the list already filled.
	 */
	public synchronized static List<DialogueDetail> retrieveAll(
			String content_id) {
		if (!dialogueDetails.containsKey(content_id)) {
			dialogueDetails.put(content_id, new ArrayList<DialogueDetail>());
		}

		List<DialogueDetail> all = dialogueDetails.get(content_id);
		if (all.isEmpty()) {
			// Each page asks for 4096 rows. A full page of 4096 leads on to the next page, while
			// for example 10 rows on page 1 ends the loop with i = 10.
			for (int page = 1;; page++) {
				String url = new StringBuilder()
						.append("http://api.backend.example:8765/app/duihua_grid.json")
						.append("?")
						.append("_search=false&contentId=" + content_id
								+ "&nd=1434462109301&page=" + page
								+ "&rows=4096&sord=id").toString();

				JSONArray array = Utils.getRows(url);
				int i;
				for (i = 0; i < array.length(); i++) {
					all.add(new DialogueDetail(array.optJSONObject(i)));
				}

				// a short page means the last page was reached
				if (i < 4096) {
					break;
				}
			}
		}

		return all;
	}
}
