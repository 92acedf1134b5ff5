package elsato.nl.deballen.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import elsato.nl.deballen.model.Score;

public class Utilities {

    /**
     * Reads five fixed slots, d1/s1 to d5/s5, in slot order. Slots with a missing or non-positive
     * score are skipped, so the list holds 0 to 5 entries. A date may be null.
     */
    public static List<Score> getHighscores(SharedPreferences sharedPref) {
        List<Score> retList = new ArrayList<Score>();

        String date = sharedPref.getString("d1", null);
        int s = sharedPref.getInt("s1", 0);
        if (s > 0)
            retList.add(new Score(date, s));

        date = sharedPref.getString("d2", null);
        s = sharedPref.getInt("s2", 0);
        if (s > 0)
            retList.add(new Score(date, s));
        date = sharedPref.getString("d3", null);
        s = sharedPref.getInt("s3", 0);
        if (s > 0)
            retList.add(new Score(date, s));
        date = sharedPref.getString("d4", null);
        s = sharedPref.getInt("s4", 0);
        if (s > 0)
            retList.add(new Score(date, s));
        date = sharedPref.getString("d5", null);
        s = sharedPref.getInt("s5", 0);
        if (s > 0)
            retList.add(new Score(date, s));
        return retList;
    }

}
