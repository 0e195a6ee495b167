/*
 * Loads the dialogue categories from the backend grid endpoint and keeps them in one static list
 * shared by every caller. Each JSON row becomes one category.
 */
package edu.talvetra.YRYY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogueCategory {
	public String id;
	public String name;
	public String level;
	public String image;

	/**
	 * This list is fetched only while it is empty, so a fetch that yields no rows is tried again
	 * on the next call.
	 */
	private static List<DialogueCategory> dialogueCategories = new ArrayList<DialogueCategory>();

	public DialogueCategory(JSONObject json) {
		super();
		try {
			// A missing key throws, which leaves this field and the ones after it null, but the
			// object is still built.
			this.id = json.getString("id");
			this.name = json.getString("name");
			this.level = json.getString("level");
			this.image = json.getString("pic_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<DialogueCategory> getDialogueCategories() {
		if (dialogueCategories.isEmpty()) {

			String url = new StringBuilder()
					.append("http://api.backend.example:8765/app/dialog_lb_grid.json")
					.append("?")
					.append("page=1&rows=4096&sidx=id&sord=desc").toString();

			JSONArray array = Utils.getRows(url);
			for (int i = 0; i < array.length(); i++) {
				dialogueCategories
						.add(new DialogueCategory(array.optJSONObject(i)));
			}
		}
		return dialogueCategories;
	}
}
