/*
 * Groups the behavior samples taken during one visit to a location, with optional start and end
 * times. addBehavior keeps the behaviors array in ascending dateTime order by rebuilding and
 * sorting it on every insert. toJson writes the dates with the same pattern MDMBehavior uses and
 * nests the location and each behavior's JSON. fromJson rebuilds them through the MDMLocation and
 * MDMBehavior JSON constructors. Both constructors start behaviors as an empty array, and every
 * later assignment comes from toArray, so behaviors is never null.
 */
package br.com.quadevo.mdm.libs.android.geobehavior.models;

import br.com.quadevo.mdm.libs.android.core.database.JsonSerializable;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMSnapshot implements Serializable, JsonSerializable {

    private static final long serialVersionUID = -1685209956671503190L;

    private Date visitStart;
    private Date visitEnd;

    private MDMLocation location;
    private MDMBehavior[] behaviors;

    public MDMSnapshot(MDMLocation location) {
        this.location = location;
        this.behaviors = new MDMBehavior[0];
    }

    public MDMSnapshot(JSONObject json) {
        this.behaviors = new MDMBehavior[0];
        this.fromJson(json);
    }

    public void setVisitStart(Date visitStart) {
        this.visitStart = visitStart;
    }

    public void setVisitEnd(Date visitEnd) {
        this.visitEnd = visitEnd;
    }

    public void addBehavior(MDMBehavior behavior) {
        // The list is copied from the array and the array is replaced, so each add costs a full
        // sort. With two or more entries, a behavior whose dateTime is null makes compare throw
        // out of this method and leaves the array as it was.
        List<MDMBehavior> behaviors = new ArrayList<>(Arrays.asList(this.behaviors));

        // Add the behavior to the snapshot
        behaviors.add(behavior);

        // Sort all behaviors by DateTime
        Collections.sort(behaviors, new Comparator<MDMBehavior>() {
            // The order is ascending, and Collections.sort is stable, so behaviors with equal
            // times keep their insertion order.
            public int compare(MDMBehavior o1, MDMBehavior o2) {
                return o1.getDateTime().compareTo(o2.getDateTime());
            }
        });

        this.behaviors = behaviors.toArray(new MDMBehavior[0]);
    }

    public MDMBehavior[] getBehaviors() {
        return behaviors;
    }

    public Date getVisitStart() {
        return visitStart;
    }

    public Date getVisitEnd() {
        return visitEnd;
    }

    public MDMLocation getLocation() {
        return location;
    }

    @Override
    public JSONObject toJson() {
        JSONObject question = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            if (this.visitStart != null) {
                question.put("visitStart", dateFormat.format(this.visitStart));
            }
            if (this.visitEnd != null) {
                question.put("visitEnd", dateFormat.format(this.visitEnd));
            }
            // A null location leaves the key out; the behaviors are still written.
            if (this.location != null) {
                question.put("location", this.location.toJson());
            }

            JSONArray behaviors = new JSONArray();
            // A null element throws here, so the behaviors key is missing while the keys written
            // before it remain.
            for (MDMBehavior behavior : this.behaviors) {
                behaviors.put(behavior.toJson());
            }
            question.put("behaviors", behaviors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return question;
    }

    @Override
    public void fromJson(JSONObject json) {
        try {
            // The pattern matches toJson's, so a written date reads back with its milliseconds
            // dropped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // A malformed date is read as null, and the other fields are still read.
            if (json.has("visitStart"))
                this.visitStart = dateFormat.parse(json.getString("visitStart"), new ParsePosition(0));

            if (json.has("visitEnd"))
                this.visitEnd = dateFormat.parse(json.getString("visitEnd"), new ParsePosition(0));

            // Without a location key the field stays null and the behaviors are still read.
            if (json.has("location"))
                this.location = new MDMLocation(json.getJSONObject("location"));

            // MDMBehavior parses each entry and catches its own errors, so a bad entry gives a
            // partly filled behavior. Only a non-object entry throws here, and it leaves the array
            // at its prior value.
            if (json.has("behaviors")) {
                JSONArray behaviorsJson = json.getJSONArray("behaviors");
                List<MDMBehavior> behaviors = new ArrayList<>();
                for (int i = 0; i < behaviorsJson.length(); i++) {
                    JSONObject behaviorSubJson = behaviorsJson.getJSONObject(i);
                    MDMBehavior behaviorSub = new MDMBehavior(behaviorSubJson);
                    behaviors.add(behaviorSub);
                }
                this.behaviors = behaviors.toArray(new MDMBehavior[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
