/*
 * A plain holder of the values the game reports for its role. Every value is a String and starts
 * as null, and only its own setter changes it; nothing here checks or trims input. The demo's
 * MainActivity fills sid, sName, role_id, rname and glevel with "1", "S1", "r1", "Hero" and "10"
 * and leaves the rest null, which the report then leaves out as empty optional values.
 */
package com.ixvilia.bean;

/**
 * The role the game reports through ZzManager.report: server (sid, sName), role (role_id, rname)
 * and its levels and party; empty optional values are left out of the report.
 */
public class GUserinfo {
    /**
     * Together with sName, identifies the server the role plays on.
     */
    private String sid;
    private String sName;
    /**
     * Together with rname, identifies the role on that server.
     */
    private String role_id;
    private String rname;
    /**
     * Held as text even when the value is a number, as "10" in MainActivity.
     */
    private String glevel;
    /**
     * From here on, the values are the optional ones the demo never sets.
     */
    private String relevel;
    private String fightvalue;
    private String viplevel;
    private String onlinetime;
    private String gameBalanceParams;
    private String partyId;
    private String partyName;
    private String partyRoleName;
    private String professionId;
    private String professionName;
    private String professionGender;
    private String friendlist;
    private String extrasParams;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * The accessor names follow the field spellings as they stand, such as getsName and
     * getRole_id, so callers must use these exact names.
     */
    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getGlevel() {
        return glevel;
    }

    public void setGlevel(String glevel) {
        this.glevel = glevel;
    }

    public String getRelevel() {
        return relevel;
    }

    public void setRelevel(String relevel) {
        this.relevel = relevel;
    }

    public String getFightvalue() {
        return fightvalue;
    }

    public void setFightvalue(String fightvalue) {
        this.fightvalue = fightvalue;
    }

    public String getViplevel() {
        return viplevel;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public String getOnlinetime() {
        return onlinetime;
    }

    public void setOnlinetime(String onlinetime) {
        this.onlinetime = onlinetime;
    }

    public String getGameBalanceParams() {
        return gameBalanceParams;
    }

    public void setGameBalanceParams(String gameBalanceParams) {
        this.gameBalanceParams = gameBalanceParams;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getProfessionGender() {
        return professionGender;
    }

    public void setProfessionGender(String professionGender) {
        this.professionGender = professionGender;
    }

    public String getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(String friendlist) {
        this.friendlist = friendlist;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
