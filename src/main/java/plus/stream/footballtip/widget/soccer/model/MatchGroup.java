/*
 * Pairs a group name with its list of standings rows.
 */
package plus.stream.footballtip.widget.soccer.model;

import java.util.ArrayList;

public class MatchGroup {
    public String groupName;
    public ArrayList<MatchResult> results;
}
