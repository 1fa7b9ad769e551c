package com.garremex.db;

import java.io.Serializable;

/**
 * 教练的运动项目，id 即项目id
 */
public class Project implements Serializable {
    public Long id;
    public int sportId;
    public String name;
    public int coachId;

    public Project() {
    }

    public Project(int coachId, int sportId, String name) {
        // id copies sportId, so projects of different coaches with the same sport get the same id.
        this.id = (long) sportId;
        this.coachId = coachId;
        this.sportId = sportId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public int getSportId() {
        return sportId;
    }

    public String getName() {
        return name;
    }
}
