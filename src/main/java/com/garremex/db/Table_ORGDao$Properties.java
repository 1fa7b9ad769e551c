package com.garremex.db;

import de.greenrobot.dao.Property;

/**
 * Properties of entity Org2.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class Table_ORGDao$Properties {
    public final static Property Id = new Property(0, Long.class, "_id", true, "_ID");
    public final static Property OrgId = new Property(1, Integer.class, "_org_id", false, "_ORG_ID");
    public final static Property OrgName = new Property(2, String.class, "_org_name", false, "_ORG_NAME");
    public final static Property LogoImage = new Property(3, String.class, "_logo_image", false, "_LOGO_IMAGE");
    public final static Property Status = new Property(4, Integer.class, "_status", false, "_STATUS");
    public final static Property CoachId = new Property(5, Integer.class, "_coach_id", false, "_COACH_ID");
};
