/*
 * Plain data holder for one record of nine string fields, built with either constructor and read
 * or changed only through the paired getters and setters. No field is validated or converted, so
 * counters, flags and timestamps all stay text and callers must parse them themselves.
 */
package com.elvania.Network;

public class FirebaseRequest {
    /**
     * All fields are Strings, including those that look numeric or time-like, and any of them may
     * be null.
     */
    private String act_Counter;
    private String act_Flag;
    private String act_Id;
    private String act_Init;
    private String act_Name;
    private String createdAt;
    private String discription;
    private String objectId;
    private String updatedAt;

    public String getAct_Counter() {
        return act_Counter;
    }

    public void setAct_Counter(String act_Counter) {
        this.act_Counter = act_Counter;
    }

    /**
     * Sets all nine fields as given, in the parameter order shown; arguments are stored without
     * checks.
     */
    public FirebaseRequest(String act_Counter, String act_Flag, String act_Id, String act_Init, String act_Name, String createdAt, String discription, String objectId, String updatedAt) {
        this.act_Counter = act_Counter;
        this.act_Flag = act_Flag;
        this.act_Id = act_Id;
        this.act_Init = act_Init;
        this.act_Name = act_Name;
        this.createdAt = createdAt;
        this.discription = discription;
        this.objectId = objectId;
        this.updatedAt = updatedAt;
    }

    /**
     * Sets only the five act_ fields; createdAt, discription, objectId and updatedAt stay null
     * until their setters are called.
     */
    public FirebaseRequest(String act_Counter, String act_Flag, String act_Id, String act_Init, String act_Name) {
        this.act_Counter=act_Counter;
        this.act_Flag=act_Flag;
        this.act_Id=act_Id;
        this.act_Init=act_Init;
        this.act_Name=act_Name;
    }

    public String getAct_Flag() {
        return act_Flag;
    }

    public void setAct_Flag(String act_Flag) {
        this.act_Flag = act_Flag;
    }

    public String getAct_Id() {
        return act_Id;
    }

    public void setAct_Id(String act_Id) {
        this.act_Id = act_Id;
    }

    public String getAct_Init() {
        return act_Init;
    }

    public void setAct_Init(String act_Init) {
        this.act_Init = act_Init;
    }

    public String getAct_Name() {
        return act_Name;
    }

    public void setAct_Name(String act_Name) {
        this.act_Name = act_Name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Getter and setter names follow the field's own spelling, so both must change together with
     * the field.
     */
    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
