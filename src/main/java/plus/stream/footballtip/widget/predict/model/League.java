/*
 * A Serializable league header that precedes its matches in the match list, so it can travel in a
 * Bundle.
 */
package plus.stream.footballtip.widget.predict.model;

import java.io.Serializable;

public class League implements Serializable {
    public String leagueId;
    public String leagueName;

    public League(String leagueId, String leagueName) {
        this.leagueId = leagueId;
        this.leagueName = leagueName;
    }
}
