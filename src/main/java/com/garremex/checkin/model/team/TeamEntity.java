/*
 * Wraps a TeamTable record together with an animDone flag; both are set in the constructor and
 * remain public and mutable.
 */
package com.garremex.checkin.model.team;

import com.garremex.db.TeamTable;

public class TeamEntity {

    public TeamTable team;

    public boolean animDone;

    public TeamEntity(TeamTable team, boolean animDone) {
        this.team = team;
        this.animDone = animDone;
    }

}
