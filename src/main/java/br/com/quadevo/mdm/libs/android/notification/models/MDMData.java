package br.com.quadevo.mdm.libs.android.notification.models;

import br.com.quadevo.mdm.libs.android.core.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A push of the library, read from the push's data map: title, body, campaign and pushset under the
 * Constants.PUSHER_* keys, "iconLarge" (an image URL) and "content" (see MDMContent). Its date is the
 * time it was received.
 */
public class MDMData implements Serializable {

    private static final long serialVersionUID = 2276519062230741864L;

    private final String title;
    private final String body;
    private final String campaign;
    private final String pushset;
    private final String iconLarge;
    private final Date dateTime = new Date();
    private MDMContent content;

    public MDMData(Map<String, String> data) {
        title = data.get(Constants.PUSHER_TITLE_KEY);
        body = data.get(Constants.PUSHER_BODY_KEY);
        campaign = data.get(Constants.PUSHER_CAMPAIGN_KEY);
        pushset = data.get(Constants.PUSHER_PUSHSET_KEY);
        iconLarge = data.get("iconLarge");
        String json = data.get("content");
        if (json != null) {
            try {
                content = new MDMContent(new JSONObject(json));
            } catch (JSONException e) {
                content = null;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getPushset() {
        return pushset;
    }

    public String getIconLarge() {
        return iconLarge;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public MDMContent getContent() {
        return content;
    }
}
