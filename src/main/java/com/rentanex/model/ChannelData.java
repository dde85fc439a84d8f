/*
 * Holds one channel's readings and settings as a flat, mutable bean. Every reading is stored as
 * text exactly as set, with no parsing, checks or derived values, while a few int and boolean
 * fields carry flags and ordering. RealTimeData gathers these beans into three separate lists, and
 * SerializableList wraps a list of them, so this one class serves for plain, line and total-road
 * entries alike. It implements Serializable but declares no serialVersionUID, so the runtime
 * derives one from the class shape; adding, removing or retyping a field makes older serialized
 * copies unreadable.
 */
package com.rentanex.model;

import java.io.Serializable;

/**
 * Getters and setters read and write the fields directly with no side effects, so the order of
 * setter calls never matters. A fresh instance has every String null, every int 0 and every
 * boolean false until its setter runs.
 */
public class ChannelData implements Serializable {
    /**
     * Identity and description fields accept any string as is, including empty or null, and return
     * it unchanged.
     */
    private String infoId;
    private String name;
    private String type;
    private String model;
    private String alarm;
    /**
     * Kept as text like the rest and written out with the other fields when the object is
     * serialized.
     */
    private String ver;
    private String specification;
    private String power;
    /**
     * Held as plain text; nothing here links it to another ChannelData, so any matching against a
     * total entry is up to the caller.
     */
    private String totalChannelId;
    /**
     * Like every String field below, this is stored verbatim; a caller that needs a number must
     * parse it and handle null or non-numeric text itself.
     */
    private String nT;
    /**
     * The A_ fields, the mx fields and the lettered groups that follow share one rule: values
     * arrive and leave as strings, so units, precision and format are whatever the producer wrote.
     */
    private String A_v;
    private String A_a;
    private String A_t;
    private String A_ld;
    private String A_p;
    private String A_cosinp;
    /**
     * The mx fields are set and read independently; no code here ties one to another or checks
     * that any pair is ordered.
     */
    private String mxgy;
    private String mxqy;
    private String mxgw;
    private String mxdw;
    private String mxld;
    private String mxgl;
    private String mxgg;
    /**
     * Three parallel groups with the same five suffixes under the prefixes a, b and c. There is no
     * array or map view, so code that walks them must call each accessor by name, and a new suffix
     * has to be added to all three groups.
     */
    private String aA;
    private String aV;
    private String aT;
    private String aW;
    private String aPF;
    private String bA;
    private String bV;
    private String bT;
    private String bW;
    private String bPF;
    private String cA;
    private String cV;
    private String cT;
    private String cW;
    private String cPF;
    private String nA;
    /**
     * The plain ints default to 0, so a bean whose setter never ran reads back 0, which callers
     * can't tell apart from an explicit 0.
     */
    private int control;
    private int visibility;
    private int position;
    private int wiringType;
    private int indexId;
    /**
     * The boolean flags default to false and use the is- prefix for their getters.
     */
    private boolean oc;
    private boolean enablectrl;
    private boolean deadLine;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getTotalChannelId() {
        return totalChannelId;
    }

    public void setTotalChannelId(String totalChannelId) {
        this.totalChannelId = totalChannelId;
    }

    /**
     * Accessor names keep the field's exact letter case, as in getnT and setaA, so renaming a
     * field means renaming its accessors by hand to keep them matched.
     */
    public String getnT() {
        return nT;
    }

    public void setnT(String nT) {
        this.nT = nT;
    }

    public String getA_v() {
        return A_v;
    }

    public void setA_v(String A_v) {
        this.A_v = A_v;
    }

    public String getA_a() {
        return A_a;
    }

    public void setA_a(String A_a) {
        this.A_a = A_a;
    }

    public String getA_t() {
        return A_t;
    }

    public void setA_t(String A_t) {
        this.A_t = A_t;
    }

    public String getA_ld() {
        return A_ld;
    }

    public void setA_ld(String A_ld) {
        this.A_ld = A_ld;
    }

    public String getA_p() {
        return A_p;
    }

    public void setA_p(String A_p) {
        this.A_p = A_p;
    }

    public String getA_cosinp() {
        return A_cosinp;
    }

    public void setA_cosinp(String A_cosinp) {
        this.A_cosinp = A_cosinp;
    }

    public String getMxgy() {
        return mxgy;
    }

    public void setMxgy(String mxgy) {
        this.mxgy = mxgy;
    }

    public String getMxqy() {
        return mxqy;
    }

    public void setMxqy(String mxqy) {
        this.mxqy = mxqy;
    }

    public String getMxgw() {
        return mxgw;
    }

    public void setMxgw(String mxgw) {
        this.mxgw = mxgw;
    }

    public void setMxdw(String mxdw) {
        this.mxdw = mxdw;
    }

    public String getMxld() {
        return mxld;
    }

    public void setMxld(String mxld) {
        this.mxld = mxld;
    }

    public String getMxgl() {
        return mxgl;
    }

    public void setMxgl(String mxgl) {
        this.mxgl = mxgl;
    }

    public String getMxgg() {
        return mxgg;
    }

    public void setMxgg(String mxgg) {
        this.mxgg = mxgg;
    }

    public String getaA() {
        return aA;
    }

    public void setaA(String aA) {
        this.aA = aA;
    }

    public String getaV() {
        return aV;
    }

    public void setaV(String aV) {
        this.aV = aV;
    }

    public String getaT() {
        return aT;
    }

    public void setaT(String aT) {
        this.aT = aT;
    }

    public String getaW() {
        return aW;
    }

    public void setaW(String aW) {
        this.aW = aW;
    }

    public String getaPF() {
        return aPF;
    }

    public void setaPF(String aPF) {
        this.aPF = aPF;
    }

    public String getbA() {
        return bA;
    }

    public void setbA(String bA) {
        this.bA = bA;
    }

    public String getbV() {
        return bV;
    }

    public void setbV(String bV) {
        this.bV = bV;
    }

    public String getbT() {
        return bT;
    }

    public void setbT(String bT) {
        this.bT = bT;
    }

    public String getbW() {
        return bW;
    }

    public void setbW(String bW) {
        this.bW = bW;
    }

    public String getbPF() {
        return bPF;
    }

    public void setbPF(String bPF) {
        this.bPF = bPF;
    }

    public String getcA() {
        return cA;
    }

    public void setcA(String cA) {
        this.cA = cA;
    }

    public String getcV() {
        return cV;
    }

    public void setcV(String cV) {
        this.cV = cV;
    }

    public String getcT() {
        return cT;
    }

    public void setcT(String cT) {
        this.cT = cT;
    }

    public String getcW() {
        return cW;
    }

    public void setcW(String cW) {
        this.cW = cW;
    }

    public String getcPF() {
        return cPF;
    }

    public void setcPF(String cPF) {
        this.cPF = cPF;
    }

    public String getnA() {
        return nA;
    }

    public void setnA(String nA) {
        this.nA = nA;
    }

    /**
     * Returns the raw int; no range is enforced, so whatever int was set comes back unchanged.
     */
    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWiringType() {
        return wiringType;
    }

    public void setWiringType(int wiringType) {
        this.wiringType = wiringType;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public boolean isOc() {
        return oc;
    }

    public void setOc(boolean oc) {
        this.oc = oc;
    }

    public boolean isEnablectrl() {
        return enablectrl;
    }

    public void setEnablectrl(boolean enablectrl) {
        this.enablectrl = enablectrl;
    }

    public boolean isDeadLine() {
        return deadLine;
    }

    public void setDeadLine(boolean deadLine) {
        this.deadLine = deadLine;
    }
}
