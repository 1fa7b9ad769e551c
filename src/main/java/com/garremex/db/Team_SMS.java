package com.garremex.db;

/**
 * 班级群发短信（本地记录）
 */
public class Team_SMS {

    /**
     * Null until the row is inserted, when Team_SMSDao writes the new row id back.
     */
    private Long id;
    /** 教练ID */
    private Integer _coach_id;
    /** 班级ID */
    private Integer _team_id;
    /** 短信内容 */
    private String _content;
    /** 发送时间 */
    private String _create_time;

    public Team_SMS() {
    }

    /**
     * Argument order matches the column ordinals 0 to 4 in Team_SMSDao.Properties.
     */
    public Team_SMS(Long id, Integer _coach_id, Integer _team_id, String _content, String _create_time) {
        this.id = id;
        this._coach_id = _coach_id;
        this._team_id = _team_id;
        this._content = _content;
        this._create_time = _create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer get_coach_id() {
        return _coach_id;
    }

    public void set_coach_id(Integer _coach_id) {
        this._coach_id = _coach_id;
    }

    public Integer get_team_id() {
        return _team_id;
    }

    public void set_team_id(Integer _team_id) {
        this._team_id = _team_id;
    }

    public String get_content() {
        return _content;
    }

    public void set_content(String _content) {
        this._content = _content;
    }

    public String get_create_time() {
        return _create_time;
    }

    public void set_create_time(String _create_time) {
        this._create_time = _create_time;
    }
}
