/*
 * A sport item with an id, creation time, name, image name and URL; all of its strings default to
 * empty.
 */
package com.garremex.checkin.model.trainee;

import com.garremex.checkin.model.BaseEntity;

/**
 * 体育项目模型 .
 * 
 */
public class SportEntity extends BaseEntity {

    public int id;

    public String createTime = "";

    public String name = "";

    public String imageName = "";

    public String url = "";
}
